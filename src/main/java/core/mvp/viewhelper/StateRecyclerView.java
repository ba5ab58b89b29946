/*
 * Computes a vertical scroll offset for a RecyclerView whose rows may differ in height, and passes
 * it to scroll listeners. onScrollChanged records each visible row's height by adapter position.
 * It then moves a running base offset by the rows that scrolled past the top, and adds the first
 * child's top to get currentScrollY. Touch handling sets the flags that onScrollChanged passes
 * along, reports the direction when a gesture ends, and at the top of the list may hand a downward
 * drag to a parent ViewGroup. The tracking state is saved and restored through SavedState.
 */
package core.mvp.viewhelper;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import core.scroll.ScrollDirection;
import core.scroll.ScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView that tracks an absolute vertical scroll offset from child heights recorded per
 * adapter position. It reports scroll and touch-up/cancel to ScrollListeners.
 */
public class StateRecyclerView extends RecyclerView {
    /**
     * Height of the first visible row as last recorded; it starts at -1 and is raised to at least
     * 0 on each tracked scroll.
     */
    private int firstChildHeight = -1;
    private int firstVisiblePosition;
    /**
     * Summed height of the rows above firstVisiblePosition; currentScrollY is this base plus how
     * far the first child sits above the top padding.
     */
    private int scrollBase;
    private int prevScrollY;
    private int currentScrollY;
    /**
     * Row heights keyed by adapter position, filled as rows come into view and used to size rows
     * that scroll past without being recorded.
     */
    private SparseIntArray childHeights;
    /**
     * Single listener from setScrollViewCallbacks, called together with the list in callbacks;
     * tracking runs while either one is set.
     */
    private ScrollListener scrollCallbacks;
    /**
     * Set on each down event and cleared after the next scroll dispatch, so listeners see
     * firstScroll once per gesture.
     */
    private boolean scrollStarted;
    private boolean touchDown;
    private List<ScrollListener> callbacks;
    private ScrollDirection scrollDirection;
    /**
     * Parent that may take over a drag at the top of the list; when null, the direct parent is
     * used.
     */
    private ViewGroup touchInterceptionViewGroup;
    /**
     * Previous move event, kept to measure the drag distance between moves.
     */
    private MotionEvent lastTouchEvent;
    /**
     * Set once the parent has taken the current gesture; later moves then return false until up or
     * cancel clears it.
     */
    private boolean interceptedByParent;

    public StateRecyclerView(Context context) {
        super(context);
        initialize();
    }

    public StateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public StateRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Listeners are called in the order added; a listener added twice is called once per entry.
     */
    public void addScrollListener(ScrollListener callbacks) {
        if(this.callbacks == null) {
            this.callbacks = new ArrayList();
        }

        this.callbacks.add(callbacks);
    }

    public void removeScrollListener(ScrollListener callbacks) {
        if(this.callbacks != null) {
            this.callbacks.remove(callbacks);
        }

    }

    private void initialize() {
        this.childHeights = new SparseIntArray();
    }

    public int getCurrentScrollY() {
        return this.currentScrollY;
    }

    /**
     * Expects the SavedState built by onSaveInstanceState; any other Parcelable type fails the
     * cast.
     */
    public void onRestoreInstanceState(Parcelable state) {
        core.mvp.viewhelper.SavedState viewGroup = (core.mvp.viewhelper.SavedState)state;
        this.firstVisiblePosition = viewGroup.firstVisiblePosition;
        this.firstChildHeight = viewGroup.firstChildHeight;
        this.scrollBase = viewGroup.scrollBase;
        this.prevScrollY = viewGroup.prevScrollY;
        this.currentScrollY = viewGroup.currentScrollY;
        this.childHeights = viewGroup.childHeights;
        super.onRestoreInstanceState(viewGroup.getSuperState());
    }

    /**
     * The saved state holds this view's own childHeights map, not a copy.
     */
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        core.mvp.viewhelper.SavedState viewGroup = new core.mvp.viewhelper.SavedState(superState);
        viewGroup.firstVisiblePosition = this.firstVisiblePosition;
        viewGroup.firstChildHeight = this.firstChildHeight;
        viewGroup.scrollBase = this.scrollBase;
        viewGroup.prevScrollY = this.prevScrollY;
        viewGroup.currentScrollY = this.currentScrollY;
        viewGroup.childHeights = this.childHeights;
        return viewGroup;
    }

    /**
     * Does nothing when no listener is set or there are no children, so the offset is kept up to
     * date only while someone listens.
     */
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(!this.hasNoCallbacks() && this.getChildCount() > 0) {
            // The first and last child give the visible position range, and depth walks the
            // children by index alongside it.
            int firstVisiblePosition = this.getChildAdapterPosition(this.getChildAt(0));
            int lastVisiblePosition = this.getChildAdapterPosition(this.getChildAt(this.getChildCount() - 1));
            int depth = 0;

            for(int floor = firstVisiblePosition; floor <= lastVisiblePosition; ++floor) {
                View layoutParams = this.getChildAt(depth);
                int h = 0;
                if(layoutParams != null && (this.childHeights.indexOfKey(floor) < 0 || layoutParams.getHeight() != this.childHeights.get(floor))) {
                    h = layoutParams.getHeight();
                }

                this.childHeights.put(floor, h);
                ++depth;
            }

            View firstChild = this.getChildAt(0);
            if(firstChild != null) {
                int rowsMoved;
                int dy;
                // Scrolled down: the old first row's height and each row skipped between the old
                // and new first rows are added to the base, and rows without a record count at the
                // current first child's height. Example: the first position goes from 2 to 5,
                // firstChildHeight is 100 and rows 3 and 4 are recorded at 80 each, so the base
                // grows by 260.
                if(this.firstVisiblePosition < firstVisiblePosition) {
                    rowsMoved = firstVisiblePosition - this.firstVisiblePosition;
                    dy = 0;
                    if(rowsMoved != 1) {
                        for(int row = firstVisiblePosition - 1; row > this.firstVisiblePosition; --row) {
                            if(this.childHeights.indexOfKey(row) > 0) {
                                dy += this.childHeights.get(row);
                            } else {
                                dy += firstChild.getHeight();
                            }
                        }
                    }

                    this.scrollBase += dy + this.firstChildHeight;
                    this.firstChildHeight = firstChild.getHeight();
                } else if(firstVisiblePosition < this.firstVisiblePosition) {
                    rowsMoved = this.firstVisiblePosition - firstVisiblePosition;
                    dy = 0;
                    if(rowsMoved != 1) {
                        for(int row = this.firstVisiblePosition - 1; row > firstVisiblePosition; --row) {
                            if(this.childHeights.indexOfKey(row) > 0) {
                                dy += this.childHeights.get(row);
                            } else {
                                dy += firstChild.getHeight();
                            }
                        }
                    }

                    this.scrollBase -= dy + firstChild.getHeight();
                    this.firstChildHeight = firstChild.getHeight();
                } else if(firstVisiblePosition == 0) {
                    this.firstChildHeight = firstChild.getHeight();
                    this.scrollBase = 0;
                }

                // Once this runs, the starting -1 is gone and later row changes add no negative
                // height.
                if(this.firstChildHeight < 0) {
                    this.firstChildHeight = 0;
                }

                // Example: a base of 260, a first child top of -30 and a top padding of 10 give
                // currentScrollY 300.
                this.currentScrollY = this.scrollBase - firstChild.getTop() + this.getPaddingTop();
                this.firstVisiblePosition = firstVisiblePosition;
                // Listeners get the new offset before the direction is worked out, with
                // firstScroll true only on the first scroll after a down event.
                this.dispatchScroll(this.currentScrollY, this.scrollStarted, this.touchDown);
                if(this.scrollStarted) {
                    this.scrollStarted = false;
                }

                // UP means the offset grew, that is, the content moved up; an unchanged offset
                // gives STOP.
                if(this.prevScrollY < this.currentScrollY) {
                    this.scrollDirection = ScrollDirection.UP;
                } else if(this.currentScrollY < this.prevScrollY) {
                    this.scrollDirection = ScrollDirection.DOWN;
                } else {
                    this.scrollDirection = ScrollDirection.STOP;
                }

                this.prevScrollY = this.currentScrollY;
            }
        }
    }

    private boolean hasNoCallbacks() {
        return this.scrollCallbacks == null && this.callbacks == null;
    }

    /**
     * The single listener is called before the ones in the list.
     */
    private void dispatchScroll(int scrollY, boolean firstScroll, boolean dragging) {
        if(this.scrollCallbacks != null) {
            this.scrollCallbacks.onScroll(scrollY, firstScroll, dragging);
        }

        if(this.callbacks != null) {
            for(int i = 0; i < this.callbacks.size(); ++i) {
                ((ScrollListener)this.callbacks.get(i)).onScroll(scrollY, firstScroll, dragging);
            }
        }

    }

    /**
     * Sends the last direction and then a stop to each listener; it runs when a touch ends.
     */
    private void dispatchDirection(ScrollDirection scrollDirection) {
        if(this.scrollCallbacks != null) {
            this.scrollCallbacks.onScrollDirectionChanged(scrollDirection);
            this.scrollCallbacks.onScrollStopped();
        }

        if(this.callbacks != null) {
            for(int i = 0; i < this.callbacks.size(); ++i) {
                ((ScrollListener)this.callbacks.get(i)).onScrollDirectionChanged(scrollDirection);
                ((ScrollListener)this.callbacks.get(i)).onScrollStopped();
            }
        }

    }

    /**
     * Only notes the down event; the decision to intercept is left to RecyclerView.
     */
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if(this.hasNoCallbacks()) {
            return super.onInterceptTouchEvent(e);
        } else {
            switch(e.getActionMasked()) {
                // ACTION_DOWN marks a new drag before the superclass decides on interception.
                case 0:
                    this.touchDown = true;
                    this.scrollStarted = true;
                default:
                    return super.onInterceptTouchEvent(e);
            }
        }
    }

    public boolean onTouchEvent(MotionEvent e) {
        if(this.hasNoCallbacks()) {
            return super.onTouchEvent(e);
        } else {
            switch(e.getActionMasked()) {
                // Up (1) or cancel (3) ends the gesture: the parent takeover is reset and the last
                // direction is reported, and the event still reaches RecyclerView after the
                // switch.
                case 1:
                case 3:
                    this.interceptedByParent = false;
                    this.touchDown = false;
                    this.dispatchDirection(this.scrollDirection);
                    break;
                // Move (2): totalTopMargin is the finger's travel since the last move, positive
                // when dragging down; on the first move the event is compared with itself and
                // gives 0.
                case 2:
                    if(this.lastTouchEvent == null) {
                        this.lastTouchEvent = e;
                    }

                    float totalTopMargin = e.getY() - this.lastTouchEvent.getY();
                    this.lastTouchEvent = MotionEvent.obtainNoHistory(e);
                    // At or past the top once this drag is applied, the parent may take the
                    // gesture, for example an offset of 20 with a 25 pixel downward drag gives -5;
                    // otherwise the move falls through to the default case.
                    if((float)this.getCurrentScrollY() - totalTopMargin <= 0.0F) {
                        // After a takeover, further moves are left to the parent.
                        if(this.interceptedByParent) {
                            return false;
                        }

                        ViewGroup parent;
                        if(this.touchInterceptionViewGroup == null) {
                            parent = (ViewGroup)this.getParent();
                        } else {
                            parent = this.touchInterceptionViewGroup;
                        }

                        float offsetX = 0.0F;
                        float offsetY = 0.0F;

                        // Adds up each view's position, minus its scroll, up to the parent, so the
                        // event's coordinates are expressed in the parent's frame.
                        for(View child = this; child != null && child != parent; child = (View)child.getParent()) {
                            offsetX += (float)(child.getLeft() - child.getScrollX());
                            offsetY += (float)(child.getTop() - child.getScrollY());
                        }

                        MotionEvent eventOnParent = MotionEvent.obtainNoHistory(e);
                        eventOnParent.offsetLocation(offsetX, offsetY);
                        // If the parent would intercept, the copy becomes a down event and is
                        // posted, so the parent starts its own gesture after this dispatch ends;
                        // this view returns false for the move.
                        if(parent.onInterceptTouchEvent(eventOnParent)) {
                            this.interceptedByParent = true;
                            eventOnParent.setAction(0);
                            this.post(new DispatchTouchRunnable(parent, eventOnParent));
                            return false;
                        }

                        return super.onTouchEvent(e);
                    }
                default:
                    return super.onTouchEvent(e);
            }
            return super.onTouchEvent(e);
        }
    }

    /**
     * Replaces any earlier single listener. Tracking stays on while the listener list exists, even
     * if it is empty.
     */
    public void setScrollViewCallbacks(ScrollListener callbacks) {
        this.scrollCallbacks = callbacks;
    }

    /**
     * Passing null goes back to using the direct parent.
     */
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        this.touchInterceptionViewGroup = viewGroup;
    }

    /**
     * Hands the rewritten down event to the parent once the current dispatch is over.
     */
    private static class DispatchTouchRunnable implements Runnable {
        private final ViewGroup parent;
        private final MotionEvent event;

        DispatchTouchRunnable(ViewGroup parent, MotionEvent event) {
            this.parent = parent;
            this.event = event;
        }

        @Override
        public void run() {
            parent.dispatchTouchEvent(event);
        }
    }
}
