package core.mvp.view.business.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vshare.market.R;

import core.mvp.viewhelper.ActivityDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The uninstaller, opened through the app's navigation hub (jump code 206). */
@RunWith(RobolectricTestRunner.class)
public class UninstallActivityTest {

    private static PackageInfo app(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.2";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = "Label of " + packageName;
        return info;
    }

    @Test
    public void listsUserAppsAndSendsTheUninstallIntentForThePickedOne() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(host.getPackageManager()).installPackage(app("org.example.notes", 0));
        shadowOf(host.getPackageManager()).installPackage(app("org.example.system", ApplicationInfo.FLAG_SYSTEM));

        ActivityDispatcher.dispatchAction(206, host, null, null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(UninstallActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<UninstallActivity> controller = Robolectric.buildActivity(UninstallActivity.class, started).setup();
        ListView list = controller.get().findViewById(R.id.listView);
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            String title = ((TextView) view.findViewById(R.id.titleTextView)).getText().toString();
            assertFalse("system app listed", title.contains("org.example.system"));
            if (title.equals("Label of org.example.notes")) row = view;
        }
        assertNotNull("user app not listed", row);

        row.findViewById(R.id.uninstallButton).performClick();
        Intent uninstall = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:org.example.notes", uninstall.getDataString());
    }
}
