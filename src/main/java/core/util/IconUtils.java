/*
 * Renders a Drawable into a square ARGB bitmap whose side comes from the app_icon_small dimension,
 * read once on first use into static size fields. The drawable is scaled to fit that square with
 * its aspect ratio kept, then centred and drawn through one shared Canvas with dithering and
 * bitmap filtering. The shared canvas and the scratch rect are used only under a lock on the
 * canvas.
 */
package core.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;

import com.vshare.market.R;

public final class IconUtils {

    private static final String TAG = IconUtils.class.getSimpleName();

    /**
     * Scratch rect that holds a drawable's own bounds while it is drawn here.
     */
    private static final Rect TEMP_RECT = new Rect();
    private static final Canvas CANVAS = new Canvas();

    public static int iconWidth = -1;
    public static int iconHeight = -1;

    static int COLORS[] = {
        Color.RED, Color.GREEN, Color.BLUE };
    static int colorIndex = 0;

    static {
        CANVAS.setDrawFilter(new PaintFlagsDrawFilter(
                Paint.DITHER_FLAG,
                Paint.FILTER_BITMAP_FLAG));
    }

    private static int smallIconWidth = -1;
    private static int smallIconHeight = -1;

    public static Bitmap drawableToBitmap(Drawable drawable, Context pm) {
        if (null == drawable || null == pm) {
            return null;
        }
        Bitmap bitmap = null;
        synchronized (CANVAS) {
            // The small size doubles as the initialized flag, so resources are read only on the
            // first call.
            if (smallIconWidth == -1) {
                initIconSize(pm);
            }

            int textureWidth = smallIconWidth;
            int textureHeight = smallIconHeight;
            int sourceWidth = textureWidth;
            int sourceHeight = textureHeight;

            // A PaintDrawable is given the target size as its intrinsic size; a bitmap with no
            // density gets the screen density, so its intrinsic size is in this display's pixels.
            if (drawable instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) drawable;
                painter.setIntrinsicWidth(textureWidth);
                painter.setIntrinsicHeight(textureHeight);
            } else if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                if (bitmapDrawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
                    bitmapDrawable.setTargetDensity(pm.getResources().getDisplayMetrics());
                }
            }
            int sWidth = drawable.getIntrinsicWidth();
            int sHeight = drawable.getIntrinsicHeight();
            if (sWidth > 0 && sHeight > 0) {
                final float ratio = sWidth / (float) sHeight;
                // Shrinks the shorter side to keep the aspect ratio: a 96x48 drawable in a 72
                // square has ratio 2 and is drawn 72x36; square or sizeless drawables fill the
                // whole square.
                if (sWidth > sHeight) {
                    sourceHeight = (int) (sourceWidth / ratio);
                } else if (sHeight > sWidth) {
                    sourceWidth = (int) (sourceHeight * ratio);
                }
            }

            int textureX = iconWidth;
            int textureY = iconHeight;
            bitmap = Bitmap.createBitmap(textureX, textureY, Bitmap.Config.ARGB_8888);
            Canvas canvas = CANVAS;
            canvas.setBitmap(bitmap);
            // Centres the image: for 72x36 in 72x72, left is 0 and top is 18.
            final int left = (textureX - sourceWidth) / 2;
            final int top = (textureY - sourceHeight) / 2;

            // The drawable's bounds are saved and restored, so other users of the same drawable
            // still see the bounds they set.
            TEMP_RECT.set(drawable.getBounds());
            drawable.setBounds(left, top, left + sourceWidth, top + sourceHeight);
            drawable.draw(canvas);
            drawable.setBounds(TEMP_RECT);
            // Detaching the bitmap keeps the shared canvas from holding on to the last result.
            canvas.setBitmap(null);
        }
        return bitmap;
    }

    private static void initIconSize(Context context) {
        Resources resources = context.getResources();
        int smallIconSize = (int) resources.getDimension(R.dimen.app_icon_small);
        smallIconWidth = smallIconSize;
        smallIconHeight = smallIconSize;
        iconWidth = smallIconWidth;
        iconHeight = smallIconHeight;
    }
}
