package live;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.preference.PreferenceManager;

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
        LiveServer.start();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("web_url", LiveServer.webUrl())
                .commit();
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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
