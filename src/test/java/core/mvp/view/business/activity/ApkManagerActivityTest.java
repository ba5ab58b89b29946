package core.mvp.view.business.activity;

import static core.feature.download.DownloadTestSupport.fetch;
import static core.feature.download.DownloadTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vshare.market.R;

import core.feature.download.DownloadTestSupport;
import core.viewV2.ApkManagerItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job "APK manager": ApkManagerActivity scans the sd card for apk files, lists them as not
 * installed or installed in ApkManagerItem rows, hands a not-installed one to the installer and
 * deletes the checked ones.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkManagerActivityTest {
    private File notInstalled;
    private File installed;

    @Before
    public void setUp() throws Exception {
        DownloadTestSupport.startServer();
        notInstalled = apk("Download/calendar.apk", "com.vsdemo.calendar", 31);
        installed = apk("backup/apps/mail.apk", "com.vsdemo.mail", 88);
        PackageInfo mail = new PackageInfo();
        mail.packageName = "com.vsdemo.mail";
        mail.versionCode = 88;
        mail.applicationInfo = new ApplicationInfo();
        mail.applicationInfo.packageName = "com.vsdemo.mail";
        shadowOf(DownloadTestSupport.app().getPackageManager()).installPackage(mail);
    }

    private static File apk(String path, String packageName, int versionCode) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(fetch("http://download.example/files/" + packageName + "_" + versionCode + ".apk"));
        }
        return file;
    }

    private static List<ApkManagerItem> rows(RecyclerView list) {
        DownloadTestSupport.idle();
        List<ApkManagerItem> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof ApkManagerItem) {
                rows.add((ApkManagerItem) list.getChildAt(i));
            }
        }
        return rows;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.titleTextView)).getText().toString();
    }

    @Test
    public void listsTheSdCardsApksInstallsOneAndDeletesTheCheckedOne() throws Exception {
        ActivityController<ApkManagerActivity> screen = Robolectric.buildActivity(ApkManagerActivity.class).setup();
        try {
            final RecyclerView list = screen.get().findViewById(R.id.recyclerView);
            final TextView clean = screen.get().findViewById(R.id.cleanTextView);
            final String idle = screen.get().getString(R.string.apk_clean_empty_button);
            waitFor(() -> rows(list).size() == 2 && idle.equals(clean.getText().toString()));

            List<ApkManagerItem> rows = rows(list);
            assertEquals("com.vsdemo.calendar", title(rows.get(0)));
            assertEquals("com.vsdemo.mail", title(rows.get(1)));
            TextView firstSection = (TextView) list.getChildAt(0);
            assertEquals(screen.get().getString(R.string.apkmanager_notinstalled), firstSection.getText().toString());

            rows.get(0).findViewById(R.id.installImageView).performClick();
            Intent installer = shadowOf(DownloadTestSupport.app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, installer.getAction());
            assertEquals("calendar.apk", installer.getData().getLastPathSegment());

            ((CheckBox) rows.get(1).findViewById(R.id.selectedCheckBox)).setChecked(true);
            assertFalse(idle.equals(clean.getText().toString()));
            screen.get().findViewById(R.id.cleanContainer).performClick();

            waitFor(() -> !installed.exists());
            assertTrue(notInstalled.exists());
            List<ApkManagerItem> left = rows(list);
            assertEquals(1, left.size());
            assertEquals("com.vsdemo.calendar", title(left.get(0)));
        } finally {
            screen.pause().stop().destroy();
        }
    }
}
