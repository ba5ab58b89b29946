package live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import core.mvp.view.business.activity.HomeActivity;
import core.mvp.view.business.clean.HomeFragment;
import core.viewV2.BestSelectIconsView;
import core.viewV2.IconTextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * What the live tests share: the stand-in server (it serves the SDK's own web address through
 * target/hosts, and starts the live stand-in behind it), the way a user reaches LiveActivity, and
 * waiting for answers that arrive on other threads (HTTP, socket.io) while the main looper runs.
 */
final class LiveTestSupport {
    private LiveTestSupport() {
    }

    /** Starts the stand-in server; the app's start brought the SDK up at its default address. */
    static void startServer() {
        // The room's endless animations (status shimmer, loading rings) would otherwise run frame
        // after frame inside one idle(); paused, frames come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        StubServer.start();
    }

    /**
     * Opens LiveActivity as a user does: the home screen's dock, its live entry. The home screen
     * goes to the background as on a device.
     */
    static ActivityController<LiveActivity> openFromTheDock() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        BestSelectIconsView dock = ((HomeFragment) home.get().getFragment()).getIconsView();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the home screen started on its own
        }
        for (int i = 0; i < dock.getChildCount(); i++) {
            IconTextView entry = (IconTextView) dock.getChildAt(i);
            if (entry.textView.getText().toString().equals(app.getString(com.vshare.market.R.string.dock_live))) {
                entry.performClick();
            }
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), started.getComponent().getClassName());
        home.pause().stop();
        return Robolectric.buildActivity(LiveActivity.class, started).setup();
    }

    /** Gives the choreographer back its default (unpaused) frames for the tests that follow. */
    static void tearDown() {
        ShadowChoreographer.setPaused(false);
    }

    /**
     * Runs the main looper, moving its clock 20 ms at a time, until the condition holds; fails
     * after the (real) timeout.
     */
    static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
