package core.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubs.server.StubServer;

/**
 * For the background-service tests: the device's network, waiting for work done on other threads
 * (HTTP answers come on OkHttp's threads and may post to the main looper), and what reached the
 * stand-in server.
 */
public final class ServicesTestSupport {
    private ServicesTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Connected, on Wi-Fi or on a mobile network; null for no network. */
    public static void network(Boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (wifi != null) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                    NetworkInfo.State.CONNECTED);
            // as a device names it
            ReflectionHelpers.setField(info, "mTypeName", wifi ? "WIFI" : "MOBILE");
        }
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Requests the stand-in received whose path starts with the prefix, oldest first. */
    public static List<StubServer.Recorded> received(String pathPrefix) {
        List<StubServer.Recorded> out = new ArrayList<>();
        for (StubServer.Recorded r : StubServer.requests()) {
            if (r.path().startsWith(pathPrefix)) {
                out.add(r);
            }
        }
        return out;
    }

    /** Waits for the first request with the path prefix and returns it. */
    public static StubServer.Recorded awaitRequest(String pathPrefix) throws InterruptedException {
        return awaitRequest(pathPrefix, r -> true);
    }

    /** Waits for the first request with the path prefix that matches, and returns it. */
    public static StubServer.Recorded awaitRequest(String pathPrefix, Predicate<StubServer.Recorded> which)
            throws InterruptedException {
        StubServer.Recorded[] found = new StubServer.Recorded[1];
        await(() -> {
            for (StubServer.Recorded r : received(pathPrefix)) {
                if (which.test(r)) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Whether a request's "data" JSON has the field with the value. */
    public static Predicate<StubServer.Recorded> data(String field, Object value) {
        return r -> {
            try {
                return r.param("data") != null && String.valueOf(value).equals(
                        String.valueOf(new org.json.JSONObject(r.param("data")).opt(field)));
            } catch (org.json.JSONException e) {
                return false;
            }
        };
    }
}
