/*
 * Base for single views that put themselves into their own window as soon as they are built. The
 * constructor records the screen density, then initView asks the subclass's getWindowType and
 * getSize for the window type, width and height and adds the view through WindowManager.
 * Subclasses move or resize the window by changing layoutParams and calling updateLayout or the
 * window manager, and removeFromWindow detaches it.
 */
package core.feature.floatingwindow.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Abstract floating view.
 */
public abstract class AbstractFloatingView extends View implements FloatingWindowInfo {

    protected WindowManager windowManager = null;

    protected WindowManager.LayoutParams layoutParams = null;

    /**
     * Pixels per dp of the current display; it holds 1.0 only until the constructor reads the real
     * value.
     */
    protected float density = 1.0f;

    public AbstractFloatingView(final Context context) {
        this(context, null);
    }

    public AbstractFloatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractFloatingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        density = getResources().getDisplayMetrics().density;

        // getSize and getWindowType run inside this superclass constructor, before the subclass's
        // field initializers and constructor body run, so their results must not depend on
        // subclass fields.
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        if (context == null) {
            throw new IllegalStateException("FloatingView->initView() context null!");
        }

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = getWindowType();
        // FLAG_NOT_FOCUSABLE leaves key input and focus with the window underneath. With TOP|LEFT
        // gravity, layoutParams.x and y are offsets from the top-left corner of the screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        // getSize must return at least two entries: index 0 is the width and index 1 the height.
        final int[] widthAndHeight = getSize();
        layoutParams.width = widthAndHeight[0];
        layoutParams.height = widthAndHeight[1];

        windowManager.addView(this, layoutParams);
    }

    protected void updateLayout() {

        final int[] widthAndHeight = getSize();
        // Unlike initView, this path checks the size array and throws on a bad one before it
        // reaches the window manager.
        if (widthAndHeight == null || widthAndHeight.length < 2) {
            throw new IllegalStateException("illegal window size!");
        }

        if (layoutParams != null) {

            layoutParams.width = widthAndHeight[0];
            layoutParams.height = widthAndHeight[1];

            windowManager.updateViewLayout(this, layoutParams);
        }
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
            // Example: x 10, y 20, width 100 and height 50 give Rect(10, 20, 110, 70).
            return new Rect(layoutParams.x, layoutParams.y, layoutParams.x + layoutParams.width,
                    layoutParams.y + layoutParams.height);
        }

    }

}
