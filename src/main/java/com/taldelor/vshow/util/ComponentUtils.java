package com.taldelor.vshow.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/** Finds another package's launcher activity. */
public final class ComponentUtils {
    private ComponentUtils() {
    }

    /** @throws IllegalStateException when the package is not installed or has no launcher activity */
    public static String getLauncherActivity(Context context, String packageName) {
        String name = findLauncherActivity(context, packageName);
        if (name == null) {
            throw new IllegalStateException("no launcher activity in " + packageName);
        }
        return name;
    }

    /** The launcher activity's class name, or "" when there is none. */
    public static String getActivityClassName(Context context, String packageName) {
        String name = findLauncherActivity(context, packageName);
        return name != null ? name : "";
    }

    private static String findLauncherActivity(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (infos == null || infos.isEmpty() || infos.get(0).activityInfo == null) {
            return null;
        }
        return infos.get(0).activityInfo.name;
    }
}
