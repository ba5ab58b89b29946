package core.feature.install;

import static core.feature.download.DownloadTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import core.feature.download.DownloadTestSupport;
import core.feature.download.item.DownloadItem;
import core.preference.VSPref;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ApkInstaller's rules: a bundle whose entry would be written outside the sd card is refused,
 * and with "install as root" on but no root on the device the apk still goes to the system
 * installer.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallRulesTest {

    private static DownloadItem finished(String objid, String path) {
        DownloadItem item = new DownloadItem();
        item.objid = objid;
        item.item_type = 0;
        item.download_url = "http://download.example/files/" + objid + ".xapk";
        item.filePath = path;
        return item;
    }

    @Test
    public void aBundleEntryLeadingOutOfTheSdCardIsRefused() throws Exception {
        File bundle = new File(Environment.getExternalStorageDirectory(), "evil.xapk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bundle))) {
            zip.putNextEntry(new ZipEntry("../evil.apk"));
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
        }
        final List<String> calls = new ArrayList<>();
        InstallCallback2 unzip = new InstallCallback2() {
            public void onUnzipStart(long start) {
                calls.add("start");
            }

            public void onUnzipFinish(long finish, String apkPath) {
                calls.add("finish " + apkPath);
            }

            public void onUnzipError(String e) {
                calls.add("error");
            }
        };

        ApkInstaller.install(DownloadTestSupport.app(), finished("com.vsdemo.evil", bundle.getPath()), unzip, null, false);

        waitFor(() -> calls.contains("error"));
        assertEquals("finish null", calls.get(1));
        assertFalse(new File(Environment.getExternalStorageDirectory().getParentFile(), "evil.apk").exists());
        assertNull(shadowOf(DownloadTestSupport.app()).getNextStartedActivity());
    }

    @Test
    public void withRootInstallOnButNoRootTheApkGoesToTheSystemInstaller() throws Exception {
        VSPref.setUserValue(DownloadTestSupport.app(), true, "INSTALL_FOR_ROOT");
        File apk = new File(Environment.getExternalStorageDirectory(), "notes.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[]{1});
        }

        ApkInstallLauncher.installWhenReady(DownloadTestSupport.app(), finished("com.vsdemo.notes", apk.getPath()), apk.getPath(),
                VSPref.getBoolean(DownloadTestSupport.app(), "INSTALL_FOR_ROOT"), null);

        Intent installer = shadowOf(DownloadTestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("notes.apk", installer.getData().getLastPathSegment());
    }
}
