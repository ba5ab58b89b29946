package core.push;

import static core.service.ServicesTestSupport.app;
import static core.service.ServicesTestSupport.await;
import static core.service.ServicesTestSupport.awaitRequest;
import static core.service.ServicesTestSupport.data;
import static core.service.ServicesTestSupport.idle;
import static core.service.ServicesTestSupport.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;

import core.preference.VSPref;
import core.push.firebase.FCMIDService;
import core.push.firebase.FCMService;
import core.push.firebase.FcmTopicSubscriber;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.LinkedHashMap;
import java.util.Map;

import stubs.server.StubServer;

/** Push messages from the push service's stand-in, through PushService to the notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void clear() {
        StubServer.clearRecorded();
        network(true);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Delivers a push as the push service does and runs the PushService start it leads to. */
    private static void push(String type, String title) {
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        message.putExtra("from", "/topics/news");
        message.putExtra("type", type);
        message.putExtra("title", title);
        message.putExtra("content", "Body of " + title);
        message.putExtra("value", "com.vsdemo.notes");
        shadowOf(app()).clearStartedServices();
        Robolectric.buildService(FCMService.class, message).create().startCommand(0, 1);
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eachPushTypeIsShownAsItsNotification() throws Exception {
        Map<String, Integer> ids = new LinkedHashMap<>();
        ids.put("app", 1073741823);
        ids.put("topic", 1073741824);
        ids.put("url", 1073741825);
        ids.put("video", 1073741826);
        ids.put("eva_multi", 1073741827);
        ids.put("eva_new", 1073741828);
        for (Map.Entry<String, Integer> type : ids.entrySet()) {
            push(type.getKey(), "Push " + type.getKey());
            await(() -> notifications().getNotification(type.getValue()) != null);
            Notification shown = notifications().getNotification(type.getValue());
            assertEquals("Push " + type.getKey(), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        }
        awaitRequest("/data/simple_stat", data("event", "F5"));
    }

    @Test
    public void pushIsOnlyReportedWhenTheUserTurnedPushOff() throws Exception {
        VSPref.setUserValue(app(), false, VSPref.PUSH_NOTIFICATION);
        push("url", "Not shown");
        awaitRequest("/data/simple_stat", data("event", "F4").and(data("msg", "user does not accept push")));
        idle();
        assertNull(notifications().getNotification(1073741825));
    }

    @Test
    public void subscribesToTheTopicsTheServerLists() throws Exception {
        FcmTopicSubscriber.subscribeToTopics(app());
        await(() -> VSPref.getBoolean(app(), VSPref.IS_SUBSCRIBE_TO_TOPIC_SUCCESS_5019));
        assertEquals("push.service.example", awaitRequest("/api/notification/fcm").host());
        await(() -> logged("FirebaseMessaging", "subscribeToTopic updates"));
        assertTrue(logged("FirebaseMessaging", "subscribeToTopic all"));
    }

    @Test
    public void tokenRefreshLeavesTheTestTopic() {
        Robolectric.buildService(FCMIDService.class,
                new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT)).create().startCommand(0, 1);
        assertTrue(logged("FirebaseMessaging", "unsubscribeFromTopic test"));
    }
}
