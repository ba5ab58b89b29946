package core.mvp.view.business.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

/** Test support: the stand-in's catalog, and waiting (up to ~10 s) for a screen to show a text. */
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
