package core.feature.stats;

import static core.service.ServicesTestSupport.app;
import static core.service.ServicesTestSupport.await;
import static core.service.ServicesTestSupport.awaitRequest;
import static core.service.ServicesTestSupport.data;
import static core.service.ServicesTestSupport.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import stubs.server.StubServer;

/** The stats reporters, and what reaches the stand-in stats host and the analytics agent. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void clear() {
        StubServer.clearRecorded();
        network(true);
    }

    private static boolean agentLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsAgent")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eventsAreLoggedToTheirFileWhichIsUploadedAndThenDeleted() throws Exception {
        StatEventStore.logEvent(app(), "E5", "A4", "C5");
        StatEventStore.flushEvents(app());
        File dir = new File(app().getFilesDir(), "VSStatisticData");
        String[] lines = core.util.IoUtils.readFile(dir.listFiles()[0].getPath()).split("\n");
        assertTrue(lines[0], new JSONObject(lines[0]).has("device"));
        assertTrue(lines[1], lines[1].endsWith(",C5,E5,A4"));

        StatEventStore.uploadPending(app());
        StubServer.Recorded upload = awaitRequest("/data/user_action_file",
                r -> r.fields().get("file").contains(",C5,E5,A4"));
        assertTrue(upload.contentType().startsWith("multipart/"));
        await(() -> agentLogged("V_A_F_S"));
        for (File f : dir.listFiles()) {
            assertTrue("uploaded file deleted: " + f, f.getName().startsWith("writing"));
        }
    }

    @Test
    public void installAndDownloadReportsPostTheirJson() throws Exception {
        InstallStatReporter.reportInstallUpdate(app(), "com.vsdemo.notes", "list", "E", 12);
        awaitRequest("/data/install_success", data("obj_id", "com.vsdemo.notes").and(data("flag", 1)));

        DownloadStatReporter.reportTaskCreated(app(), "com.vsdemo.mail", "com.vsdemo.mail", "E", false, 88);
        awaitRequest("/data/download_status", data("obj_id", "com.vsdemo.mail").and(data("status", 1))
                .and(data("distribute", "E|D|A")));
    }

    @Test
    public void exceptionsAndSimpleEventsPostTheirFields() throws Exception {
        ExceptionReporter.reportException(app(), "http://api.store.example/x", "timeout", "IOException");
        StubServer.Recorded exception = awaitRequest("/data/new_exception", r -> "timeout".equals(r.param("errormsg")));
        assertTrue(new JSONObject(exception.param("device")).has("model"));

        SimpleStatReporter.reportSimpleCount(app(), "F5", 3);
        awaitRequest("/data/simple_stat", data("event", "F5").and(data("count", 3)));
    }

    @Test
    public void analyticsEventsCarryTheirParameterAndUnknownScreensSendNothing() {
        EventReporter.sendEvent(app(), "N000D4", "com.vsdemo.notes");
        assertTrue(agentLogged("N000D4 {appid=com.vsdemo.notes}"));
        int before = ShadowLog.getLogsForTag("AnalyticsAgent").size();
        EventReporter.reportActivityCode(app(), 1);
        assertEquals(before, ShadowLog.getLogsForTag("AnalyticsAgent").size());
    }

    @Test
    public void onlyAnErrorOfZeroCountsAsSent() {
        assertTrue(StatSender.parseSuccess("t", "{\"error\":\"0\"}"));
        assertFalse(StatSender.parseSuccess("t", "{\"error\":\"1\"}"));
        assertFalse(StatSender.parseSuccess("t", "not json"));
    }
}
