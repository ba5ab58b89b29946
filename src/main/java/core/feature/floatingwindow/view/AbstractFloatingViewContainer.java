/*
 * FrameLayout counterpart of AbstractFloatingView: building it adds the empty layout to its own
 * window, with type and size from the subclass's getWindowType and getSize. Child views can then
 * be inflated into it. It uses the same not-focusable, top-left-anchored parameters but has no
 * density field and no updateLayout, so subclasses move the window through layoutParams and
 * windowManager themselves.
 */
package core.feature.floatingwindow.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Abstract view container shown in the floating window.
 */
public abstract class AbstractFloatingViewContainer extends FrameLayout implements
        FloatingWindowInfo {

    protected WindowManager windowManager = null;

    protected WindowManager.LayoutParams layoutParams = null;

    public AbstractFloatingViewContainer(final Context context) {
        this(context, null);
    }

    public AbstractFloatingViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractFloatingViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // getSize and getWindowType are called from here during the superclass constructor, before
        // the subclass's own constructor body runs.
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        if (context == null) {
            throw new IllegalStateException("context must not be null!");
        }

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = getWindowType();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        final int[] widthAndHeight = getSize();
        layoutParams.width = widthAndHeight[0];
        layoutParams.height = widthAndHeight[1];

        windowManager.addView(this, layoutParams);
    }

    public void removeFromWindow() {
        windowManager.removeView(this);
    }

    /**
     * Get bounds of the view.
     *
     * @return the bounds.
     */
    public Rect getBounds() {

        if (layoutParams == null) {
            return null;
        } else {
            // Bounds are the window's screen rectangle, taken from layoutParams rather than from
            // the view's own layout.
            return new Rect(layoutParams.x, layoutParams.y, layoutParams.x + layoutParams.width,
                    layoutParams.y + layoutParams.height);
        }

    }

}
