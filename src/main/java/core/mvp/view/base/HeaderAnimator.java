package core.mvp.view.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Slides the header up (out of sight) when the list scrolls down by more than a few pixels, and
 * back down when it scrolls up. Screens without a header view are left alone.
 */
public class HeaderAnimator extends RecyclerView.OnScrollListener implements HeaderAnimation {

    private static final long DURATION = 200L;

    private final int touchSlop;
    private View header;
    private RecyclerView recyclerView;
    private boolean hidden;

    public HeaderAnimator(Context context) {
        touchSlop = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void setHeaderView(View header) {
        this.header = header;
    }

    @Override
    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void init() {
        if (recyclerView != null && header != null) {
            recyclerView.addOnScrollListener(this);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > touchSlop && !hidden) {
            hidden = true;
            header.animate().translationY(-header.getHeight()).setDuration(DURATION);
        } else if (dy < -touchSlop && hidden) {
            hidden = false;
            header.animate().translationY(0).setDuration(DURATION);
        }
    }

    @Override
    public void reset() {
        if (header != null) {
            cancel();
            hidden = false;
            header.setTranslationY(0);
        }
    }

    @Override
    public void cancel() {
        if (header != null) {
            header.animate().cancel();
        }
    }

    @Override
    public void release() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(this);
        }
        recyclerView = null;
        header = null;
    }
}
