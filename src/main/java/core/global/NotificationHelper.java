/*
 * Builds and shows the app's status-bar notifications: update and install summaries for other
 * apps, prompts to update the client itself, a low-memory cleaning reminder, download progress,
 * and a persistent shortcut bar. Each public method checks its input, fills a
 * NotificationCompat.Builder (often with a custom RemoteViews layout), attaches a PendingIntent
 * that opens an activity or sends a broadcast, and posts the result through NotificationManager
 * under a fixed id. Update and install summaries share id 69636, so each replaces the other. Both
 * client-update paths use 69635, downloads use 69634 and low memory uses 69633. The low-memory
 * reminder also reads and writes a stored timestamp to space out repeats, while the shortcut-bar
 * notification is returned to the caller rather than posted.
 */
package core.global;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.RemoteViews;

import com.vshare.market.R;

import core.data.ClientUpdateInfo;
import core.data.UpdateItem;
import core.dialog.ClientUpdateDialog;
import core.feature.clean.system.SystemUtils;
import core.feature.download.item.DownloadItem;
import core.feature.download.item.DownloadState;
import core.feature.stats.EventReporter;
import core.mvp.view.business.activity.CleanActivity;
import core.mvp.view.business.activity.DownloadActivity;
import core.mvp.view.business.activity.HomeActivity;
import core.mvp.view.business.activity.SearchActivity;
import core.mvp.view.business.activity.UpdateActivity;
import core.mvp.view.business.activity.WallpaperActivity;
import core.preference.VSPref;
import core.receiver.core.CoreReceiver;
import core.util.AppInfoUtils;

import java.io.File;
import java.util.List;
import java.util.Random;

/**
 * All members are static and the class keeps no state apart from TAG, so the methods can be called
 * in any order from any component that has a Context.
 */
public class NotificationHelper {
    private static final String TAG = NotificationHelper.class.getSimpleName();

    /**
     * 3rd party app update tip
     */
    public static void notifyAppUpdate(Context context, List<UpdateItem> updateList) {

        Logger.d(TAG, TAG+"->notifyAppUpdate()");

        if (context == null) {
            throw new NullPointerException("context must not be null!");
        }

        // A null or empty list returns quietly without posting anything, so no existing
        // notification under id 69636 is cancelled.
        if (updateList == null || updateList.size() <= 0) {
            return;
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The application context is passed on, so the RemoteViews and the TaskStackBuilder are
        // not tied to the caller's lifetime.
        Notification notification=createAppUpdateNotification(context.getApplicationContext(), updateList);
        if(notification!=null) {
            // Id 69636 is shared with notifyInstallApps, so a later install summary replaces this
            // update summary and the reverse.
            nm.notify(69636, notification);
        }
    }

    private static Notification createAppUpdateNotification(final Context context, List<UpdateItem> updateList) {

        // The event is reported every time a notification is built, before any views are filled.
        EventReporter.sendEvent(context, "N000D5", null);

        Logger.d(TAG, TAG+"->createAppUpdateNotification()");

        String title = context.getResources().getString(R.string.noti_updatable);
        String content = context.getResources().getString(R.string.notify_updatable_app);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_download_3rdapps_update);

        int n = 0;

        if (updateList != null) {
            n = updateList.size();
            // The layout has three icon slots and an "etc" marker. For example, n=1 hides slots 2
            // and 3, n=2 hides slot 3, n=3 shows all three slots, and n=5 fills three slots and
            // shows the marker.
            if (n == 1) {
                rv.setViewVisibility(R.id.app2, View.GONE);
                rv.setViewVisibility(R.id.app3, View.GONE);
            }

            if (n == 2) {
                rv.setViewVisibility(R.id.app3, View.GONE);
            }

            if (n > 3) {
                rv.setViewVisibility(R.id.etc, View.VISIBLE);
            }

            int[] apps=new int[]{R.id.app1, R.id.app2, R.id.app3};

            // The loop stops at three items or at the list size, whichever is smaller, so apps[i]
            // never goes past its three slots.
            for(int i=0; i<3 &&i<updateList.size();i++){
                Bitmap b = AppInfoUtils.getAppIcon(context, (updateList.get(i).objid));
                // When no icon is found, the slot keeps whatever image the layout defines instead
                // of receiving a null bitmap.
                if (b != null) {
                    Logger.d(TAG, TAG+"->createAppUpdateNotification() set bitmap #"+(i+1));
                    rv.setImageViewBitmap(apps[i], b);
                }
            }
        }

        // The string resource is used as a format pattern that receives the count. With four
        // pending updates, n is 4, and the same text is reused below for the ticker.
        rv.setTextViewText(R.id.updateText, String.format(content, n));
        rv.setTextColor(R.id.updateText, context.getResources().getColor(R.color.noti_textcolor));
        rv.setImageViewResource(R.id.appIcon, R.drawable.ic_launcher);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(title);
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setTicker(String.format(content, n));
        builder.setContent(rv);

        Intent intent = new Intent(context.getApplicationContext(), UpdateActivity.class);
        // The message_key extra carries the event code for the tap, which UpdateActivity receives
        // in its launch intent.
        intent.putExtra("message_key", "N000D6");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // TaskStackBuilder puts UpdateActivity's declared parent activities under it, so Back from
        // the opened screen goes to the parent instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());
        stackBuilder.addParentStack(UpdateActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setContentIntent(pendingIntent);

        return builder.build();
    }

    /**
     * 3rd party app installed tip
     */
    public static void notifyInstallApps(Context context, List<DownloadItem> installList) {

        Logger.d(TAG, TAG+"->notifyInstallApps()");


        if (context == null) {
            throw new NullPointerException("context null @notifyInstallApps()");
        }

        // Nothing is posted when the list is null or empty.
        if (installList != null && installList.size() > 0) {

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Here the "update done" text fills the layout's text view, while the "updatable"
            // string is only used as the ticker below.
            String title = context.getResources().getString(R.string.noti_updateDone);
            String content = context.getResources().getString(R.string.noti_updatable);

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_download_3rdapps_update);

            rv.setTextViewText(R.id.updateText, title);
            // A different text colour from the update summary marks the notice as finished.
            rv.setTextColor(R.id.updateText, context.getResources().getColor(R.color.noti_update_finished));
            rv.setImageViewResource(R.id.appIcon, R.drawable.ic_launcher);

            //add 3 app icon
            int n = 0;
            if (installList != null) {
                n = installList.size();
                if (n == 1) {
                    rv.setViewVisibility(R.id.app2, View.GONE);
                    rv.setViewVisibility(R.id.app3, View.GONE);
                }

                if (n == 2) {
                    rv.setViewVisibility(R.id.app3, View.GONE);
                }

                if (n > 3) {
                    rv.setViewVisibility(R.id.etc, View.VISIBLE);
                }


                int[] apps=new int[]{R.id.app1, R.id.app2, R.id.app3};

                // Unlike the update summary, the bitmap is set even when the icon lookup returns
                // null.
                for(int i=0; i<3 &&i<installList.size();i++){
                    Bitmap b = AppInfoUtils.getAppIcon(context, (installList.get(i).objid));
                    rv.setImageViewBitmap(apps[i], b);
                }
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setAutoCancel(true);
            builder.setOngoing(false);
            builder.setTicker(content);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setContent(rv);

            PendingIntent pendingIntent = null;
            // With several installed apps, a tap opens UpdateActivity. With exactly one, a tap
            // hands that item's file to the package installer.
            if (n > 1) {

                Intent intent = new Intent(context, UpdateActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            } else {

                // The APK MIME type on a file: URI makes ACTION_VIEW resolve to the system
                // installer for the first item's filePath.
                Intent open = new Intent(Intent.ACTION_VIEW);
                open.setDataAndType(Uri.fromFile(new File(installList.get(0).filePath)),
                        "application/vnd.android.package-archive");
                open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
                pendingIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_ONE_SHOT);

            }

            builder.setContentIntent(pendingIntent);

            // notify
            nm.notify(69636, builder.build());
        }
    }

    /**
     * client update tip
     */
    public static void notifyClientUpdate(final Context context, ClientUpdateInfo info) {

        Logger.d(TAG, TAG + "->notifyClientUpdate()  ");

        if (context == null) {
            throw new NullPointerException("context must not be null!");
        }
        // Unlike notifyAppUpdate, a null payload throws here, because both paths below put the
        // info into the broadcast.
        if (info == null) {
            throw new NullPointerException("info must not be null!");
        }

        EventReporter.sendEvent(context, "N000D3", null);



        // API level 14 is Android 4.0. Devices at that level or above get the custom-layout
        // notification with an explicit receiver, and older ones get the plain text version.
        if (Build.VERSION.SDK_INT >= 14) {
            Logger.d(TAG, TAG + "->notifyClientUpdate() 4.0以上");
            notifyClientUpdateModern(context, info);
        } else {
            Logger.d(TAG, TAG + "->notifyClientUpdate() 4.0以xia");
            notifyClientUpdateAncient(context, info);
        }


    }


    /**
     * for SDK V<14
     */
    private static void notifyClientUpdateAncient(final Context context, ClientUpdateInfo info) {
        // Used only below API 14. It posts a title-and-text notification whose tap sends a
        // broadcast carrying the update info.
        Logger.d(TAG, TAG + "->notifyClientUpdateAncient()");


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);


        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(context.getString(R.string.new_version));
        builder.setContentText(context.getString(R.string.tap_to_install));
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setAutoCancel(true);


        // The intent names only an action and no component, so it is delivered to whatever
        // receiver is registered for that action string.
        Intent intent = new Intent("core.android.business.notification.client.update");
        intent.putExtra("extra_version_name", "notification_client_upgrade");
        Bundle b = new Bundle();
        // The ClientUpdateInfo travels as a Parcelable under the "clientupdateDialog" key for the
        // receiver to read back.
        b.putParcelable("clientupdateDialog", info);
        intent.putExtras(b);



        // With flags 0, if a matching PendingIntent already exists, Android returns that one with
        // its earlier extras rather than the new info.
        builder.setContentIntent(PendingIntent.getBroadcast(context, 0, intent, 0));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 69635 is shared with the modern path, so any earlier client-update notice is
        // replaced.
        nm.notify(69635, builder.build());

    }

    /**
     * Built on API 14 and above. It shows the custom layout and sends an explicit broadcast to
     * CoreReceiver with the info as a Parcelable extra.
     */
    private static void notifyClientUpdateModern(final Context context, ClientUpdateInfo info) {
        Logger.d(TAG, TAG + "->notifyClientUpdateModern()");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(context.getString(R.string.new_version));
        builder.setContentText(context.getString(R.string.tap_to_install));

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_clientupdate_layout);
        builder.setContent(remoteViews);
        builder.setAutoCancel(true);

        Intent intent = new Intent(context, CoreReceiver.class);
        intent.putExtra("extra_version_name", "notification_client_upgrade");
        intent.setAction("core.android.business.notification.client.update");

        Bundle b = new Bundle();
        b.putParcelable("clientupdateDialog", info);
        Logger.d(TAG, TAG + "->notifyClientUpdateModern() ClientUpdateInfo = "+info);
        intent.putExtras(b);


        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this receiver and action, so a
        // tap always delivers the info passed in this call.
        builder.setContentIntent(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(69635, builder.build());

    }


    /**
     * Posts no notification. It shows the update dialog directly and throws on a null payload.
     */
    public static void dispatchClientUpdate(Context context, ClientUpdateInfo info) {
        if (info == null) {
            throw new NullPointerException("ClientUpdateInfo is null ");
        }
        ClientUpdateDialog.showUpdateDialog(context, info);
    }




    public static void notifyLowMemory(Context context) {
        Logger.d(TAG, TAG + "->notifyLowMemory()");

        if (context == null) {
            throw new NullPointerException("context must not be null!");
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(context.getResources().getString(R.string.notification_clean));
        RemoteViews rem_view = new RemoteViews(context.getPackageName(),R.layout.low_memory);
        // The text is the used-memory percentage with a suffix, for example 73 becomes "73% RAM
        // used".
        rem_view.setTextViewText(R.id.txt_percent_memory,SystemUtils.getMemoryUsedPercent(context)+"% RAM used");
        builder.setContent(rem_view);
        builder.setAutoCancel(true);
        builder.setOngoing(false);

        Intent intent = new Intent(context.getApplicationContext(), CleanActivity.class);
        intent.putExtra("message_key", "N000D12");
        intent.putExtra("extra_enter_clean", "extra_enter_clean");

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());
        stackBuilder.addParentStack(CleanActivity.class);
        stackBuilder.addNextIntent(intent);
        // The request code 69633 matches the notification id, and FLAG_UPDATE_CURRENT refreshes
        // the extras of an existing PendingIntent.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(69633,  PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);

        // gap counts whole hours since the last posted reminder, using integer division by
        // 3,600,000 ms. A reminder 30 hours ago gives gap 30 and passes, while 23.9 hours gives 23
        // and skips.
        long last = VSPref.getLong(context, "NOTIFY_TIME");
        long now = System.currentTimeMillis();
        long limit = now - last;
        long gap = limit / 3600000L;
        // The reminder is also skipped while the cleaning screen is already in front, because the
        // user is looking at it.
        if ((!isCleanActivityOnTop(context)) && gap >= 24 ) {
            nm.notify(69633, builder.build());
            // The timestamp is stored only when a notification is actually posted, so skipped
            // checks do not push back the next reminder.
            VSPref.set(context, "NOTIFY_TIME", System.currentTimeMillis());
            EventReporter.sendEvent(context, "N000D9", null);
        }

    }

    /**
     * Returns true only when the class name of the first running task's top activity equals
     * CleanActivity's fully qualified name. A null top activity gives false.
     */
    public static boolean isCleanActivityOnTop(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first task is used. An empty list means CleanActivity is not on top.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(2);
        if (runningTaskInfo == null || runningTaskInfo.isEmpty()) {
            return false;
        }
        // Index 0 of the list is the most recently active task.
        ComponentName topActivity = runningTaskInfo.get(0).topActivity;

        if (topActivity != null) {
            String cleanActivtityName = CleanActivity.class.getName();
            String topActivityName = topActivity.getClassName();
            if (cleanActivtityName.equals(topActivityName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * notificationId -1 : notify for multi apps
     */
    public static void updateDownloadNotification(Context context, int number, String appName, String path, int notificationId) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A count of 0 cancels the shared download notification 69634 instead of posting one.
        if (number == 0) {
            nm.cancel(69634);
        } else {
            String key;
            // Title rules: one download shows its app name. Several downloads with notificationId
            // -1 show the count, for example "3 " followed by the many-apps text. Several
            // downloads with another id show appName followed by the "etc" text.
            if (number != 1) {
                if (notificationId == -1) {
                    key = number
                            + " "
                            + context.getResources().getString(
                                    R.string.noti_downloadNApps);
                } else {
                    key = appName
                            + " "
                            + context.getResources().getString(R.string.noti_etc);
                }
            } else {
                key = appName;
            }

            int state = DownloadState.getState(notificationId);
            String content = null;
            // States 1 and 2 show progress: a single download shows its step as a percentage, for
            // example step 42 gives "42%", and several downloads show the generic ongoing text.
            // States 3, 4 and 5 pick the continue, failed and finished texts, and any other state
            // falls back to the ongoing text.
            switch (state) {
                case 1:
                case 2:
                    if (number == 1) {
                        int step = DownloadState
                                .getStep(notificationId);
                        content = step + "%";
                    } else {
                        content = context.getResources().getString(R.string.noti_downloadNOngoing);
                    }
                    break;

                case 3:
                    content = context.getResources().getString(R.string.noti_continueDownload);
                    break;

                case 4:
                    content = context.getResources().getString(R.string.noti_downloadFailed);
                    break;

                case 5:
                    content = context.getResources().getString(R.string.noti_downloadFinished);
                    break;

                default:
                    content = context.getResources().getString(R.string.noti_downloadNOngoing);
                    break;
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setAutoCancel(true);
            // Ongoing is true, so the user cannot swipe the notification away. Auto-cancel still
            // removes it when it is tapped.
            builder.setOngoing(true);
            builder.setContentTitle(key);
            builder.setContentText(content);
            builder.setSmallIcon(android.R.drawable.stat_sys_download);

            PendingIntent p = null;
            // Only a single download in state 5 opens the installer for path. Every other case
            // opens DownloadActivity.
            if (number == 1 && DownloadState.getState(notificationId) == 5) {
                Intent open = new Intent(Intent.ACTION_VIEW);
                open.setDataAndType(Uri.fromFile(new File(path)),
                        "application/vnd.android.package-archive");
                open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                p = PendingIntent.getActivity(context, 0, open,
                        PendingIntent.FLAG_ONE_SHOT);
            } else {
                Intent intent = new Intent(context, DownloadActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                p = PendingIntent
                        .getActivity(context, 0,
                                intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
            }
            builder.setContentIntent(p);
            nm.notify(69634, builder.build());
        }
    }

    /**
     * Builds a persistent notification whose custom layout has four tap targets: home, search,
     * wallpapers and boost. The notification is returned to the caller, not posted.
     */
    public static Notification createFloatingWindowNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_floating_window);



        Random r = new Random(System.currentTimeMillis());
        int n = r.nextInt(100) ;


        PendingIntent p;
        //to home
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("message_key", "notification_home_value");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // p is kept because it serves two uses: the home button's click, and the
        // whole-notification tap on older platforms further down.
        p = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.home_layout, p);


        //to search
        intent = new Intent(context, SearchActivity.class);
        intent.putExtra("message_key", "N001D4");
        intent .putExtra("extra_enter_search", "extra_enter_search_value");

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every target uses request code 0. The PendingIntents stay distinct because each intent
        // names a different activity class.
        rv.setOnClickPendingIntent(R.id.search_layout, PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK));

        // to wallpapers
        intent = new Intent(context, WallpaperActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        rv.setOnClickPendingIntent(R.id.wallpaper_layout, PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK));


        // to boost
        intent = new Intent(context, CleanActivity.class);
        intent.putExtra("message_key", "N001D5");
        intent .putExtra("extra_enter_clean", "extra_enter_clean");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The boost target is built with a parent stack like the low-memory reminder, so Back from
        // the cleaning screen goes to its declared parent.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());
        stackBuilder.addParentStack(CleanActivity.class);
        stackBuilder.addNextIntent(intent);
        rv.setOnClickPendingIntent(R.id.boost_layout, stackBuilder.getPendingIntent(0, Intent.FLAG_ACTIVITY_NEW_TASK));

        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.notification_resident);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(context.getResources().getString(R.string.share_words));
        builder.setAutoCancel(false);
        builder.setOngoing(true);//can't clear

        // Custom content views with per-button clicks are attached only from Honeycomb (API 11)
        // on.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            builder.setContent(rv);
        }

        // Below Honeycomb, the custom layout is not attached, so tapping the notification just
        // opens the home screen.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) { //old sdk than 3.0
            builder.setContentIntent(p);
        }

        return builder.build();
    }


}
