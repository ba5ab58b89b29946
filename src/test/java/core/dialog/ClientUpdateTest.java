package core.dialog;

import static core.feature.download.DownloadTestSupport.fetch;
import static core.feature.download.DownloadTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.ClientUpdateInfo;
import core.feature.download.DownloadManager2;
import core.feature.download.DownloadTestSupport;
import core.feature.download.item.DownloadItem;
import core.feature.download.item.DownloadState;
import core.global.NotificationHelper;
import core.mvp.view.business.activity.AppGameDetailActivity;
import core.mvp.view.business.activity.DownloadActivity;
import core.mvp.view.business.activity.HomeActivity;
import core.service.CheckUpdateService;
import core.service.DownloadHandleService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job "client self-update": the upgrade answer becomes a notification whose tap reaches
 * CoreReceiver, which shows ClientUpdateDialog; it downloads the new client and then installs it.
 * CheckUpdateService asks the upgrade endpoint about one app and notifies its update.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientUpdateTest {
    private ServiceController<DownloadHandleService> service;
    private Application app;

    @Before
    public void setUp() throws Exception {
        service = DownloadTestSupport.setUpDownloads();
        app = DownloadTestSupport.app();
    }

    @After
    public void tearDown() {
        DownloadTestSupport.tearDownDownloads(service);
    }

    private ClientUpdateDialog tapNotification(ClientUpdateInfo info) throws Exception {
        NotificationHelper.notifyClientUpdate(app, info);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(69635);
        app.sendBroadcast(shadowOf(notification.contentIntent).getSavedIntent());
        DownloadTestSupport.idle();
        return (ClientUpdateDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theUpdateNotificationOpensTheDialogWhichDownloadsThenInstallsTheNewClient() throws Exception {
        ClientUpdateInfo info = new ClientUpdateInfo(new String(fetch("http://api.store.example/api/appclient/upgrade/"), "UTF-8"));

        ClientUpdateDialog offer = tapNotification(info);
        assertEquals(info.upgrade_info, ((TextView) offer.findViewById(R.id.dialog_common_context)).getText().toString());
        assertEquals(View.GONE, offer.findViewById(R.id.update_free_data).getVisibility());
        offer.findViewById(R.id.dialog_common_ok).performClick();

        Intent downloads = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), downloads.getComponent().getClassName());
        final DownloadItem download = DownloadManager2.getInstance().getDownload(app.getPackageName());
        assertEquals(info.apk, download.download_url.substring(0, info.apk.length()));
        waitFor(() -> DownloadState.getState(download.downloadState) == 5);
        waitFor(() -> shadowOf(app).getNextStartedActivity() != null);

        ClientUpdateDialog install = tapNotification(info);
        assertEquals(View.VISIBLE, install.findViewById(R.id.update_free_data).getVisibility());
        install.findViewById(R.id.dialog_common_ok).performClick();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertTrue(download.filePath.endsWith(installer.getData().getLastPathSegment()));
    }

    @Test
    public void theHomeScreensOwnCheckOffersTheNewerClient() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ClientUpdateDialog);
    }

    @Test
    public void checkUpdateServiceNotifiesTheUpdateTheEndpointFinds() throws Exception {
        Intent check = new Intent(app, CheckUpdateService.class)
                .putExtra("packageName", "com.vsdemo.notes")
                .putExtra("versionCode", "10")
                .putExtra("versionName", "1.0");
        Robolectric.buildService(CheckUpdateService.class, check).create().startCommand(0, 1);

        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notification_new_update_title, "Quick Notes"),
                shadowOf(notification).getContentTitle().toString());
        assertTrue(shadowOf(notification).getContentText().toString().endsWith(" 1.2.0"));
        Intent detail = shadowOf(notification.contentIntent).getSavedIntents()[shadowOf(notification.contentIntent).getSavedIntents().length - 1];
        assertEquals(AppGameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.vsdemo.notes", detail.getStringExtra("extra_appid"));
        assertNotNull(notification.getSmallIcon());
    }
}
