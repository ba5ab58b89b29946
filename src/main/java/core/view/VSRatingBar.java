/*
 * Draws a row of star bitmaps, filled up to the current rating and split within one star for a
 * fractional value. The constructor resolves the empty and full star drawables from attributes,
 * falling back to built-in ones, and loads them through a cache shared by all instances. It also
 * sets spacing and padding from the screen density. onMeasure fits the star size to the specs
 * while keeping the bitmap aspect ratio, and onDraw uses that size to place each star.
 */
package core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.view.View;

import com.vshare.market.Attrs;
import com.vshare.market.R;

public class VSRatingBar extends View {
    /**
     * Shared by every instance; with the default per-entry sizing it holds two bitmaps, enough for
     * one empty and one full star.
     */
    private static LruCache<Integer, Bitmap> bitmapCache = new LruCache<>(2);
    private final String tag = getClass().getSimpleName();
    private Paint paint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap emptyBitmap;
    private Bitmap fullBitmap;
    private int starWidth;
    private int starHeight;
    private int starSpacing;
    private int paddingLeft;
    private int paddingRight;
    private Rect starRect = new Rect();
    private Rect sourceRect = new Rect();
    private int max = 5;
    private int starCount = 5;
    private float rating = 0;
    private int emptyResId;
    private int fullResId;

    public VSRatingBar(Context context) {
        this(context, null);
    }

    public VSRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray styles = context.obtainStyledAttributes(attrs,
                Attrs.Styleables.VSRatingBar, defStyle, 0);
        emptyResId = styles.getResourceId(1, R.drawable.rating_star_empty);
        fullResId = styles.getResourceId(0, R.drawable.rating_star_full);
        styles.recycle();

        // Any non-positive id, however obtained, is replaced by the built-in drawable.
        if (emptyResId <= 0) {
            emptyResId = R.drawable.rating_star_empty;
        }
        if (fullResId <= 0) {
            fullResId = R.drawable.rating_star_full;
        }

        emptyBitmap = loadBitmap(emptyResId);
        fullBitmap = loadBitmap(fullResId);
        float density = context.getResources().getDisplayMetrics().density;
        // The spacing and right padding are each 3 dp in pixels, e.g. 9 px at density 3.
        starSpacing = (int) (3 * density);
        paddingLeft = (int) (0 * density);
        paddingRight = (int) (3 * density);
    }

    /**
     * Returns the cached bitmap for the id, decoding and caching it on a miss.
     */
    private Bitmap loadBitmap(int resId) {
        Bitmap bitmap = bitmapCache.get(resId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(),
                    resId);
            // A failed decode is not stored, so loading is retried on the next call and onMeasure
            // and onDraw fall back to the superclass.
            if (bitmap != null) {
                bitmapCache.put(resId, bitmap);
            }
        }

        return bitmap;
    }

    public void setRating(float rating) {
        this.rating = rating;
        if (this.rating <= 0) {
            this.rating = 5;
        }
        invalidate();
    }

    public void setMax(int max) {
        this.max = max < 0 ? 0 : max;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (emptyBitmap != null) {
            int bmW = emptyBitmap.getWidth();
            int bmH = emptyBitmap.getHeight();
            if (bmW > 0 && bmH > 0) {
                // starCount is never changed, so five stars are always laid out; max only sets the
                // scale the rating is read against.
                int count = this.starCount;
                if (widthSpecMode == MeasureSpec.EXACTLY) {
                    // With an exact width, the space left after padding and gaps is split evenly:
                    // width 100 at density 1 gives (100 - 3 - 4 * 3) / 5 = 17.
                    starWidth = (widthSpecSize - (paddingLeft + paddingRight) - (count - 1)
                            * starSpacing)
                            / count;
                } else {
                    starWidth = bmW;
                }

                if (heightSpecMode == MeasureSpec.EXACTLY) {
                    starHeight = heightSpecSize;
                } else {
                    starHeight = bmH;
                }

                // Shrinks whichever side is too large for the bitmap's aspect ratio; a 20x20
                // bitmap with starWidth 17 and starHeight 20 cuts the height to 17.
                if ((starHeight * bmW) > (starWidth * bmH)) {
                    starHeight = (starWidth * bmH) / bmW;
                } else if ((starHeight * bmW) < (starWidth * bmH)) {
                    starWidth = (starHeight * bmW) / bmH;
                }

                // The width is rebuilt from the final star width, so it can be smaller than an
                // exact width spec; the 17 px example gives 3 + 85 + 12 = 100.
                int viewWidth = (paddingLeft + paddingRight) + starWidth * count
                        + (count - 1)
                        * starSpacing;
                setMeasuredDimension(viewWidth, starHeight);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    synchronized protected void onDraw(Canvas canvas) {
        if (emptyBitmap != null && starWidth > 0 && starHeight > 0) {
            int count = this.starCount;
            // Rescales the rating to star units, e.g. rating 7 on max 10 gives 3.5 stars.
            float newRating = (rating) * count / max;
            int paddingLeft = this.paddingLeft;
            // Centers the stars vertically when the view is taller than a star.
            final int paddingTop = (getHeight() - starHeight) >> 1;
            starRect.set(0, paddingTop, starWidth, (paddingTop + starHeight));

            for (int i = 0; i < count; i++) {
                starRect.left = ((starWidth + starSpacing) * i)
                        + paddingLeft;
                starRect.right = starRect.left + starWidth;

                // With 3.5 stars, indexes 0 to 2 are full because each is below 2.5, index 4 is
                // empty because it exceeds 3.5, and index 3 falls through to the split case.
                if (i < newRating - 1) {
                    canvas.drawBitmap(fullBitmap, null, starRect, paint);
                } else if (i > newRating) {
                    canvas.drawBitmap(emptyBitmap, null, starRect, paint);
                } else {
                    // The split draws the left fraction of the full bitmap and the rest of the
                    // empty one; at 0.5, a 17 px star shows 8 px full and 9 px empty.
                    int fullWidth = (int) (starWidth * (newRating - i));

                    int bmWidth = emptyBitmap.getWidth();
                    int bmHeight = emptyBitmap.getHeight();
                    int fullBmWidth = (int) (bmWidth * (newRating - i));

                    final int currentPadding = starRect.left;
                    starRect.right = currentPadding + fullWidth;
                    sourceRect.set(0, 0, fullBmWidth, bmHeight);
                    canvas.drawBitmap(fullBitmap, sourceRect, starRect, paint);

                    starRect.left = fullWidth + currentPadding;
                    starRect.right = starWidth + currentPadding;
                    sourceRect.set(fullBmWidth, 0, bmWidth, bmHeight);
                    canvas.drawBitmap(emptyBitmap, sourceRect, starRect, paint);

                    starRect.left = currentPadding;// reset starRect
                }
            }
        } else {
            super.onDraw(canvas);
        }
    }
}
