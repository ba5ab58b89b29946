package core.feature.clean;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

/**
 * Text measured as a font would measure it: Robolectric's legacy Paint gives a width that ignores
 * the text size, and the views that grow a text size until the text fits (the cleaner's gauge, the
 * floating ball) would never stop. Each character is 0.6 of the text size wide. (The native
 * graphics mode measures for real but has no Linux Arm build.)
 */
@Implements(Paint.class)
public class TextMeasureShadow extends ShadowPaint {

    @Implementation
    protected float measureText(String text) {
        return text.length() * getTextSize() * 0.6f;
    }
}
