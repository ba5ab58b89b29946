package core.receiver;

import static core.service.ServicesTestSupport.app;
import static core.service.ServicesTestSupport.await;
import static core.service.ServicesTestSupport.awaitRequest;
import static core.service.ServicesTestSupport.idle;
import static core.service.ServicesTestSupport.network;
import static core.service.ServicesTestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import core.feature.stats.StatEventStore;
import core.service.core.CoreService;
import core.service.core.brain.RunningAppsScanFlag;
import core.util.PrefsUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** The manifest's receivers, reached by the broadcasts they are registered for. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void clear() {
        StubServer.clearRecorded();
    }

    @Test
    public void bootStartsTheCoreServiceWithTheBootActionAndUploadsPendingStats() throws Exception {
        network(true);
        StatEventStore.logEvent(app(), "E2", "A3", "B6");
        StatEventStore.flushEvents(app());
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        List<String> actions = new ArrayList<>();
        for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null; ) {
            if (CoreService.class.getName().equals(started.getComponent().getClassName())) {
                actions.add(started.getAction());
            }
        }
        assertTrue(actions.toString(), actions.contains("core.android.business.service.bootAction"));
        awaitRequest("/data/user_action_file", r -> r.fields().get("file").contains("B6,E2,A3"));
    }

    @Test
    public void connectivityReportsThePendingUserActiveStateAndClearsItOnceConfirmed() throws Exception {
        network(false);
        PrefsUtils.putBoolean(app(), "home_key_isactive", true);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // one report each for the home screen (1) and the floating window (2)
        await(() -> received("/data/user_active").size() == 2);
        int sources = 0;
        for (StubServer.Recorded sent : received("/data/user_active")) {
            sources += new JSONObject(sent.param("data")).getInt("source");
        }
        assertEquals(3, sources);
        await(() -> !PrefsUtils.getBoolean(app(), "home_key_isactive"));
    }

    @Test
    public void connectivityResendsAScanAskedForWhileOffline() {
        network(null);
        RunningAppsScanFlag.needScan = true;
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue("nothing is sent without a network", RunningAppsScanFlag.needScan);

        network(true);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(RunningAppsScanFlag.needScan);
        boolean scanSent = false;
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            scanSent |= "core.android.business.service.core.ops.impl.runningappscanner".equals(sent.getAction());
        }
        assertTrue(scanSent);
        assertTrue(received("/data/user_active").isEmpty());
    }
}
