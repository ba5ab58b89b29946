/*
 * Queries about installed and running apps: an app's icon as a bitmap drawn by IconUtils, whether
 * the top running task belongs to another package, and whether this app holds the usage-stats
 * app-op. The first two throw NullPointerException for a null context.
 */
package core.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.List;

public class AppInfoUtils {

    private static final String TAG = AppInfoUtils.class.getSimpleName();

    public static Bitmap getAppIcon(final Context context, String packageName) {
        if (null == context) {
            throw new NullPointerException("context must not be null!");
        }
        Bitmap pmBitmap = null;
        PackageManager pm = context.getPackageManager();
        try {
            // Any failure, such as an unknown package name, is logged and yields null.
            Drawable drawable = pm.getApplicationInfo(packageName, 0).loadIcon(pm);
            pmBitmap = IconUtils.drawableToBitmap(drawable, context);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return pmBitmap;
    }

    public static boolean isOtherAppForeground(Context context, String packageName) {
        if (null == context) {
            throw new NullPointerException("context must not be null!");
        }
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos =
                activityManager.getRunningTasks(1);
        if (!runningTaskInfos.isEmpty()) {
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
            ComponentName componentName = runningTaskInfo.topActivity;
            if (!componentName.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    public static boolean hasUsageStatsPermission(Context context){
        // Only MODE_ALLOWED counts as granted; a default, ignored or errored mode returns false.
        return (((AppOpsManager)context.getSystemService(
                Context.APP_OPS_SERVICE))
                .checkOpNoThrow("android:get_usage_stats",
                        android.os.Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED);
    }
}
