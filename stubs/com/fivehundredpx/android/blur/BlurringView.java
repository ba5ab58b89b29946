package com.fivehundredpx.android.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for 500px's BlurringView (not on Maven Central): draws a blurred copy of another view
 * (drawn at 1/radius scale and stretched back with filtering) under an overlay colour.
 */
public class BlurringView extends View {
    private View blurredView;
    private int blurRadius = 1;
    private int overlayColor;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BlurringView(Context context) {
        this(context, null);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
        invalidate();
    }

    public void setBlurRadius(int radius) {
        this.blurRadius = Math.max(1, radius);
        invalidate();
    }

    public void setOverlayColor(int color) {
        this.overlayColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurredView != null && blurredView.getWidth() > 0 && blurredView.getHeight() > 0) {
            int w = Math.max(1, blurredView.getWidth() / blurRadius);
            int h = Math.max(1, blurredView.getHeight() / blurRadius);
            Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas smallCanvas = new Canvas(small);
            smallCanvas.scale(w / (float) blurredView.getWidth(), h / (float) blurredView.getHeight());
            blurredView.draw(smallCanvas);
            int save = canvas.save();
            canvas.scale(getWidth() / (float) w, getHeight() / (float) h);
            canvas.drawBitmap(small, 0, 0, paint);
            canvas.restoreToCount(save);
            small.recycle();
        }
        canvas.drawColor(overlayColor);
    }
}
