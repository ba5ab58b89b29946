package core.dialog;

import static ad.AdTestSupport.find;
import static core.service.ServicesTestSupport.app;
import static core.service.ServicesTestSupport.await;
import static core.service.ServicesTestSupport.awaitRequest;
import static core.service.ServicesTestSupport.idle;
import static core.service.ServicesTestSupport.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.ClientUpdateInfo;
import core.feature.download.DownloadManager2;
import core.mvp.view.business.activity.AdvertisingActivity;
import core.mvp.view.business.activity.DownloadActivity;
import core.mvp.view.business.activity.HomeActivity;
import core.preference.VSPref;
import core.viewV2.ScrollerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import stubs.server.StubServer;

/** The dialogs the home screen opens, with the calls it opens them by. */
@RunWith(RobolectricTestRunner.class)
public class HomeDialogsTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void clear() {
        StubServer.clearRecorded();
        network(true);
    }

    @Test
    public void installMustDialogFromThePopupQueuesThePickedApps() throws Exception {
        InstallMustDialog.checkAndShow(app());
        awaitRequest("/api/popup", r -> "installmust".equals(r.param("type")));
        await(() -> ShadowDialog.getLatestDialog() instanceof InstallMustDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(VSPref.getBoolean(app(), VSPref.INSTALL_MUST));
        int before = DownloadManager2.getInstance().getCount();
        dialog.findViewById(R.id.install_must_download_btn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(DownloadManager2.getInstance().getCount() > before);
    }

    @Test
    public void installMustDialogOnMobileDataWithWifiOnlyAsksBeforeDownloading() throws Exception {
        network(false);
        VSPref.setUserValue(app(), true, VSPref.ONLY_WIFI_DOWNLOAD);
        InstallMustDialog.checkAndShow(app());
        await(() -> ShadowDialog.getLatestDialog() instanceof InstallMustDialog);
        int before = DownloadManager2.getInstance().getCount();
        ShadowDialog.getLatestDialog().findViewById(R.id.install_must_download_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);
        assertEquals(before, DownloadManager2.getInstance().getCount());
    }

    @Test
    public void thePopupIsNotAskedForAgainWithinThreeDays() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        VSPref.set(app(), VSPref.INSTALL_MUST, false);
        VSPref.set(app(), VSPref.LAST_POPUP_TIME, today - 2);
        InstallMustDialog.checkAndShow(app());
        // asking for a popup stores that it was not the install-must kind
        assertTrue("no request made", VSPref.getBoolean(app(), VSPref.IS_INSTALLMUST));
        VSPref.set(app(), VSPref.LAST_POPUP_TIME, today - 3);
        InstallMustDialog.checkAndShow(app());
        assertFalse(VSPref.getBoolean(app(), VSPref.IS_INSTALLMUST));
        awaitRequest("/api/popup", r -> "popup".equals(r.param("type")));
    }

    @Test
    public void appStoreDialogSavesThePickedCountry() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AppStoreDialog dialog = new AppStoreDialog(home);
        dialog.show();
        RecyclerView countries = dialog.findViewById(R.id.recyclerview_appstore);
        countries.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        countries.layout(0, 0, 480, 800);
        countries.getChildAt(1).performClick();
        dialog.findViewById(R.id.btn_appstore_ok).performClick();
        assertEquals("in", VSPref.getString(app(), VSPref.COUNTRY));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theHomeFeedsAdsStripOpensItsDialogWhichOpensTheEventsPage() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> find(home.getWindow().getDecorView(), ScrollerView.class) != null);
        TextView ad = (TextView) find(home.getWindow().getDecorView(), ScrollerView.class).getChildAt(0);
        assertEquals("Turbo Streets: first look", ad.getText().toString());
        ad.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HomeAdsDialog);
        assertEquals("Three minutes of night racing.", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertEquals("More", ((TextView) dialog.findViewById(R.id.btn_more)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.cancel)).getDrawable());
        dialog.findViewById(R.id.btn_more).performClick();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(AdvertisingActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void clientUpdateNotificationTapShowsTheUpdateDialogWhichDownloadsTheClient() {
        ClientUpdateInfo info = new ClientUpdateInfo("{\"data\":{\"apk\":\"http://download.example/client/vshare-market-2.apk\","
                + "\"version_code\":2,\"is_latest\":false,\"upgrade_info\":\"Smaller downloads\"}}");
        Intent tap = new Intent("core.android.business.notification.client.update");
        tap.putExtra("clientupdateDialog", info);
        app().sendBroadcast(tap);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ClientUpdateDialog);
        assertEquals("Smaller downloads",
                ((TextView) dialog.findViewById(R.id.dialog_common_context)).getText().toString());
        assertEquals("Cancel", ((TextView) dialog.findViewById(R.id.dialog_common_cancel)).getText().toString());
        assertEquals("Update", ((TextView) dialog.findViewById(R.id.dialog_common_ok)).getText().toString());
        dialog.findViewById(R.id.dialog_common_ok).performClick();
        assertNotNull(DownloadManager2.getInstance().getDownload(app().getPackageName()));
        assertEquals(DownloadActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
