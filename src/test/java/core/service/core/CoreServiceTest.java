package core.service.core;

import static core.service.ServicesTestSupport.app;
import static core.service.ServicesTestSupport.await;
import static core.service.ServicesTestSupport.awaitRequest;
import static core.service.ServicesTestSupport.idle;
import static core.service.ServicesTestSupport.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import core.feature.download.failhandle.ReportService;
import core.feature.stats.StatEventStore;
import core.global.StoragePath;
import core.preference.VSPref;
import core.util.IoUtils;
import core.util.PrefsUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.server.StubServer;

/** CoreService started as the app and the boot receiver start it, its brain run by broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void clear() {
        StubServer.clearRecorded();
    }

    private static void startCoreService(String action) {
        Intent intent = new Intent(app(), CoreService.class);
        intent.setAction(action);
        Robolectric.buildService(CoreService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void connectivityBroadcastFetchesStoresAndAppliesTheRemoteConfig() throws Exception {
        network(true);
        // the app starts it when it starts
        assertEquals(CoreService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        startCoreService(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // the stand-in's config sets DELETEAPK to 1 over the default 2
        await(() -> VSPref.getInt(app(), VSPref.NEW_DELETE_APK) == 1);
        assertEquals("config.example", awaitRequest("/api/configureparams").host());
        assertTrue(IoUtils.readFile(StoragePath.getConfigFile()).contains("DELETEAPK"));
    }

    @Test
    public void configIsNotFetchedAgainWithinItsInterval() {
        network(true);
        long last = System.currentTimeMillis() - 1000;
        PrefsUtils.putLong(app(), "lastUpdateConfigTime", last);
        startCoreService(null);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals(last, PrefsUtils.getLong(app(), "lastUpdateConfigTime"));
    }

    @Test
    public void startSchedulesTheDailyStatsAlarmWhichUploadsTheEventFileOnWifi() throws Exception {
        network(true);
        startCoreService(null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertTrue(PrefsUtils.getInt(app(), "key_trigger_at_millis") > 10);

        StatEventStore.logEvent(app(), "E1", "A1", "B2");
        StatEventStore.flushEvents(app());
        app().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        awaitRequest("/data/user_action_file", r -> r.fields().get("file").contains("B2,E1,A1"));
    }

    @Test
    public void bootStartChecksForUpdatesAndNotifiesTheUpdatableApps() throws Exception {
        network(false);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.vsdemo.notes";
        installed.versionCode = 5;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(app().getPackageManager()).installPackage(installed);
        startCoreService("core.android.business.service.bootAction");
        assertEquals("api.store.example", awaitRequest("/api/appclient/upgrade").host());
        assertEquals("POST", awaitRequest("/api/upgradenew/list").method());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).getNotification(69636) != null);
        assertEquals("Apps to update: 1", String.valueOf(shadowOf(nm).getNotification(69636).tickerText));
    }

    @Test
    public void broadcastWithNetworkAsksForTheStoredFailureReports() {
        network(true);
        startCoreService(null);
        shadowOf(app()).clearStartedServices();
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(ReportService.class.getName(), started.getComponent().getClassName());
        assertEquals(102, started.getIntExtra("intent_type", 0));
    }
}
