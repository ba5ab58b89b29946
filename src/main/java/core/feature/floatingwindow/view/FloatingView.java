/*
 * Draws the floating ball as a circle showing the percentage of memory in use, switching to
 * warning colors above 80, and draws a rocket image instead while it is being dragged. The window
 * is moved through layoutParams and windowManager, which are inherited from DraggableFloatingView.
 * The x and y saved in VSPref are restored on attach and rewritten after each snap or edge
 * animation. A drag start creates a ripple target window: releasing over it hides the ball and
 * opens RocketActivity, otherwise the ball slides to the nearer side edge. A tap opens
 * FloatingMenuDialog.
 */
package core.feature.floatingwindow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.e.b.b_2;
import com.vshare.market.R;

import core.feature.clean.system.SystemUtils;
import core.feature.stats.EventReporter;
import core.feature.stats.SimpleStatReporter;
import core.feature.stats.UserActiveStat;
import core.util.TextSizeUtils;
import core.mvp.view.business.activity.RocketActivity;
import core.preference.VSPref;

/**
 * FloatingView是一个Window
 */
public class FloatingView extends DraggableFloatingView {
    /**
     * Reused by every rocket draw so onDraw allocates no rectangles.
     */
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    /**
     * center and both radii are filled by updateSizes whenever the view size changes, and are zero
     * before the first layout.
     */
    private Point center = new Point();
    private int innerRadius = 0;
    private int outerRadius = 0;
    /**
     * 0xcc is 204 of 255, about 80% opacity, and is applied to both circles and the text.
     */
    private int circleAlpha = 0xcc;
    private float textSize = 10.0f;
    private int textHeight = 0;
    /**
     * Decoded on attach, then recycled and nulled on detach.
     */
    private Bitmap rocketBitmap = null;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Rect textBounds = new Rect();
    /**
     * Horizontal scale used by drawNormal: it runs from 0 to 1 during the appear animation and is
     * 1 otherwise.
     */
    private float scale = 1.0f;
    private Matrix scaleMatrix = new Matrix();
    private ValueAnimator scaleAnimator = null;
    private DecelerateInterpolator animInterpolator = new DecelerateInterpolator(1.5f);
    /**
     * Starts at 0, so the first refreshThrottled call always redraws.
     */
    private long lastRefreshTime = 0;
    private ViewState state = ViewState.Normal;
    /**
     * Exists only from drag start until drag end or removal from the window.
     */
    private FloatingRippleViewContainer rippleContainer = null;

    private static final int NORMAL_OUTER_COLOR = Color.rgb(0x00, 0xab, 0x8a);
    private static final int NORMAL_INNER_COLOR = Color.rgb(0x09, 0x27, 0x21);
    private static final int WARNING_OUTER_COLOR = Color.rgb(0xff, 0x55, 0x00);
    private static final int WARNING_INNER_COLOR = Color.rgb(0x34, 0x18, 0x0a);

    public FloatingView(Context context) {
        this(context, null);
    }

    public FloatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resetState();
    }

    private void resetState() {
        state = ViewState.Normal;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // updateViewLayout needs the view to be attached to the window manager, so the position is
        // restored here rather than in the constructor.
        restorePosition();
        // A previous detach recycles the bitmap, so it is decoded again on re-attach.
        if (rocketBitmap == null || rocketBitmap.isRecycled()) {
            rocketBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rocket);
        }
    }

    private void restorePosition() {
        Context context = getContext();
        int x = VSPref.getInt(context, "FLOATING_VIEW_X");
        int y = VSPref.getInt(context, "FLOATING_VIEW_Y");
        // If either saved coordinate is negative, the position counts as unsaved and the default
        // is used; for example, a 1920 px tall screen puts the ball at x 0, y 1536.
        if (x >= 0 && y >= 0) {
            layoutParams.x = x;
            layoutParams.y = y;
        } else {
            // 默认位置
            layoutParams.x = 0;
            layoutParams.y = (int) (getResources().getDisplayMetrics().heightPixels * 0.8f);
        }

        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (rocketBitmap != null && !rocketBitmap.isRecycled()) {
            rocketBitmap.recycle();
            rocketBitmap = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateSizes(w, h);
    }

    @Override
    public int getWindowType() {
        return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }

    private void savePosition() {
        Context context = getContext();
        VSPref.set(context, "FLOATING_VIEW_X", layoutParams.x);
        VSPref.set(context, "FLOATING_VIEW_Y", layoutParams.y);
    }

    @Override
    public void removeFromWindow() {
        super.removeFromWindow();
        removeRipple();
    }

    private void removeRipple() {
        if (rippleContainer != null) {
            rippleContainer.removeFromWindow();
            rippleContainer = null;
        }
    }

    private void updateSizes(int w, int h) {
        // For example, a 74x74 view gives center (37,37), outer radius 37 and inner radius 29. The
        // text size is derived from the sample "50%" and a width of 0.78 of the 58 px inner
        // diameter, which is about 45 px.
        center.set(w >> 1, h >> 1);
        outerRadius = Math.min(w, h) >> 1;
        innerRadius = (int) (outerRadius * 0.7837838f);
        textSize = TextSizeUtils
                .getMaxTextSize("50%", innerRadius * 2 * 0.78f);
        paint.setTextSize(textSize);
        // Height is measured on a fixed sample, so the vertical centering does not shift as the
        // digits change.
        paint.getTextBounds("50%", 0, "50%".length(), textBounds);
        textHeight = textBounds.height();
    }

    public void snapToEdge() {
        int w = getResources().getDisplayMetrics().widthPixels;
        // This uses the current width. For example, on a 1080 px screen a ball at x 600 snaps to
        // 1080 minus its width, and one at x 539 snaps to 0.
        int targetX = layoutParams.x < (w >> 1) ? 0 : w - getWidth();
        layoutParams.x = targetX;
        windowManager.updateViewLayout(this, layoutParams);
        savePosition();
    }

    private void animateToEdge() {
        int w = getResources().getDisplayMetrics().widthPixels;
        // onDragEnd has already set the state to Normal, so this is the circle size, not the
        // rocket size.
        int vw = getSize()[0];
        int dx;
        int[] values;
        if (layoutParams.x < (w >> 1)) {
            values = new int[]{layoutParams.x, 0};
            dx = layoutParams.x;
        } else {
            values = new int[]{layoutParams.x, w - vw};
            dx = w - vw - layoutParams.x;
        }
        ValueAnimator animator = ValueAnimator.ofInt(values);
        // Half a millisecond per pixel. For example, x 300 on a 1080 px screen animates to 0 in
        // 150 ms, and x 700 with a 150 px ball animates to 930 in 115 ms.
        long duration = (long) Math.abs(dx / 2.0f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // updateViewLayout throws if the view leaves the window mid-animation; the
                // exception is caught so the animation keeps running.
                try {
                    int x = (Integer) animator.getAnimatedValue();
                    layoutParams.x = x;
                    windowManager.updateViewLayout(FloatingView.this, layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Saved once at the end, not on every frame.
                savePosition();
            }
        });
        animator.start();
    }

    @Override
    protected void onDragStart() {
        setState(ViewState.Dragging);
        // The state change alters what getSize reports, so the layout is pushed to the window
        // manager here.
        windowManager.updateViewLayout(this, layoutParams);
        invalidate();

        // Created lazily, once per drag; onDragEnd and removeFromWindow discard it.
        if (rippleContainer == null) {
            rippleContainer = new FloatingRippleViewContainer(getContext());
        }

        b_2.b(getContext());
    }

    @Override
    protected void onDragMove() {
        invalidate();
    }

    @Override
    protected void onDragEnd() {
        super.onDragEnd();
        // Overlap must be checked before removeRipple below, because it needs the ripple's bounds.
        if (isOverlappingRipple()) {
            // 松手时，与Ripple有重合
            openRocketActivity();
            setVisibility(View.INVISIBLE);
            setState(ViewState.Normal);
        } else {
            setState(ViewState.Normal);
            // 松手时，未与Ripple重合
            animateToEdge();
        }
        // Runs in both branches, so no ripple window outlives a drag.
        removeRipple();

        EventReporter.sendEvent(getContext(), "V_A_FLOATING_DRAG", null);
        b_2.a(getContext());

        SimpleStatReporter.reportSimpleEvent(getContext(), "C1");
    }

    /**
     * 检测是否点中Ripple了
     */
    private boolean isOverlappingRipple() {
        boolean overlap = false;
        if (rippleContainer != null) {
            Rect flyRect = getBounds();
            Rect rippleRect = rippleContainer.getBounds();
            if (flyRect != null && rippleRect != null) {
                // Rect.intersect returns true only when the two rectangles share area.
                overlap = flyRect.intersect(rippleRect);
            }
        }
        return overlap;
    }

    private void setState(ViewState state) {
        // The view is redrawn even when the state is unchanged; updateLayout runs only on an
        // actual change.
        invalidate();
        if (this.state == state) {
            return;
        }
        this.state = state;
        updateLayout();
    }

    @Override
    public void onClick(View v) {
        UserActiveStat.markActive(getContext(), 2, true);

        b_2.b(getContext());

        showMenu();
    }

    private void showMenu() {
        FloatingMenuDialog dialog = new FloatingMenuDialog(getContext());
        // Gives the dialog the same window type the ball uses, instead of an ordinary app window.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    private void openRocketActivity() {
        setVisibility(View.INVISIBLE);

        RocketActivity.start(getContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == ViewState.Normal) {
            drawNormal(canvas);
        } else {
            drawRocket(canvas);
        }
    }

    private void drawNormal(Canvas canvas) {
        // Each redraw reads a fresh value, so the shown percentage only changes when something
        // invalidates the view.
        int percent = SystemUtils.getMemoryUsedPercent(getContext());
        int[] size = getSize();
        int w = size[0];
        int h = size[1];
        int innerColor = NORMAL_INNER_COLOR;
        int outerColor = NORMAL_OUTER_COLOR;
        // Strictly greater: 80 still uses the normal colors, and 81 switches to the warning
        // colors.
        if (percent > 80) {
            innerColor = WARNING_INNER_COLOR;
            outerColor = WARNING_OUTER_COLOR;
        }

        // Scales only the x axis around the center, so during the appear animation the circle
        // grows in width from a vertical line.
        scaleMatrix.setScale(scale, 1.0f, w >> 1, h >> 1);
        canvas.setMatrix(scaleMatrix);

        paint.setColor(outerColor);
        paint.setAlpha(circleAlpha);
        canvas.drawCircle(center.x, center.y, outerRadius, paint);
        paint.setColor(innerColor);
        paint.setAlpha(circleAlpha);
        canvas.drawCircle(center.x, center.y, innerRadius, paint);

        paint.setColor(Color.WHITE);
        paint.setAlpha(circleAlpha);
        paint.setTextSize(textSize);

        // Text is skipped while the circle is too narrow, at a scale of 0.3 or less.
        if (scale > 0.3f) {
            String text = String.valueOf(percent) + "%";
            int textWidth = (int) paint.measureText(text);
            // The baseline is half of the view height plus the sample text height, which
            // vertically centers the glyphs.
            canvas.drawText(text, (getWidth() - textWidth) >> 1, (getHeight() + textHeight) >> 1, paint);
        }
    }

    /**
     * 5秒钟之内只允许有一次invalidate
     */
    public void refreshThrottled() {
        long now = System.currentTimeMillis();
        // Strictly greater: a call exactly 5000 ms after the last redraw is still ignored.
        if (now - lastRefreshTime > 5 * DateUtils.SECOND_IN_MILLIS) {
            lastRefreshTime = now;
            invalidate();
        }
    }

    public void playAppearAnimation() {
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }
        // Scale is set to 0 immediately, so the ball stays hidden through the 500 ms start delay
        // and then grows over 300 ms.
        scale = 0.0f;
        invalidate();
        scaleAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        scaleAnimator.setDuration(300);
        scaleAnimator.setStartDelay(500);
        scaleAnimator.setInterpolator(animInterpolator);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (Float) animator.getAnimatedValue();
                scale = value;
                invalidate();
            }
        });
        scaleAnimator.start();
    }

    private void drawRocket(Canvas canvas) {
        if (rocketBitmap != null && !rocketBitmap.isRecycled()) {
            srcRect.set(0, 0, rocketBitmap.getWidth(), rocketBitmap.getHeight());
            // The bitmap is stretched to fill the whole canvas, whatever its own proportions.
            dstRect.set(0, 0, canvas.getWidth(), canvas.getHeight());

            paint.setColor(Color.WHITE);
            canvas.drawBitmap(rocketBitmap, srcRect, dstRect, paint);
        }
    }

    @Override
    public int[] getSize() {
        int[] size = new int[2];
        // Dragging reports the rocket dimensions; any other state reports a square of the circle
        // size.
        if (state == ViewState.Dragging) {
            size[0] = getResources().getDimensionPixelSize(R.dimen.floating_rocket_width);
            size[1] = getResources().getDimensionPixelSize(R.dimen.floating_rocket_height);
        } else {
            size[0] = size[1] = getResources().getDimensionPixelSize(R.dimen.floating_circle_size);
        }
        return size;
    }

    private enum ViewState {
        Normal,
        Dragging,
    }
}
