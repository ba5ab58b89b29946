package core.receiver;

import static core.feature.download.DownloadTestSupport.fetch;
import static core.feature.download.DownloadTestSupport.waitFor;
import static core.service.ServicesTestSupport.awaitRequest;
import static core.service.ServicesTestSupport.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.feature.download.DownloadManager2;
import core.feature.download.DownloadTestSupport;
import core.feature.download.item.DownloadItem;
import core.feature.download.item.DownloadState;
import core.mvp.view.business.activity.CleanApkDialogActivity;
import core.preference.VSPref;
import core.service.APKService;
import core.service.DownloadHandleService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Job "package added/removed/replaced": AppChangeReceiver updates the download's state and
 * CleanApkDialogActivity offers to delete the apk, which APKService finds on the sd card and
 * deletes.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageChangeTest {
    private static final String APK_URL = "http://download.example/files/com.vsdemo.notes_5.apk";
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

    /** The system's package broadcast: implicit, no component named. */
    private static Intent packageBroadcast(String action, String packageName) {
        return new Intent(action, Uri.parse("package:" + packageName));
    }

    private void install(String packageName, int versionCode, String sourceDir) {
        PackageInfo installed = new PackageInfo();
        installed.packageName = packageName;
        installed.versionCode = versionCode;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = packageName;
        installed.applicationInfo.sourceDir = sourceDir;
        installed.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).installPackage(installed);
    }

    private static VSCommonItem notes() {
        VSCommonItem notes = new VSCommonItem();
        notes.objid = "com.vsdemo.notes";
        notes.title = "Notes";
        notes.version_code = 5;
        notes.download_url = APK_URL;
        return notes;
    }

    /** The item downloaded to the end through DownloadManager2. */
    private static DownloadItem downloaded(VSCommonItem item) throws Exception {
        DownloadManager2.getInstance().addItem(item);
        final DownloadItem download = DownloadManager2.getInstance().getDownload(item.objid);
        waitFor(() -> DownloadState.getState(download.downloadState) == 5);
        return download;
    }

    @Test
    public void installingADownloadedAppMarksItInstalledAndItsApkIsDeletedWhenTheUserAgrees() throws Exception {
        VSCommonItem notes = notes();
        final DownloadItem download = downloaded(notes);
        File copy = new File(Environment.getExternalStorageDirectory(), "apks/Notes.apk");
        copy.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(copy)) {
            out.write(fetch(APK_URL));
        }
        VSPref.setUserValue(app, false, "NEW_DELETE_APK");
        VSPref.set(app, "SHOW_DELAPK_DIALOG_NEXT", true);
        install(notes.objid, 5, copy.getPath());
        shadowOf(app).clearNextStartedActivities();

        app.sendBroadcast(packageBroadcast(Intent.ACTION_PACKAGE_ADDED, notes.objid));
        DownloadTestSupport.idle();

        assertEquals(6, DownloadState.getState(download.downloadState));
        assertTrue(new File(download.filePath).exists());
        awaitRequest("/data/install_success", data("obj_id", notes.objid).and(data("flag", 0)));
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(CleanApkDialogActivity.class.getName(), offer.getComponent().getClassName());
        ActivityController<CleanApkDialogActivity> dialog = Robolectric.buildActivity(CleanApkDialogActivity.class, offer).setup();
        TextView message = dialog.get().findViewById(R.id.del_message);
        assertTrue(message.getText().toString(), message.getText().toString().contains("Notes"));

        dialog.get().findViewById(R.id.del_ok).performClick();

        assertTrue(dialog.get().isFinishing());
        assertNull(DownloadManager2.getInstance().getDownload(notes.objid));
        assertFalse(new File(download.filePath).exists());
        Intent delete = shadowOf(app).getNextStartedService();
        assertEquals(APKService.class.getName(), delete.getComponent().getClassName());
        Robolectric.buildService(APKService.class, delete).create().startCommand(0, 1);
        waitFor(() -> !copy.exists());
    }

    @Test
    public void anUpgradeLeavesTheInstalledStateAndAnUninstallOffersTheDownloadAgain() throws Exception {
        VSCommonItem notes = notes();
        final DownloadItem download = downloaded(notes);
        VSPref.setUserValue(app, false, "NEW_DELETE_APK");
        install(notes.objid, 5, DownloadTestSupport.apkPath(notes));
        app.sendBroadcast(packageBroadcast(Intent.ACTION_PACKAGE_ADDED, notes.objid));
        DownloadTestSupport.idle();
        assertEquals(6, DownloadState.getState(download.downloadState));

        Intent upgrade = packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, notes.objid);
        upgrade.putExtra(Intent.EXTRA_REPLACING, true);
        app.sendBroadcast(upgrade);
        DownloadTestSupport.idle();
        assertEquals(6, DownloadState.getState(download.downloadState));

        shadowOf(app.getPackageManager()).removePackage(notes.objid);
        app.sendBroadcast(packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, notes.objid));
        DownloadTestSupport.idle();
        assertEquals(5, DownloadState.getState(download.downloadState));
        assertTrue(new File(download.filePath).exists());
    }
}
