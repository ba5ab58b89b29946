package live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taldelor.vshow.R;
import com.taldelor.vshow.ShowActivity;
import com.taldelor.vshow.entity.LiveShow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.live.LiveServer;

@RunWith(org.robolectric.RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveActivityTest {

    @After
    public void tearDown() {
        LiveTestSupport.tearDown();
    }


    @Test
    public void listsTheStandInsLivesAndATapOpensTheShow() {
        LiveTestSupport.startServer(RuntimeEnvironment.getApplication());
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class).setup();
        LiveActivity activity = controller.get();
        RecyclerView grid = activity.findViewById(R.id.content_list);
        assertNotNull(grid);
        int onAir = LiveServer.data().onAir().size();
        LiveTestSupport.waitFor("the lives list", 10000,
                () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == onAir);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        View first = grid.getChildAt(0);
        assertNotNull(first);
        String host = LiveServer.data().onAir().get(0).host.nickname;
        assertEquals(host, ((TextView) first.findViewById(R.id.nickname)).getText().toString());
        assertTrue(LiveServer.api().calls().stream().anyMatch(c -> c.cmd().equals("live/list")));

        first.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ShowActivity.class.getName(), next.getComponent().getClassName());
        LiveShow show = next.getParcelableExtra("show");
        assertEquals(LiveServer.data().onAir().get(0).liveId, show.liveId);
        controller.pause().stop().destroy();
    }
}
