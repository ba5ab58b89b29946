package core.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device, app-version and network facts the app sends with its requests and checks before it
 * downloads.
 */
public class NetworkUtils {

    /** The app's version code, known once getVersionCode has read it at start-up. */
    public static int versionCode;

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifi(Context context) {
        return isWifiConnected(context);
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static String getNetType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) return "none";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
        return info.getTypeName() == null ? "mobile" : info.getTypeName().toLowerCase();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        versionCode = info == null ? 0 : info.versionCode;
        return versionCode;
    }

    public static int getAppVersionCode(Context context) {
        return getVersionCode(context);
    }

    /** The app's channel: its package name. */
    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static String getOs() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsInfo() {
        return getOs() + " " + getOsVersion();
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Package names of the user's installed apps, comma separated. */
    public static String getInstalledAppIds(Context context) {
        StringBuilder ids = new StringBuilder();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo p : packages) {
            if (p.applicationInfo != null && (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
            if (ids.length() > 0) ids.append(',');
            ids.append(p.packageName);
        }
        return ids.toString();
    }

    public static HashMap<String, String> getDeviceInfo(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("os", getOs());
        params.put("os_version", getOsVersion());
        params.put("sdk", String.valueOf(getSdkVersion()));
        params.put("model", getModel());
        params.put("resolution", getResolution(context));
        params.put("device_id", getDeviceId(context));
        params.put("nettype", getNetType(context));
        params.put("version", getVersionName(context));
        params.put("apps_info", getInstalledAppsInfo(context));
        return params;
    }

    /**
     * The user's installed apps as the upgrade endpoints read them:
     * [{"appid":..,"version_code":..,"version_name":..}].
     */
    private static String getInstalledAppsInfo(Context context) {
        JSONArray apps = new JSONArray();
        for (PackageInfo p : context.getPackageManager().getInstalledPackages(0)) {
            if (p.applicationInfo != null && (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
            try {
                apps.put(new JSONObject().put("appid", p.packageName).put("version_code", p.versionCode)
                        .put("version_name", p.versionName));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return apps.toString();
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /** The name the user gave in the drawer (pref USER_NAME), or the device model before that. */
    public static String getUserName(Context context) {
        String name = core.preference.VSPref.getString(context, "USER_NAME");
        return name == null || name.isEmpty() ? getModel() : name;
    }
    /** Asks the launcher for a home-screen shortcut that opens the given screen. */
    public static void createShortcut(android.app.Activity activity) {
        Intent launch = new Intent(activity, activity.getClass());
        launch.setAction(Intent.ACTION_MAIN);
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getTitle());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(activity, activity.getApplicationInfo().icon));
        shortcut.putExtra("duplicate", false);
        activity.sendBroadcast(shortcut);
    }
}
