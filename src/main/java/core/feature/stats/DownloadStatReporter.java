/*
 * Reports download stages to a stats endpoint. Each public report method fixes a status code and a
 * speed value and calls sendStatus. sendStatus maps channel and isVippai to a distribution code
 * with channelCode, builds the payload with buildStatusJson and posts its string form through
 * StatSender.postStat, which sends nothing for a null context.
 */
package core.feature.stats;

import android.content.Context;

import core.util.NetworkUtils;

import org.json.JSONObject;

public class DownloadStatReporter {
    public DownloadStatReporter() {
    }

    /**
     * "E" and "D" give StatEventStore.joinWithPipe of E, D, A and of D, A. Any other channel, null
     * included, gives "B" when isVippai is true and "A" otherwise.
     */
    public static String channelCode(String channel, boolean isVippai) {
        String ret = "";
        if ("E".equals(channel)) {
            ret = StatEventStore.joinWithPipe(new String[]{"E", "D", "A"});
        } else if ("D".equals(channel)) {
            ret = StatEventStore.joinWithPipe(new String[]{"D", "A"});
        } else if (isVippai) {
            ret = "B";
        } else if (!isVippai) {
            ret = "A";
        }

        return ret;
    }

    private static void sendStatus(Context context, String objid, int status, String msg, int speed, String packageName, String channel, boolean isVippai, int rev) {
        JSONObject json = buildStatusJson(context, objid, status, speed, msg, packageName, channelCode(channel, isVippai), rev);
        StatSender.postStat(context, "http://stats.example/data/download_status", StatSender.toJsonString(json, false));
    }

    private static JSONObject buildStatusJson(Context context, String objid, int status, int speed, String msg, String packageName, String channel, int rev) {
        JSONObject jsonObj = new JSONObject();

        // An exception from any put or helper stops filling at that point, so later fields are
        // missing from the payload, which is still returned and sent.
        try {
            jsonObj.put("device", StatSender.getDeviceInfo(context));
            jsonObj.put("channel", StatConfig.platform);
            jsonObj.put("project", "DemoStore");
            jsonObj.put("version", NetworkUtils.getVersionName(context));
            jsonObj.put("obj_id", objid);
            jsonObj.put("nettype", NetworkUtils.getNetType(context));
            jsonObj.put("status", status);
            jsonObj.put("speed", speed);
            jsonObj.put("msg", msg);
            jsonObj.put("path", packageName);
            jsonObj.put("distribute", channel);
            jsonObj.put("app_vc", rev);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObj;
    }

    public static void reportTaskCreated(Context context, String objId, String packageName, String channel, boolean isVippai, int rev) {
        // Status 1; the speed field carries -1 here, just as the finished and failed reports carry
        // -4 and -5.
        sendStatus(context, objId, 1, "", -1, packageName, channel, isVippai, rev);
    }

    public static void reportDownloadSpeed(Context context, String objId, int netSpeed, String packageName, String channel, boolean isVippai, int rev) {
        // Only this report puts a measured netSpeed in the speed field, under status 4.
        sendStatus(context, objId, 4, "", netSpeed, packageName, channel, isVippai, rev);
    }

    public static void reportDownloadFinished(Context context, String objId, String descri, String patchName, String channel, boolean isVippai, int rev) {
        // patchName fills the path field and descri fills msg; status 5 goes with speed -4, and
        // the failure report below uses status 6 with speed -5.
        sendStatus(context, objId, 5, descri, -4, patchName, channel, isVippai, rev);
    }

    public static void reportDownloadFailed(Context context, String objId, String descri, String patchName, String channel, boolean isVippai, int rev) {
        sendStatus(context, objId, 6, descri, -5, patchName, channel, isVippai, rev);
    }

}
