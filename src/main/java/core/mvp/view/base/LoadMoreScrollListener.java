/*
 * Triggers a presenter load when a RecyclerView comes to rest with its last item in view.
 * onScrolled records the last visible adapter position on every scroll. onScrollStateChanged
 * compares that position with the item count when the state turns idle and asks the presenter for
 * more if it reports hasMore.
 */
package core.mvp.view.base;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import core.global.Logger;
import core.mvp.base.Contracts;

import java.lang.ref.WeakReference;

/**
 * 当RecyclerView滑动到底部并静止时，可以通过这个Listener自动触发加载更多
 */
public class LoadMoreScrollListener<Presenter extends Contracts.Presenter> extends RecyclerView.OnScrollListener {
    private static final int TYPE_UNKNOWN = 0;
    private static final int TYPE_LINEAR = 1;
    private static final int TYPE_GRID = 2;

    private WeakReference<Presenter> presenterRef;
    private String TAG = LoadMoreScrollListener.class.getSimpleName();
    /**
     * lastVisiblePosition starts at 0, so before any scroll a list with one item already meets the
     * end check. layoutType is detected once and cached.
     */
    private int lastVisiblePosition, layoutType = TYPE_UNKNOWN;

    public LoadMoreScrollListener(Presenter presenter) {
        // Held weakly so the listener does not keep the presenter alive. A collected presenter
        // makes get() return null, and the catch below absorbs that.
        presenterRef = new WeakReference<>(presenter);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null)
            throw new NullPointerException("layoutManager must not be null!");

        int totalItemCount = layoutManager.getChildCount();
        // The names are swapped relative to their values. totalItemCount is the number of attached
        // child views, and lastPosition is the adapter item count.
        int lastPosition = layoutManager.getItemCount();

        // Example: with 20 items and position 19 last visible, 19 >= 19 passes once scrolling
        // stops. With position 17 visible nothing happens.
        if (totalItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE
                && lastVisiblePosition >= lastPosition - 1
                && presenterRef != null) {
            try {
                if (presenterRef.get().hasMore()) {
                    Logger.debug(TAG, TAG
                            + "->onScrollStateChanged() load more data");
                    // Passes 3 to the presenter; hasMore() is checked first so no request goes out
                    // once the presenter reports no more data.
                    presenterRef.get().requestLoad(3);
                }
            } catch (NullPointerException ignored) {
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null)
            throw new NullPointerException("layoutManager must not be null!");

        // Detected on the first scroll only, so a layout manager swapped in later keeps the first
        // type. A manager that is neither type throws here.
        if (layoutType == TYPE_UNKNOWN) {
            if (layoutManager instanceof LinearLayoutManager) {
                layoutType = TYPE_LINEAR;
            } else if (layoutManager instanceof GridLayoutManager) {
                layoutType = TYPE_GRID;
            } else {
                throw new RuntimeException("Unsupported layout type!");
            }
        }

        switch (layoutType) {
            case TYPE_LINEAR:
                lastVisiblePosition = ((LinearLayoutManager) layoutManager)
                        .findLastVisibleItemPosition();
                break;
            case TYPE_GRID:
                lastVisiblePosition = ((GridLayoutManager) layoutManager)
                        .findLastVisibleItemPosition();
                break;
        }
    }
}
