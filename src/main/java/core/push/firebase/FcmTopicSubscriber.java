/*
 * Fetches a list of messaging topics from the push server and subscribes this install to each one.
 * subscribeToTopics issues an uncached GET. On success, parseTopicsResponse walks data.topics and
 * hands each name to subscribeTopic, which posts the Firebase call to the UI thread, and the
 * result is stored in a preference flag. Stat events mark the request start, success and failure.
 */
package core.push.firebase;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import core.feature.stats.SimpleStatReporter;
import core.global.HttpClient;
import core.mvp.base.ThreadUtils;
import core.preference.VSPref;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FCM SUBSCRIBER
 */
public class FcmTopicSubscriber {
    private static final String TAG = FcmTopicSubscriber.class.getSimpleName();

    /**
     * A null context returns before any request or stat event.
     */
    public static void subscribeToTopics(final Context c) {
        if (c == null) {
            return;
        }

        HttpClient.Callback subscribeCallback = new HttpClient.Callback() {

            @Override
            public void onSuccess(String s) {
                SimpleStatReporter.reportSimpleEvent(c, "F1");
                boolean isSubscribeSuccess = parseTopicsResponse(s);
                // The flag is true only when data.topics was found and every entry was read; each
                // later successful response overwrites it.
                VSPref.set(c, "IS_SUBSCRIBE_TO_TOPIC_SUCCESS_5019", isSubscribeSuccess);
            }

            @Override
            public void onFailure(String s) {
                // A failure reports the message and leaves the stored flag as it was.
                SimpleStatReporter.reportSimpleEventWithMsg(c, "F2", s);
            }
        };

        // do subscribe topic http request
        SimpleStatReporter.reportSimpleEvent(c, "F0");
        HttpClient.getInstance().newGetRequest()
                .url("https://push.service.example/api/notification/fcm/")
                .context(c)
                .callback(subscribeCallback)
                .cacheMode(HttpClient.CacheMode.NoCache)
                .execute();
    }

    /**
     * Both "data" and "topics" are read with getString and parsed again, so each may arrive as
     * nested JSON or as a JSON-encoded string. An empty array still returns true. Missing keys or
     * a parse error return false, even though topics before the failing entry have already been
     * queued for subscription.
     */
    private static boolean parseTopicsResponse(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            if (jo.has("data")) {
                JSONObject dataJa = new JSONObject(jo.getString("data"));
                if (dataJa.has("topics")) {
                    JSONArray topicsJa = new JSONArray(dataJa.getString("topics"));
                    for (int i = 0; i < topicsJa.length(); i++) {
                        subscribeTopic(topicsJa.getString(i));
                    }
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void subscribeTopic(final String topic) {
        // Each subscription is posted to the UI thread instead of being made on the thread that
        // runs the HTTP callback.
        ThreadUtils.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
            }
        });
    }
}
