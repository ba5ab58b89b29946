/*
 * Draws a round gauge of the used-memory percentage that counts down while a worker thread runs
 * SystemUtils.killBackgroundApps. On the first draw it reads the current percentage; the worker
 * then waits 500 ms and reads the percentage again as the target. Each frame, onDraw advances the
 * animation, lowering the shown value by 10 points a second until it reaches the target, then
 * pulsing a filled centre circle. It then calls invalidate to request the next frame.
 * onSizeChanged derives all the geometry from the view size.
 */
package core.feature.floatingwindow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import core.feature.clean.system.SystemUtils;
import core.util.TextSizeUtils;

/**
 * Cleaning view in floating window.
 */
public class CleaningIcon extends View implements View.OnClickListener {

    private static final int ICON_COLOR = Color.rgb(0x01, 0x86, 0x6b);

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int ringRadius = 0;

    private int strokeWidth = 0;

    private float textSize = 10.0f;

    private int textHeight = 0;

    private Rect textBounds = new Rect();

    /**
     * Change in pulseAlpha per frame; its sign flips at the bounds 0 and 102.
     */
    private int pulseStep = 1;

    private int pulseAlpha = 0;

    private int circleRadius = 0;

    /**
     * Value now shown, counted down each frame toward targetPercentage.
     */
    private float percentage = 0.0f;

    /**
     * Value the countdown stops at; the worker thread writes it when it finishes.
     */
    private int targetPercentage = 0;

    private Point center = new Point();

    private RectF ringBounds = new RectF();

    /**
     * Time of the previous frame in ms, or -1 before the first frame, so the first delta is zero.
     */
    private long lastFrameTime = -1;

    /**
     * Set by the worker thread once the target is known; it turns on the pulse and the centre
     * circle.
     */
    private boolean loaded = false;

    public CleaningIcon(Context context) {
        this(context, null);
    }

    public CleaningIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CleaningIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize();
    }

    private void initialize() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // w >> 1 halves the size, so a 200 x 200 view has its centre at (100, 100).
        center.set(w >> 1, h >> 1);

        // calculate radius of the ring
        final float ringRadiusPercent = 0.6526316f;
        // The cast happens before the shift, so the scaled diameter is truncated, then halved: a
        // 200-pixel side gives (int) 130.5 = 130, so the radius is 65.
        ringRadius = (int) (Math.min(w, h) * ringRadiusPercent) >> 1;

        // calculate width of the ring
        final float largeStrokePercent = 0.05263158f;
        // The stroke scales with the width only; a width of 200 gives 10.
        strokeWidth = (int) (largeStrokePercent * w);

        ringBounds.set(center.x - ringRadius, center.y - ringRadius,
                center.x + ringRadius, center.y + ringRadius);

        // Radius of the pulsing disc inside the ring's stroke: (130 - 10) / 2 = 60 for a 200-pixel
        // view.
        circleRadius = (int) (ringBounds.width() - strokeWidth) / 2;

        // calculate text size
        final float inCircleOverWidthPercent = 0.78f;
        // The text is sized against "100%" and 78% of the ring's diameter, and that one size is
        // used for every label.
        textSize = TextSizeUtils.getMaxTextSize("100%", ringRadius * 2 * inCircleOverWidthPercent);
        paint.setTextSize(textSize);

        paint.getTextBounds("100%", 0, "100%".length(), textBounds);
        // This height, taken from the bounds of "100%", centres every label vertically in onDraw.
        textHeight = textBounds.height();
    }

    private void updateAnimation() {

        // The worker starts only on the first frame. animThread is never cleared, so it never
        // starts again.
        if (!loaded && animThread == null) {

            percentage = SystemUtils.getMemoryUsedPercent(getContext());
            targetPercentage = (int) percentage;

            animThread = new Thread() {
                @Override
                public void run() {

                    SystemUtils.killBackgroundApps(getContext());

                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    targetPercentage = SystemUtils.getMemoryUsedPercent(getContext());

                    loaded = true;
                    postInvalidate();
                }
            };
            animThread.start();
        }

        final long curTime = System.currentTimeMillis();
        if (lastFrameTime < 0) {
            lastFrameTime = curTime;
        }

        // Seconds since the previous frame; at 60 frames a second this is about 0.0167.
        float deltaTime = (curTime - lastFrameTime) * 0.001f;
        lastFrameTime = curTime;

        // The shown value drops 10 points per second and is clamped at the target; going from 70
        // to 55 takes 1.5 seconds.
        percentage -= 10.0f * deltaTime;
        if (percentage <= targetPercentage) {
            percentage = targetPercentage;
        }

        // The pulse runs only once the target is known and reached; the alpha walks from 0 to 102
        // and back, one step per frame.
        if (loaded && percentage >= targetPercentage) {
            // update pulse alpha
            pulseAlpha += pulseStep;
            if (pulseStep > 0) {
                if (pulseAlpha > 102) {
                    pulseAlpha = 102;
                    pulseStep = -pulseStep;
                }
            } else {
                if (pulseAlpha < 0) {
                    pulseAlpha = 0;
                    pulseStep = -pulseStep;
                }
            }
        }
    }

    private Thread animThread;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        updateAnimation();

        /**
         * Background ring
         */
        paint.setColor(ICON_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawArc(ringBounds, 0, 360, false, paint);

        /**
         * Arc to draw percentage
         */
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        final int startAngle = 0;
        final float deltaAngle = 0.01f;
        // percentage runs from 0 to 100, so 360 * percentage * 0.01 is the sweep in degrees: 50
        // gives 180. The -90 rotation makes the arc start at the top.
        final float sweepAngle = 360.0f * percentage;
        final int sweepAngleTemp = (int) (sweepAngle * deltaAngle);
        canvas.save();
        canvas.rotate(-90, center.x, center.y);
        canvas.drawArc(ringBounds, startAngle, sweepAngleTemp, false, paint);
        canvas.restore();

        /**
         * Center circle
         */
        if (loaded) {
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            // setAlpha must follow setColor, because setColor replaces the alpha with that of the
            // color.
            paint.setAlpha(pulseAlpha);
            canvas.drawCircle(center.x, center.y, circleRadius, paint);
        }

        /**
         * Draw percentage text
         */
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        String percentageStr = (int) percentage + "%";
        int pWidth = (int) paint.measureText(percentageStr);
        // Subtraction binds tighter than >>, so this is (width - textWidth) / 2, which centres the
        // text. The next line gives the baseline as (height + textHeight) / 2.
        int h = getWidth() - pWidth >> 1;
        int ww = getHeight() + textHeight >> 1;
        canvas.drawText(percentageStr, h, ww, paint);

        // Asking for another draw from inside onDraw keeps frames coming for as long as the view
        // is shown.
        invalidate();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Replaces the shown value; later frames keep counting down from it toward the target.
     */
    public void setInitialPercentage(int percentage) {
        this.percentage = percentage;
        invalidate();
    }

    public void setTargetPercentage(int percentage) {
        this.targetPercentage = percentage;
        invalidate();
    }
}
