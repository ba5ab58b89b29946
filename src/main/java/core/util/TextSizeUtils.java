package core.util;

import android.graphics.Paint;

public class TextSizeUtils {

    /**
     * Raises the size one unit at a time until the text is wider than width, returning the last
     * size that fit. It returns 0 when even size 1 does not fit, and 0 for text that measures
     * no width at all, such as empty text.
     */
    public static float getMaxTextSize(String string, float width) {
        float size = 1;
        Paint paint = new Paint();
        while (true) {
            paint.setTextSize(size);
            float len = paint.measureText(string);
            if (len > width || len == 0) {
                break;
            }
            size++;
        }
        return size - 1;
    }
}
