package live;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.preference.PreferenceManager;

import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.live.LiveServer;

/**
 * What the live tests share: the live stand-in (LiveServer), the SDK pointed at it, and waiting for
 * answers that arrive on other threads (HTTP, socket.io) while the main looper runs.
 */
final class LiveTestSupport {
    private LiveTestSupport() {
    }

    /**
     * Starts the stand-in and points the SDK's web API at its own port through the SDK's
     * "web_url" preference (its default base URL is the https host that the store stand-in will
     * serve through LiveServer.register).
     */
    static void startServer(Context context) {
        // The room's endless animations (status shimmer, loading rings) would otherwise run frame
        // after frame inside one idle(); paused, frames come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        LiveServer.start();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("web_url", LiveServer.webUrl())
                .commit();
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
