/*
 * Callback interface covering a direction change, a position update with two flags, and a stop.
 */
package core.scroll;

public interface ScrollListener {
    void onScrollDirectionChanged(ScrollDirection direction);

    void onScroll(int position, boolean isTop, boolean isArrive);

    void onScrollStopped();
}
