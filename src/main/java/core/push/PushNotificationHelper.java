/*
 * Builds and posts the app's push notifications, with one public method for each kind of content:
 * app/game, topic, web page, event video, event evaluation and its H5 variant. Each method returns
 * early on a null context (or null item) and fills a NotificationCompat builder with a title and
 * text. It then attaches a PendingIntent that opens the matching screen on top of that screen's
 * declared parent stack, posts the notification under a fixed id of its own and calls
 * trackNotificationShown. Because each kind keeps one id, a new push of one kind replaces the
 * earlier one of that kind and leaves other kinds on screen. All state is local, so nothing is
 * kept between calls.
 */
package core.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.RemoteViews;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.feature.stats.EventReporter;
import core.feature.stats.SimpleStatReporter;
import core.mvp.view.business.activity.AppGameDetailActivity;
import core.mvp.view.business.activity.EventEvaluateDetailActivity;
import core.mvp.view.business.activity.EventEvaluateH5Activity;
import core.mvp.view.business.activity.EventVideoDetailActivity;
import core.mvp.view.business.activity.TopicActivity;
import core.mvp.view.business.activity.WebViewActivity;

public class PushNotificationHelper {
    private static final String TAG = PushNotificationHelper.class.getSimpleName();

    /**
     * Shows an app/game push. notificationBitmap chooses between a plain notification and a
     * big-picture one with View and Download buttons, while largeIconBitmap only sets the side
     * icon; either may be null.
     */
    public static void showAppGameNotification(Context context, VSCommonItem appGameItem, final Bitmap notificationBitmap, final Bitmap largeIconBitmap) {
        if (context == null || appGameItem == null) {
            return;
        }

        // build notification builder
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(appGameItem.title);
        builder.setContentText(appGameItem.description);
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        // A null large icon leaves the default layout with no side image.
        if (largeIconBitmap != null) {
            builder.setLargeIcon(largeIconBitmap);
        }

        // View
        final Intent viewIntent = AppGameDetailActivity.buildIntent(context, AppGameDetailActivity.buildArgs(appGameItem, null));
        // Tags the launch with a message key; the topic and web kinds use this same value, while
        // each event kind uses its own.
        viewIntent.putExtra("message_key", "N000D2");
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent and
        // replaces it, so the extras of this item are delivered rather than those of an older
        // push.
        final PendingIntent viewPendingIntent = PendingIntent.getActivity(context, 0, viewIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        final NotificationCompat.Action viewAction = new NotificationCompat.Action(R.drawable.noti_eye, context.getString(R.string.notification_view), viewPendingIntent);

        // download
        final int DOWNLOAD_REQUEST_CODE = 11;
        // Gets a fresh Bundle here (the view intent passed null), which then carries the
        // extra_directly_download flag that the view intent lacks.
        final Bundle downloadArgs = AppGameDetailActivity.buildArgs(appGameItem, new Bundle());
        downloadArgs.putBoolean("extra_directly_download", true);
        final Intent downloadIntent = AppGameDetailActivity.buildIntent(context, downloadArgs);
        // Unlike the view action, the download launch goes through a back stack built from
        // AppGameDetailActivity's declared parents, so Back leads to the parent screen instead of
        // leaving the app.
        final TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addParentStack(AppGameDetailActivity.class);
        taskStackBuilder.addNextIntent(downloadIntent);
        final PendingIntent downloadPendingIntent = taskStackBuilder.getPendingIntent(DOWNLOAD_REQUEST_CODE, PendingIntent.FLAG_CANCEL_CURRENT);
        final NotificationCompat.Action downloadAction = new NotificationCompat.Action(R.drawable.noti_download, context.getString(R.string.download_status_download), downloadPendingIntent);

        // show big picture
        if (notificationBitmap != null) {
            final NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.setBigContentTitle(appGameItem.title);
            style.setSummaryText(appGameItem.description);
            style.bigPicture(notificationBitmap);
            builder.setStyle(style);
            builder.addAction(viewAction);
            builder.addAction(downloadAction);
        }

        // extra
        builder.setContentIntent(viewPendingIntent);

        // notify
        manager.notify(1073741823, builder.build());

        trackNotificationShown(context);
    }

    /**
     * Shows a topic push. Unlike the app/game path, it builds the Notification first and then
     * writes its layout fields directly, so a big picture swaps the standard collapsed layout for
     * a custom one.
     */
    public static void showTopicNotification(Context context, VSCommonItem item, Bitmap bigPictureBitmap, Bitmap largeIconBitmap) {
        if (context == null || item == null) {
            return;
        }

        // build notification builder
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(item.title);
        builder.setContentText(item.description);
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        if (largeIconBitmap != null) {
            builder.setLargeIcon(largeIconBitmap);
        }

        // build() has to come before the direct writes below: contentView, bigContentView,
        // priority and contentIntent are set on the built Notification without going back through
        // the builder.
        final Notification notification = builder.build();

        // show big picture
        if (bigPictureBitmap != null) {
            final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_topic_layout);
            remoteViews.setImageViewBitmap(R.id.notify_topic_img, bigPictureBitmap);
            // Only the image view of this layout is filled; the title and text set on the builder
            // are not copied into it.
            notification.contentView = remoteViews;

            // bigContentView and priority exist only from Jelly Bean on, so older releases get
            // just the collapsed custom view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                final RemoteViews bigRemoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_topic_push);
                bigRemoteViews.setImageViewBitmap(R.id.notify_topic_big_picture, bigPictureBitmap);
                notification.bigContentView = bigRemoteViews;
                // 2 is the platform's highest notification priority value.
                notification.priority = 2;
            }
        }

        // extra
        final Intent intent = TopicActivity.createIntent(context, TopicActivity.createArguments(item));
        intent.putExtra("message_key", "N000D2");
        final TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addParentStack(TopicActivity.class);
        taskStackBuilder.addNextIntent(intent);
        // Set after the picture branch, so the custom form and the standard form open the same
        // topic screen through its parent stack.
        final PendingIntent contentIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.contentIntent = contentIntent;

        // notify
        manager.notify(1073741824, notification);

        trackNotificationShown(context);
    }

    /**
     * Shows a text-only push that opens the in-app web screen for the given adweb id. No item or
     * bitmap is involved, and only the context is null-checked.
     */
    public static void showWebNotification(Context context, String title, String message, String adwebID) {
        if (context == null) {
            return;
        }

        // build notification builder
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setAutoCancel(true);

        // extra
        final Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("extra_adweb_id", adwebID);
        // The same source value "A8" is also passed by the three event kinds.
        intent.putExtra("extra_vsfullfrom", "A8");
        intent.putExtra("message_key", "N000D2");
        final TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addParentStack(WebViewActivity.class);
        taskStackBuilder.addNextIntent(intent);
        final PendingIntent contentIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentIntent);

        // notify
        manager.notify(1073741825, builder.build());

        trackNotificationShown(context);
    }

    /**
     * Shows an event-video push with a custom layout. The title, subtitle and optional picture are
     * written into notification_video, which setContent makes the notification's view.
     */
    public static void showEventVideoNotification(Context context, VSCommonItem item, Bitmap bitmap) {
        if (context == null || item == null) {
            return;
        }

        // build notification builder
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The timestamp is set explicitly here and in the two evaluation kinds, but not in the
        // app/game, topic or web kinds.
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(item.title);
        builder.setContentText(item.description);
        builder.setAutoCancel(true);
        builder.setOngoing(false);


        // customize notification layout
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_video);
        remoteViews.setTextViewText(R.id.title, item.title);
        remoteViews.setTextViewText(R.id.subTitle, item.description);
        // A null bitmap leaves whatever the layout's appIcon view already shows.
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.appIcon, bitmap);
        }
        builder.setContent(remoteViews);

        // extra
        final Intent intent = EventVideoDetailActivity.buildIntent(context, EventVideoDetailActivity.buildArguments(item));
        // Forwards the item's jump value as a separate extra on top of the arguments built from
        // the same item.
        intent.putExtra("extra_jump_css_value", item.jump_css_value);
        intent.putExtra("extra_vsfullfrom", "A8");
        intent.putExtra("message_key", "PVTD01");
        final TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addParentStack(EventVideoDetailActivity.class);
        taskStackBuilder.addNextIntent(intent);
        final PendingIntent contentIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentIntent);

        // notify
        manager.notify(1073741826, builder.build());

        trackNotificationShown(context);
    }

    /**
     * Follows the same layout and flow as the video kind, but hides the video marker and opens
     * EventEvaluateDetailActivity.
     */
    public static void showEventEvaluateNotification(Context context, VSCommonItem item, Bitmap bitmap) {
        if (context == null || item == null) {
            return;
        }

        // build notification builder
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(item.title);
        builder.setContentText(item.description);
        builder.setAutoCancel(true);
        builder.setOngoing(false);

        // customize notification layout
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_video);
        remoteViews.setTextViewText(R.id.title, item.title);
        remoteViews.setTextViewText(R.id.subTitle, item.description);
        // GONE rather than INVISIBLE, so the hidden icon takes no space in the shared
        // notification_video layout.
        remoteViews.setViewVisibility(R.id.videoIcon, View.GONE);
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.appIcon, bitmap);
        }
        builder.setContent(remoteViews);

        // extra
        final Intent intent = EventEvaluateDetailActivity.createIntent(context, EventEvaluateDetailActivity.toBundle(item));
        intent.putExtra("extra_jump_css_value", item.jump_css_value);
        intent.putExtra("extra_vsfullfrom", "A8");
        intent.putExtra("message_key", "PCTD01");
        final TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addParentStack(EventEvaluateDetailActivity.class);
        taskStackBuilder.addNextIntent(intent);
        final PendingIntent contentIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentIntent);

        // notify
        manager.notify(1073741827, builder.build());

        trackNotificationShown(context);
    }

    /**
     * Same as the evaluation kind, except that it opens EventEvaluateH5Activity under its own
     * message key and notification id.
     */
    public static void showEventEvaluateH5Notification(Context context, VSCommonItem item, Bitmap bitmap) {
        if (context == null || item == null) {
            return;
        }

        // build notification builder
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(item.title);
        builder.setContentText(item.description);
        builder.setAutoCancel(true);
        builder.setOngoing(false);

        // customize notification layout
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_video);
        remoteViews.setTextViewText(R.id.title, item.title);
        remoteViews.setTextViewText(R.id.subTitle, item.description);
        remoteViews.setViewVisibility(R.id.videoIcon, View.GONE);
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.appIcon, bitmap);
        }
        builder.setContent(remoteViews);

        // extra
        final Intent intent = EventEvaluateH5Activity.buildIntent(context, EventEvaluateH5Activity.buildArguments(item));
        intent.putExtra("extra_jump_css_value", item.jump_css_value);
        intent.putExtra("extra_vsfullfrom", "A8");
        intent.putExtra("message_key", "PPTD01");
        final TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addParentStack(EventEvaluateH5Activity.class);
        taskStackBuilder.addNextIntent(intent);
        final PendingIntent contentIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentIntent);

        // notify
        manager.notify(1073741828, builder.build());

        trackNotificationShown(context);
    }

    /**
     * Runs after every notify call in this class. It reports the display through both stat
     * channels with the same codes whatever the notification kind.
     */
    private static void trackNotificationShown(Context c) {
        EventReporter.sendEvent(c, "N000D1", null);
        SimpleStatReporter.reportSimpleEvent(c, "F5");
    }
}
