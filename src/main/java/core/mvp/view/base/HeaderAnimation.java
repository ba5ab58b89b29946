package core.mvp.view.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Moves a screen's header out of the way while its list scrolls down and back when it scrolls up.
 */
public interface HeaderAnimation {

    void setHeaderView(View header);

    void attachRecyclerView(RecyclerView recyclerView);

    void init();

    /** Shows the header again at once. */
    void reset();

    void cancel();

    void release();
}
