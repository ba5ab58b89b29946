package core.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's store page or a web address in the app that handles it.
 */
public class AppLauncher {

    public static void openGooglePlay(Context context, String packageName) {
        if (!view(context, "market://details?id=" + packageName)) {
            view(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void openGooglePlayUrl(Context context, String url) {
        view(context, url);
    }

    public static void openUrl(Context context, String url) {
        view(context, url);
    }

    private static boolean view(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
