package core.android.business.view.downloadbtn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import core.android.business.ColorRes;
import core.android.business.DimenRes;
import core.android.business.DrawableRes;

import hugo.weaving.DebugLog;

public class DownloadCircleView extends View {

    /**
     * The bitmap cache is static, so all instances share at most 10 decoded icons, keyed by
     * drawable resource id.
     */
    private static android.support.v4.c.a_2<Integer, Bitmap> bitmapCache = new android.support.v4.c.a_2<>(10);
    private int state;
    private Paint ringPaint = new Paint();
    private final RectF ringBounds = new RectF();
    private Paint bitmapPaint = new Paint();
    private Bitmap bitmap = null;
    private final Rect destRect = new Rect();
    private PorterDuffColorFilter colorFilter = null;

    private float ringInset;
    private float percent;

    @DebugLog
    public DownloadCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.ringPaint.setColor(ContextCompat.getColor(getContext(), ColorRes.default_button_color));
        this.ringPaint.setStyle(Paint.Style.STROKE);
        this.ringPaint.setAntiAlias(true);
        this.ringPaint.setFilterBitmap(true);

        float density = getResources().getDisplayMetrics().density;
        this.ringPaint.setStrokeWidth(3f * density);
        // The 2dp inset keeps the 3dp stroke from being clipped at the view edge, since half of
        // the stroke lies outside the arc bounds.
        this.ringInset = density * 2;
        this.percent = 0;
    }

    public DownloadCircleView(Context context) {
        this(context, null);
    }

    private Bitmap loadBitmap(int drawableResourceId) {
        Bitmap bitmap = bitmapCache.get(drawableResourceId);

        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), drawableResourceId);
            // A failed decode stores null, so the next call simply tries again.
            bitmapCache.put(drawableResourceId, bitmap);
        }
        return bitmap;
    }

    public void updateBitmap() {
        int color = ContextCompat.getColor(getContext(), ColorRes.default_button_color);
        // The tint is reset to the default button colour on every status change, which overrides
        // any earlier setColorFilter call.
        setColorFilter(color);

        // States 1 and 2 share the pause icon; unknown states keep the previous bitmap.
        switch (this.state) {
            case 3:
                this.bitmap = loadBitmap(DrawableRes.download_continue);
                break;
            case 1:
                this.bitmap = loadBitmap(DrawableRes.download_pause);
                break;
            case 2:
                this.bitmap = loadBitmap(DrawableRes.download_pause);
                break;
            case 0:
                this.bitmap = loadBitmap(DrawableRes.download_normal);
                break;
            case 8:
                this.bitmap = loadBitmap(DrawableRes.download_update);
                break;
            case 7:
                this.bitmap = loadBitmap(DrawableRes.download_installing);
                setClickable(false);
                break;
            case 5:
                this.bitmap = loadBitmap(DrawableRes.download_install);
                break;
            case 6:
                this.bitmap = loadBitmap(DrawableRes.download_open);
                break;
            case 4:
                this.bitmap = loadBitmap(DrawableRes.download_retry);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.destRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingLeft(), getHeight() - getPaddingTop());

        if (this.bitmap != null) {
            canvas.drawBitmap(this.bitmap, null, this.destRect, this.bitmapPaint);
        }

        // state 2: downloading, draw the progress ring
        if (this.state == 2) {
            this.ringBounds.set(ringInset, ringInset, getWidth() - ringInset, getHeight() - ringInset);
            // The arc starts at 12 o'clock (-90 degrees); each percent is 3.6 degrees, so 50
            // sweeps 180 degrees and 100 makes a full circle.
            canvas.drawArc(this.ringBounds, -90.0F, 3.6F * percent, false, this.ringPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Always square, at a fixed dimension resource; the parent's measure specs are ignored.
        int size = getResources().getDimensionPixelSize(DimenRes.circle_download_button);
        setMeasuredDimension(size, size);
    }

    public void setColorFilter(int color) {
        // 0 (a fully transparent colour) means use the default button colour.
        if (color == 0) {
            color = ContextCompat.getColor(getContext(), ColorRes.default_button_color);
        }

        this.ringPaint.setColor(color);
        // SRC_IN recolours every opaque pixel of the icon with this colour while keeping the
        // icon's alpha.
        this.colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        this.bitmapPaint.setColorFilter(this.colorFilter);
        this.bitmapPaint.setAntiAlias(true);
        this.bitmapPaint.setDither(true);
        this.bitmapPaint.setFilterBitmap(true);
    }

    /**
     * Setting a percent always switches to the downloading state 2, so the ring is drawn.
     */
    public void setPercent(float percentage) {
        this.percent = percentage;
        setStatus(2);
    }

    public void setStatus(int status) {
        this.state = status;
        updateBitmap();
        invalidate();
    }
}
