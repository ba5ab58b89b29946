package core.mvp.viewhelper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import core.scroll.ScrollDirection;
import core.scroll.ScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The list tracks its absolute scroll offset across rows and reports the last direction when the
 * finger lifts.
 */
@RunWith(RobolectricTestRunner.class)
public class StateRecyclerViewTest {

    private static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = new View(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 50;
        }
    }

    private static class Recorder implements ScrollListener {
        int offset = -1;
        final List<ScrollDirection> directions = new ArrayList<>();
        int stops;

        @Override
        public void onScrollDirectionChanged(ScrollDirection direction) {
            directions.add(direction);
        }

        @Override
        public void onScroll(int position, boolean isTop, boolean isArrive) {
            offset = position;
        }

        @Override
        public void onScrollStopped() {
            stops++;
        }
    }

    @Test
    public void tracksTheOffsetAcrossRowsAndReportsTheDirectionOnTouchUp() {
        Context context = RuntimeEnvironment.getApplication();
        StateRecyclerView list = new StateRecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new Rows());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);

        Recorder recorder = new Recorder();
        list.addScrollListener(recorder);
        for (int i = 0; i < 25; i++) {
            list.scrollBy(0, 10);
        }
        assertEquals(250, recorder.offset);
        assertEquals(250, list.getCurrentScrollY());

        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(ScrollDirection.UP, recorder.directions.get(0));
        assertEquals(1, recorder.stops);

        for (int i = 0; i < 12; i++) {
            list.scrollBy(0, -10);
        }
        assertEquals(130, recorder.offset);
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        assertEquals(ScrollDirection.DOWN, recorder.directions.get(1));

        list.removeScrollListener(recorder);
        list.scrollBy(0, 10);
        assertEquals(130, recorder.offset);
    }
}
