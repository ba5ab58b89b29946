/*
 * Sends a named counter event to the simple-stat endpoint at once, with no batching. The three
 * public methods differ only in the count and message they pass to buildSimpleJson.
 * reportSimpleEvent and reportSimpleEventWithMsg fix the count at 1, reportSimpleCount takes it
 * from the caller, and only reportSimpleEventWithMsg supplies a msg.
 */
package core.feature.stats;

import android.content.Context;

import core.util.NetworkUtils;

import org.json.JSONObject;

/**
 * 简单统计上传
 */
public class SimpleStatReporter {

    public static void reportSimpleEvent(Context context, String event) {
        JSONObject json = buildSimpleJson(context, event, 1, null);
        StatSender.postStat(context, "http://stats.example/data/simple_stat", StatSender.toJsonString(json, false));
    }

    public static void reportSimpleCount(Context context, String event, int count) {
        JSONObject json = buildSimpleJson(context, event, count, null);
        StatSender.postStat(context, "http://stats.example/data/simple_stat", StatSender.toJsonString(json, false));
    }

    public static void reportSimpleEventWithMsg(Context context, String event, String msg) {
        JSONObject json = buildSimpleJson(context, event, 1, msg);
        StatSender.postStat(context, "http://stats.example/data/simple_stat", StatSender.toJsonString(json, false));
    }

    private static JSONObject buildSimpleJson(Context context, String event, int count, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceid", NetworkUtils.getDeviceId(context));
            json.put("os", NetworkUtils.getOsInfo());
            json.put("project", "sampleStore");
            json.put("version", NetworkUtils.getAppVersion(context));
            json.put("channel", StatConfig.platform);
            json.put("nettype", NetworkUtils.getNetType(context));
            json.put("event", event);
            json.put("count", count);
            // A null msg leaves the key out rather than sending a null value, so events without a
            // message carry no msg field.
            if (msg != null) {
                json.put("msg", msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
