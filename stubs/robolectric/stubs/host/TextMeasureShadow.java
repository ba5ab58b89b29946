// Stand-in for a font's text measuring, for every Robolectric run (robolectric.properties'
// shadows=): Robolectric's legacy Paint gives a width that ignores the text size, and the views
// that grow a text size until the text fits (the cleaner's gauge, the floating ball) would never
// stop. Each character is 0.6 of the text size wide. The native graphics mode (the start) measures
// for real and keeps its own Paint; it has no Linux Arm build, so the tests stay in legacy mode.
package stubs.host;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowNativePaint;
import org.robolectric.shadows.ShadowPaint;

@Implements(value = Paint.class, shadowPicker = TextMeasureShadow.Picker.class)
public class TextMeasureShadow extends ShadowPaint {

    @Implementation
    protected float measureText(String text) {
        return text.length() * getTextSize() * 0.6f;
    }

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(TextMeasureShadow.class, ShadowNativePaint.class);
        }
    }
}
