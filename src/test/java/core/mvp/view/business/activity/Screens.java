package core.mvp.view.business.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collection;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/** Test support: the stand-in's catalog, waiting (up to ~10 s) for a screen to show a text or ask for a page. */
final class Screens {

    private Screens() {
    }

    static JSONObject catalog() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/catalog.json")), StandardCharsets.UTF_8));
    }

    /** Idles the main looper while background calls finish; returns the first of texts shown. */
    static String waitForText(Activity activity, Collection<String> texts) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            String found = find(activity.getWindow().getDecorView(), texts);
            if (found != null) return found;
        }
        return null;
    }

    /** Scrolls the list to its last row until it stops, again as rows come; true once page 2 of path is asked for. */
    static boolean scrollToEndAsksForPage2(RecyclerView list, String path) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            int rows = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            if (rows > 0) list.smoothScrollToPosition(rows - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            for (StubServer.Recorded r : StubServer.requests()) {
                if (r.path().startsWith(path) && "2".equals(r.param("page"))) return true;
            }
        }
        return false;
    }

    private static String find(View view, Collection<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && texts.contains(((TextView) view).getText().toString())) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String found = find(group.getChildAt(i), texts);
                if (found != null) return found;
            }
        }
        return null;
    }
}
