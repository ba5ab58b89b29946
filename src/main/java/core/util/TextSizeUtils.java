package core.util;

import android.graphics.Paint;

public class TextSizeUtils {

    /**
     * Raises the size one unit at a time until the text is wider than width, returning the last
     * size that fit. It returns 0 when even size 1 does not fit; empty text never gets wider than
     * a positive width, so the loop does not end.
     */
    public static float getMaxTextSize(String string, float width) {
        float size = 1;
        Paint paint = new Paint();
        while (true) {
            paint.setTextSize(size);
            float len = paint.measureText(string);
            if (len > width) {
                break;
            }
            size++;
        }
        return size - 1;
    }
}
