package core.mvp.view.business.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The memory boost: the rocket flies off, background apps are killed and the saving is shown. */
@RunWith(RobolectricTestRunner.class)
public class RocketActivityTest {

    private static ActivityManager.RunningAppProcessInfo process(String name, int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, 1, new String[]{name});
        info.importance = importance;
        return info;
    }

    @Test
    public void hidesTheFloatingViewThenKillsOnlyBackgroundAppsAndFinishes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(Arrays.asList(
                process(app.getPackageName(), ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED),
                process("org.example.cached", ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED),
                process("org.example.visible", ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)));
        shadowOf(am).setProcesses(processes);

        RocketActivity.start(app);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<RocketActivity> controller = Robolectric.buildActivity(RocketActivity.class, started).setup();

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("core.android.business.feature.floatingwindow.service.hideFloatingView",
                broadcasts.get(broadcasts.size() - 1).getAction());

        // the rocket's 1 s flight, then the boost thread's toast
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertTrue(controller.get().isFinishing());
        long end = System.currentTimeMillis() + 5000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("org.example.cached", shadowOf(am).getBackgroundPackage());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(app.getString(com.vshare.market.R.string.floating_window_memory_saved)));
    }
}
