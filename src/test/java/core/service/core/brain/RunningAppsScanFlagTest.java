package core.service.core.brain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import core.feature.runningapp.RunningAppDb;
import core.feature.runningapp.RunningAppRecord;
import core.service.core.CoreService;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The core service's running-app scan: asked for offline, it waits for the connection. */
@RunWith(RobolectricTestRunner.class)
public class RunningAppsScanFlagTest {

    private static ActivityManager.RunningAppProcessInfo process(String name) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, 1, new String[]{name});
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        return info;
    }

    private static Set<String> packages(List<RunningAppRecord> records) {
        Set<String> set = new TreeSet<>();
        for (RunningAppRecord record : records) set.add(record.packageName);
        return set;
    }

    @Test
    public void aScanAskedForOfflineRunsOnTheConnectionAndRecordsEachAppOncePerDay() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                Arrays.asList(process("org.example.chat"), process("org.example.maps")));
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
        RunningAppDb db = RunningAppDb.getInstance(app);

        Robolectric.buildService(CoreService.class).create().startCommand(0, 1);
        assertTrue(RunningAppsScanFlag.needScan);
        assertTrue(db.getByDate(today).isEmpty());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RunningAppsScanFlag.needScan);
        assertEquals(new TreeSet<>(Arrays.asList("org.example.chat", "org.example.maps")), packages(db.getByDate(today)));

        app.sendBroadcast(new Intent("core.android.business.service.core.ops.impl.runningappscanner"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, db.getByDate(today).size());
    }
}
