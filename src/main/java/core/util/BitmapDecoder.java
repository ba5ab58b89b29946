/*
 * Decodes an image file at reduced resolution: a bounds-only pass reads its size,
 * calculateInSampleSize turns that into a whole-number shrink factor against the requested size,
 * and a second pass decodes with that factor.
 */
package core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {

    private static final String TAG = BitmapDecoder.class.getSimpleName();

    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Takes the larger ratio with integer division, so 4000x3000 against 1080x1920 gives
            // max(3, 1) = 3, which leaves the height (1000) below the requested 1920.
            inSampleSize = Math.max(width / reqWidth, height / reqHeight);
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(String pathName,
                                             int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }
}
