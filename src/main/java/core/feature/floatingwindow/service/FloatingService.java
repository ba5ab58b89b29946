/*
 * Runs a foreground service that checks every 500 ms whether a home-screen app is the app on top,
 * then shows the floating view if it is and removes it if it is not. onCreate builds a
 * LauncherCheckHandler. That handler runs each check on a new worker thread, applies the result
 * back on its own thread, and only then schedules the next check. The set of home packages is
 * queried at start and replaced by a dynamic receiver on package actions. The same receiver pauses
 * checks while the screen is off and toggles view visibility for two custom actions. floatingView
 * and floatingShown are changed under lock, and onDestroy nulls the handler so that late results
 * are dropped.
 */
package core.feature.floatingwindow.service;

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
import android.os.Message;
import android.view.View;

import core.feature.floatingwindow.view.FloatingView;
import core.feature.stats.StatConfig;
import core.global.EventBus;
import core.global.Logger;
import core.global.NotificationHelper;
import core.preference.VSPref;
import core.util.AppInfoUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Service to show/hide floating view in Launcher.
 */
public class FloatingService extends Service {

    /**
     * The what code of the periodic check message; handleMessage ignores every other code.
     */
    private static final int MSG_LAUNCHER_CHECK = 257;

    /**
     * Delay in milliseconds before a check runs, both for the first check and for each check
     * scheduled after a result is applied.
     */
    private static final long LAUNCHER_DETECT_PERIOD = 500L;

    /**
     * Guards floatingView and floatingShown in showFloatingView and hideFloatingView.
     */
    private final Object lock = new Object();

    /**
     * Created in initialize and set to null in onDestroy. A posted check result compares itself
     * with this field to see whether the service is gone, and scheduleCheck and cancelCheck do
     * nothing while it is null.
     */
    private Handler handler = null;

    private FloatingView floatingView = null;

    /**
     * Set on the first show and cleared on hide; together with floatingView being null, it decides
     * whether showFloatingView builds a new view.
     */
    private boolean floatingShown = false;

    /**
     * Replaced as a whole, never mutated, when a package action arrives; the worker thread
     * receives it as an argument to isLauncherForeground.
     */
    private Set<String> launcherPackages = null;

    /**
     * Start floating service if conditions allow, else stop.
     */
    @SuppressLint("NewApi")
    public static void startIfEnabled(final Context context) {

        if (context == null) {
            throw new IllegalArgumentException("context must not be null!");
        }

        // Below API 21 there is no usage-access permission to check, so only the preference
        // decides.
        boolean satisfied = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            satisfied = AppInfoUtils.hasUsageStatsPermission(context);
        }

        // The same explicit intent serves for both starting and stopping; stopService on a service
        // that is not running has no effect.
        final Intent intent = new Intent(context.getApplicationContext(), FloatingService.class);

        // Example: the preference is true but usage access is not granted on API 21 or later, so
        // satisfied is false and the service is stopped.
        final boolean flag = VSPref.getBoolean(context, "QUICK_NAVIGATION");
        if (flag && satisfied) {
            context.startService(intent);
        } else {
            context.stopService(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // It's an started service, do not provide a binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initialize();

        /**
         * Add subscriber
         */
        EventBus.getInstance().register(this);
    }

    private void initialize() {

        // The handler must exist before scheduleCheck, which does nothing without it. It is
        // created on the main thread running onCreate, so check results are applied on that
        // thread.
        handler = new LauncherCheckHandler(this);

        // The first message cannot be handled until onCreate returns, so launcherPackages below is
        // already assigned when the first check runs.
        scheduleCheck();

        registerScreenReceiver();

        // Keeps the service in the foreground with the notification built by NotificationHelper,
        // under a fixed notification id.
        startForeground(-1213,
                NotificationHelper.createFloatingWindowNotification(getApplicationContext()));

        // May be null when no home activity resolves, and isLauncherForeground then always
        // reports false.
        launcherPackages = queryLauncherPackages();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; nothing is read
        // from the intent, so a null one is fine.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dropping pending messages and nulling the handler first makes any check result still in
        // flight return early, so the view removed below is not shown again.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        FloatingService.this.hideFloatingView();

        cancelCheck();

        unregisterScreenReceiver();

        // Passing true also removes the foreground notification.
        stopForeground(true);

        /**
         * Remove subscriber
         */
        EventBus.getInstance().unregister(this);
    }

    private void showFloatingView() {

        synchronized (lock) {

            // The first call after a hide builds the view and plays its appear animation. Later
            // calls while it is shown, one every 500 ms while a home app stays on top, only call
            // refreshThrottled.
            if (!floatingShown && floatingView == null) {
                floatingShown = true;
                floatingView = new FloatingView(getApplicationContext());
                floatingView.playAppearAnimation();
            } else {
                floatingView.refreshThrottled();
            }
        }
    }

    private void hideFloatingView() {

        synchronized (lock) {

            // Clearing both fields lets the next showFloatingView build a fresh view; with no
            // view, only the flag is reset.
            floatingShown = false;

            if (floatingView != null) {
                floatingView.removeFromWindow();
            }
            floatingView = null;
        }
    }

    private void registerScreenReceiver() {

        // One receiver handles screen on and off, the three package actions and the two custom
        // show and hide actions, and onReceive branches on the action string.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction("core.android.business.feature.floatingwindow.service.hideFloatingView");
        filter.addAction("core.android.business.feature.floatingwindow.service.showFloatingView");
        registerReceiver(screenReceiver, filter);
    }

    private void unregisterScreenReceiver() {

        // Pairs with the registration in initialize; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(screenReceiver);
    }

    private void scheduleCheck() {

        if (handler != null) {
            // remove old message and add a new one
            handler.removeMessages(MSG_LAUNCHER_CHECK);

            // Removing first keeps at most one pending check message, so repeated screen-on
            // broadcasts cannot queue several checks.
            handler.sendEmptyMessageDelayed(MSG_LAUNCHER_CHECK, LAUNCHER_DETECT_PERIOD);

        }
    }

    private void cancelCheck() {

        if (handler != null) {
            // cancel check
            handler.removeMessages(MSG_LAUNCHER_CHECK);
        }
    }

    /**
     * Holds the service only through a WeakReference, so queued messages do not keep a destroyed
     * service reachable.
     */
    private static class LauncherCheckHandler extends Handler {

        private WeakReference<FloatingService> serviceRef = null;

        public LauncherCheckHandler(final FloatingService service) {
            super();

            if (service == null) {
                throw new IllegalStateException("serivce must not be null!");
            }

            serviceRef = new WeakReference<FloatingService>(service);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case MSG_LAUNCHER_CHECK:
                // remove this message and check launcher
                removeMessages(MSG_LAUNCHER_CHECK);
                // checkLauncher returns at once. The next message is sent from the posted result,
                // not from here, so the chain goes on only while results come back.
                checkLauncher();
                break;
            default:
                break;
            }
        }

        private void checkLauncher() {

            // A new thread for each check keeps the usage-stats query and sort off the main
            // thread.
            new Thread(new Runnable() {

                @Override
                public void run() {

                    // The reference is null once the service has been collected; returning here
                    // sends no next message, which ends the chain.
                    final FloatingService service = serviceRef.get();

                    if (service == null) {
                        Logger.d("FloatingService", "FloatingService->run() service == null");
                        return;
                    }

                    // launcherPackages is read once here. A package broadcast swaps the field
                    // rather than editing the set, so this call sees either the old set or the new
                    // one whole.
                    final boolean launcherForeground = service.isLauncherForeground(service.launcherPackages);

                    Logger.d("FloatingService", "FloatingService->() launcherForeground = "
                            + launcherForeground);

                    // post runs the result on the handler's thread, where the view is created and
                    // removed.
                    post(new Runnable() {

                        @Override
                        public void run() {

                            // The service clears its handler in onDestroy; stop here once it is gone.
                            if (service.handler != LauncherCheckHandler.this) {
                                return;
                            }

                            // True shows or refreshes the view. False, which includes the case of
                            // a null launcherPackages, hides it.
                            if (launcherForeground) {
                                Logger.d("FloatingService", "FloatingService->() addFloatingView");

                                // show floating view
                                service.showFloatingView();

                            } else {
                                Logger.d("FloatingService", "FloatingService->() removeFloatingView");

                                // hide floating view
                                service.hideFloatingView();
                            }

                            // schedule the next check
                            sendEmptyMessageDelayed(MSG_LAUNCHER_CHECK, LAUNCHER_DETECT_PERIOD);

                        }
                    });

                }
            }).start();

        }

    }

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            final String action = intent.getAction();
            if (action == null) {
                return;
            }

            // Screen on restarts the chain with a check 500 ms later; screen off drops the pending
            // check message.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                scheduleCheck();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                cancelCheck();
            } else if ("core.android.business.feature.floatingwindow.service.hideFloatingView".equals(action)) {
                // The two custom actions only change the visibility of an existing view. With no
                // view they do nothing, and they never create or remove one.
                if (floatingView != null) {
                    floatingView.setVisibility(View.INVISIBLE);
                }
            } else if ("core.android.business.feature.floatingwindow.service.showFloatingView".equals(action)) {
                if (floatingView != null) {
					// When StatConfig.language equals "id", the show action leaves the view as it
					// is.
					if(!StatConfig.language.equals("id")){
	                    floatingView.snapToEdge();
	                    floatingView.setVisibility(View.VISIBLE);
	                    floatingView.playAppearAnimation();
					}
                }
            }

            else if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                    || Intent.ACTION_PACKAGE_REPLACED.equals(action)
                    || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {

                // package added, replaced or removed, update launcher packages
                launcherPackages = queryLauncherPackages();
            }

        }

    };

    /**
     * Test if current foreground is Launcher.
     *
     * @return true if Launcher is foreground.
     */
    @SuppressLint("NewApi")
    private boolean isLauncherForeground(final Set<String> launcherPackages) {

        // Stays false when launcherPackages is null, when the usage query returns null or an empty
        // list, or when no matching foreground process is found.
        boolean foreground = false;

        if (launcherPackages != null) {

            if (Build.VERSION.SDK_INT >= 21) {

                UsageStatsManager usageStatsManager = (UsageStatsManager) this
                        .getSystemService(Context.USAGE_STATS_SERVICE);

                long endTime = System.currentTimeMillis();
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, so the query covers the day before now; the
                // product fits in an int.
                long beginTime = endTime - 24 * 60 * 60 * 1000; // last 24 hours

                List<UsageStats> usageStats = usageStatsManager.queryUsageStats(
                        UsageStatsManager.INTERVAL_DAILY, beginTime, endTime);

                if (usageStats != null && usageStats.size() > 0) {
                    // find the app used most recently, as current top
                    // application
                    Collections.sort(usageStats, new Comparator() {

                        @Override
                        public int compare(Object o1, Object o2) {

                            return compareLastUsed((UsageStats) o1, (UsageStats) o2);
                        }

                        public int compareLastUsed(final UsageStats lhs, final UsageStats rhs) {

                            final long left = lhs.getLastTimeUsed();
                            final long right = rhs.getLastTimeUsed();

                            if (left > right) {
                                return -1;
                            } else if (left < right) {
                                return 1;
                            } else {
                                return 0;
                            }

                        }
                    });

                    // find foreground process
                    final String topPackageName = usageStats.get(0).getPackageName();

                    Logger.d("FloatingService", "FloatingService->isLauncherForeground() topPackageName = "
                            + topPackageName);
                    Logger.d("devuser","isLauncherForeground() topPackageName =" + topPackageName);

                    // compare with launcher package
                    foreground = launcherPackages.contains(topPackageName);
                }

            } else {

                // Before API 21, the running processes are scanned instead; any process with
                // foreground importance whose process name is a home package counts as the
                // launcher being on top.
                final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                final List<ActivityManager.RunningAppProcessInfo> processes = activityManager
                        .getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        if (launcherPackages.contains(process.processName)) {
                            foreground = true;
                            break;
                        }

                    }
                }
            }
        }

        return foreground;
    }

    private Set<String> queryLauncherPackages() {

        Set<String> launcherPackages = null;

        final PackageManager packageManager = getPackageManager();

        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        // Every activity that resolves MAIN with category HOME adds its package, and the HashSet
        // collapses duplicates. Null, not an empty set, is returned when none resolve.
        final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        if (resolveInfos != null && resolveInfos.size() > 0) {

            launcherPackages = new HashSet<String>();

            for (ResolveInfo info : resolveInfos) {
                launcherPackages.add(info.activityInfo.packageName);
            }
        }

        return launcherPackages;
    }
}
