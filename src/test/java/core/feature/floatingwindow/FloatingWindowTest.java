package core.feature.floatingwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.vshare.market.R;

import core.feature.floatingwindow.receiver.FloatingBootReceiver;
import core.feature.floatingwindow.service.FloatingService;
import core.feature.floatingwindow.view.FloatingRippleViewContainer;
import core.feature.floatingwindow.view.FloatingView;
import core.mvp.view.business.activity.CleanActivity;
import core.mvp.view.business.activity.HomeActivity;
import core.mvp.view.business.activity.RocketActivity;
import core.mvp.view.business.activity.SearchActivity;
import core.mvp.view.business.activity.SettingActivity;
import core.mvp.view.business.activity.UninstallActivity;
import core.mvp.view.business.activity.UpdateActivity;
import core.mvp.view.business.activity.WallpaperActivity;
import core.preference.VSPref;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The quick-navigation ball: with the setting on, the boot receiver starts FloatingService, the
 * ball shows while the launcher is in front, its menu opens each screen, and dropping it on the
 * ripple starts the memory boost.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private <T> T waitFor(String what, Supplier<T> probe) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        T value;
        while ((value = probe.get()) == null) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return value;
    }

    private <T extends View> T windowView(Class<T> type) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (type.isInstance(view)) return type.cast(view);
        }
        return null;
    }

    /** The class of the last activity started since the previous call (the shadow hands the newest first). */
    private String lastStarted() {
        Intent last = shadowOf(app).getNextStartedActivity();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the earlier ones, Home under the screen opened over it
        }
        return last == null ? null : last.getComponent().getClassName();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void settingOnShowsTheBallOverTheLauncherItsMenuOpensTheScreensAndADropBoosts() throws Exception {
        // the device: a launcher app, last used one
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "org.example.launcher";
        launcher.activityInfo.name = "org.example.launcher.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName("org.example.launcher").setFirstTimeStamp(now - 3600000)
                        .setLastTimeStamp(now).setLastTimeUsed(now - 1000).build());

        while (shadowOf(app).getNextStartedService() != null) {
            // the services the Application started
        }
        VSPref.setUserValue(app, true, "QUICK_NAVIGATION");
        new FloatingBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FloatingService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(FloatingService.class, service).create().startCommand(0, 1);

        FloatingView ball = waitFor("the ball", () -> windowView(FloatingView.class));
        assertEquals(View.VISIBLE, ball.getVisibility());

        int[][] entries = {
                {R.id.titleView}, {R.id.search_bar}, {R.id.wallpaper_container}, {R.id.app_update_container},
                {R.id.clean_up_container}, {R.id.uninstall_container}, {R.id.setting_button}};
        Class<?>[] screens = {HomeActivity.class, SearchActivity.class, WallpaperActivity.class,
                UpdateActivity.class, CleanActivity.class, UninstallActivity.class, SettingActivity.class};
        lastStarted();
        for (int i = 0; i < entries.length; i++) {
            ball.performClick();
            Dialog menu = ShadowDialog.getLatestDialog();
            assertTrue(menu.isShowing());
            menu.findViewById(entries[i][0]).performClick();
            assertEquals(screens[i].getName(), lastStarted());
            shadowOf(Looper.getMainLooper()).idle();
        }

        // drag the ball onto the ripple that appears at the bottom
        ball = waitFor("the ball shown again", () -> {
            FloatingView v = windowView(FloatingView.class);
            return v != null && v.getVisibility() == View.VISIBLE ? v : null;
        });
        Rect start = ball.getBounds();
        touch(ball, MotionEvent.ACTION_DOWN, start.centerX(), start.centerY());
        touch(ball, MotionEvent.ACTION_MOVE, start.centerX() + 100, start.centerY() - 100);
        FloatingRippleViewContainer ripple = windowView(FloatingRippleViewContainer.class);
        assertNotNull(ripple);
        Rect target = ripple.getBounds();
        touch(ball, MotionEvent.ACTION_MOVE, target.centerX(), target.centerY());
        touch(ball, MotionEvent.ACTION_UP, target.centerX(), target.centerY());
        assertEquals(RocketActivity.class.getName(), lastStarted());
        assertEquals(View.INVISIBLE, ball.getVisibility());
    }

    @Test
    public void theBootReceiverStopsTheServiceWhenTheSettingIsOffOrUsageAccessIsDenied() {
        FloatingBootReceiver receiver = new FloatingBootReceiver();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);

        VSPref.setUserValue(app, false, "QUICK_NAVIGATION");
        receiver.onReceive(app, boot);
        assertEquals(FloatingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        VSPref.setUserValue(app, true, "QUICK_NAVIGATION");
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                "android:get_usage_stats", android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        receiver.onReceive(app, boot);
        assertEquals(FloatingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
