/*
 * Lets a floating window be moved with a finger and still be tapped. onTouchEvent follows a
 * gesture from its down point in raw screen coordinates. Moving past the system touch slop turns a
 * possible tap into a drag that moves the window under the finger, while a release within the slop
 * calls performClick, which reaches this class's own onClick. Subclasses get onDragStart,
 * onDragMove and onDragEnd hooks, which do nothing here.
 */
package core.feature.floatingwindow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The floating view that can be draggable.
 */
public abstract class DraggableFloatingView extends AbstractFloatingView implements
        View.OnClickListener {

    /**
     * Distance in pixels a finger may travel and still count as a tap, read from
     * ViewConfiguration.
     */
    private int touchSlop = 0;

    private float downX = 0;

    private float downY = 0;

    /**
     * True once the window has started to follow the finger in the current gesture.
     */
    private boolean dragging = false;

    /**
     * True while the gesture may still be a tap; set on down and cleared by the first move past
     * the slop.
     */
    private boolean clicked = false;

    public DraggableFloatingView(final Context context) {
        this(context, null);
    }

    public DraggableFloatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableFloatingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initTouchSlop(context);

        setOnClickListener(this);
    }

    private void initTouchSlop(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // down, up and cancel are consumed here; move and others go to the view as well
        boolean eaten = false;

        final int action = event.getAction();
        // Raw coordinates are needed because moving the window also moves the view's own
        // coordinate space.
        final float curX = event.getRawX();
        final float curY = event.getRawY();

        switch (action) {
        case MotionEvent.ACTION_DOWN:

            // adjust position
            final int containerWidth = getResources().getDisplayMetrics().widthPixels;
            final int containerHeight = getResources().getDisplayMetrics().heightPixels;

            // Pulls the window back inside the screen before a gesture starts; for example, on a
            // 1080-wide screen a 120-wide view at x 1000 moves to 960.
            if (layoutParams.x + getWidth() > containerWidth) {
                layoutParams.x = containerWidth - getWidth();
            }

            if (layoutParams.y + getHeight() > containerHeight) {
                layoutParams.y = containerHeight - getHeight();
            }

            windowManager.updateViewLayout(this, layoutParams);

            clicked = true;
            dragging = false;
            downX = curX;
            downY = curY;

            eaten = true;
            break;
        case MotionEvent.ACTION_MOVE:

            final float dx = Math.abs(curX - downX);
            final float dy = Math.abs(curY - downY);
            if (dx > touchSlop || dy > touchSlop) {
                if (clicked) {
                    // stop click
                    clicked = false;
                }
            }

            // Once the gesture is not a tap, every move repositions the window. A finger at raw x
            // 500 on a 100-wide view gives x = 450, which centres the view on the finger;
            // getWidth() / 2 is integer division.
            if (!clicked) {

                // adjust view position
                layoutParams.x = (int) (curX - getWidth() / 2);
                // keep the touch point at 80% of the view height
				layoutParams.y =(int)(curY-getHeight()*0.80F);
                // The first move past the slop reports onDragStart, and later moves report
                // onDragMove.
                if (!dragging) {
                    dragging = true;

                    // drag start
                    onDragStart();
                } else {
                    // dragging
                    onDragMove();
                }

                windowManager.updateViewLayout(this, layoutParams);
            }

            break;
        case MotionEvent.ACTION_UP:

            if (clicked) {
                // The release test uses < while the move test uses >, so a travel of exactly
                // touchSlop, say 8 with a slop of 8, neither starts a drag nor counts as a tap.
                clicked = Math.abs(curX - downX) < touchSlop && Math.abs(curY - downY) < touchSlop;
                if (clicked) {
                    performClick();
                }
            }

            // drag end
            onDragEnd();

            // consume this event
            eaten = true;

            break;
        // Cancel ends the gesture with onDragEnd and no tap.
        case MotionEvent.ACTION_CANCEL:

            // drag end
            onDragEnd();

            eaten = true;

            break;
        default:
            break;
        }

        // Only moves and other actions reach View.onTouchEvent. Down, up and cancel never do, so
        // taps come only from the performClick above.
        if (!eaten) {
            eaten = super.onTouchEvent(event);
        }

        return eaten;
    }

    /**
     * Drag is just began.
     */
    protected void onDragStart() {
    }

    /**
     * Keep dragging.
     */
    protected void onDragMove() {
    }

    /**
     * Ended the drag.
     */
    protected void onDragEnd() {
    }
}
