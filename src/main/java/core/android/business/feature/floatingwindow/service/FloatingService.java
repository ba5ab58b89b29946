/*
 * Foreground service that shows or hides a floating view over other apps. onCreate builds a
 * CheckHandler, schedules the first check 500 ms later, registers one receiver for screen, package
 * and two custom show/hide broadcasts, goes foreground, and caches the package names of
 * home-screen apps. showView and hideView share a lock that keeps the viewAdded flag and the
 * floatingView reference in step; they and the check scheduling methods are package-visible so
 * other classes in the package can call them. isLauncherForeground2 decides whether a launcher is
 * on top, using usage stats on API 21 and later and running processes before that. startOrStop
 * runs the service only while the QUICK_NAVIGATION preference is on and, on API 21+, usage access
 * is granted.
 */
package core.android.business.feature.floatingwindow.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import core.android.business.feature.floatingwindow.view.FloatingView;
import core.android.business.util.UsageAccessUtils;
import core.android.business.global.BusProvider;
import core.android.business.global.Logger;
import core.android.business.global.NotificationHelper;
import core.android.business.preference.VSPref;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FloatingService extends Service {

    /**
     * Null before initService and after onDestroy; scheduleCheck and cancelCheck do nothing while
     * it is null.
     */
    private Handler handler     = null;
    FloatingView floatingView   = null;
    private boolean viewAdded   = false;
    Set<String> launcherPackages = null; // 所有桌面应用的包名
    private final Object lock = new Object();

    /**
     * Created with the service and registered in registerReceivers with the filter built there;
     * unregistered in onDestroy.
     */
    private BroadcastReceiver screenReceiver = new ScreenReceiver(this);

    private void initService() {
        // Must exist before scheduleCheck, which only posts when the handler is non-null.
        handler = new CheckHandler(this);
        scheduleCheck();
        registerReceivers();
        // Runs as a foreground service with a persistent notification; startForeground needs a
        // nonzero id, and -1213 is one.
        startForeground(-1213, NotificationHelper.createForegroundNotification(getApplicationContext()));
        // Taken once at creation; a null result makes isLauncherForeground2 answer false.
        launcherPackages = queryLauncherPackages();
    }

    /**
     * Below API 21 no usage-access check is made, so allowed stays true; for example, with the
     * preference on but access denied on API 23, the service is stopped.
     */
    @SuppressLint("NewApi")
    public static void startOrStop(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null!");
        }

        boolean allowed = true;
        if (Build.VERSION.SDK_INT >= 21) {
            allowed = UsageAccessUtils.isGranted(context);
        }

        Intent serviceIntent = new Intent(context.getApplicationContext(), FloatingService.class);
        if (VSPref.getBoolean(context, "QUICK_NAVIGATION") && allowed) {
            context.startService(serviceIntent);
        } else {
            context.stopService(serviceIntent);
        }
    }



    /**
     * On API 21+ it asks for daily usage stats over the last 86400000 ms (24 hours), sorts them,
     * and checks whether the first package is a launcher. Older releases instead scan running
     * processes for a foreground one named after a launcher package.
     */
    @SuppressLint("NewApi")
    private boolean isLauncherForeground2(Set<String> launcherPackages) {
        if (launcherPackages == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= 21) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService("usagestats");
            long currentTime = System.currentTimeMillis();
            List usageStatsList = usageStatsManager.queryUsageStats(0, currentTime - 86400000L, currentTime);
            if (usageStatsList != null && usageStatsList.size() > 0) {
                // The comparator's order decides which entry counts as the top app at index 0.
                Collections.sort(usageStatsList, new RecentAppComparator(this));
                String topPackageName = ((UsageStats) usageStatsList.get(0)).getPackageName();

                Logger.log("FloatingService", "FloatingService->isLauncherForeground() topPackageName = " + topPackageName);
                Logger.log("dev", "isLauncherForeground() topPackageName =" + topPackageName);
                return launcherPackages.contains(topPackageName);
            }
        } else {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo app : appProcesses) {
                if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // Compares process names with package names, so it only matches processes
                    // named after their package.
                    if (launcherPackages.contains(app.processName)) {
                        return true;
                    }

                }
            }
        }

        // Also reached when usage stats come back empty or no foreground process is a launcher.
        return  false;
    }


    /**
     * 显示FloatingView
     */
    final void showView() {
        // The first call creates the view with the application context and adds it to the window;
        // later calls only show the existing view.
        synchronized (lock) {
            if (!viewAdded && floatingView == null) {
                viewAdded = true;
                floatingView = new FloatingView(this.getApplicationContext());
                floatingView.addToWindow();
            } else {
                floatingView.show();
            }
        }
    }

    /**
     * 隐藏FloatingView
     */
    final void hideView() {
        synchronized (lock) {
            // Clearing both the flag and the reference lets the next showView build and add a
            // fresh view.
            viewAdded = false;
            if (floatingView != null) {
                floatingView.removeFromWindow();
            }
            floatingView = null;
        }
    }


    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Custom actions let other components ask this service to hide or show the view by
        // broadcast.
        intentFilter.addAction("core.android.business.feature.floatingwindow.service.hideFloatingView");
        intentFilter.addAction("core.android.business.feature.floatingwindow.service.showFloatingView");
        registerReceiver(screenReceiver, intentFilter);
    }

    private void unregisterReceivers() {
        unregisterReceiver(screenReceiver);
    }


    final void scheduleCheck() {
        if (handler != null) {
            // Removing pending messages first keeps at most one check (message 257) queued, due
            // 500 ms after the latest call.
            handler.removeMessages(257);
            handler.sendEmptyMessageDelayed(257, 500);
        }
    }

    final void cancelCheck() {
        if (handler != null) {
            handler.removeMessages(257);
        }
    }


    final Set<String> queryLauncherPackages() {
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // ACTION_MAIN with CATEGORY_HOME resolves every installed home-screen activity; a set
        // drops a package that offers several of them.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            Set<String> set = new HashSet<String>();
            for (ResolveInfo resolveInfo : resolveInfos) {
                String packageName = resolveInfo.activityInfo.packageName;
                set.add(packageName);
            }

            return  set;
        }

        // Null instead of an empty set when nothing resolves.
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped.
        return  null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initService();
        // Registers on the event bus after setup; onDestroy unregisters it.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears all pending messages before the handler is dropped; cancelCheck below then does
        // nothing because the handler is already null.
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        this.handler = null;
        // Removes the view from the window so it does not outlive the service.
        this.hideView();
        this.cancelCheck();
        this.unregisterReceivers();
        stopForeground(true);
        BusProvider.getInstance().unregister(this);

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is not read.
        return START_STICKY;
    }


}
