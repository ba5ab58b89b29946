/*
 * Sends one install-success event: reportInstall and reportInstallUpdate both go through
 * sendInstallReport and differ only in the flag value, 0 for an install and 1 for an update.
 * buildInstallJson combines device, channel, app version and network type with the caller's
 * values. StatSender then turns the object into a string and posts it to the install-success
 * endpoint.
 */
package core.feature.stats;

import android.content.Context;

import core.util.NetworkUtils;

import org.json.JSONObject;

/**
 * 安装上传统计
 * 用于统计安装成功率
 */
public class InstallStatReporter {

    public static void reportInstall(Context context, String apkId, String source, String editer, int version) {
        sendInstallReport(context, apkId, source, 0, editer, version);
    }

    public static void reportInstallUpdate(Context context, String apkId, String source, String editer, int version) {
        sendInstallReport(context, apkId, source, 1, editer, version);
    }

    private static void sendInstallReport(Context context, String apkId, String source, int flag, String editer, int version) {
        JSONObject json = buildInstallJson(context, apkId, source, flag, editer, version);
        StatSender.postStat(context, "http://stats.example/data/install_success", StatSender.toJsonString(json, false));
    }

    /**
     * Any failure inside put is only printed, so a partly filled object is still returned and
     * posted.
     */
    private static JSONObject buildInstallJson(Context context, String apkId, String source, int flag, String editer, int version) {
        JSONObject json = new JSONObject();
        try {
            json.put("device", StatSender.getDeviceInfo(context));
            json.put("channel", StatConfig.platform);
            json.put("project", "sampleStore");
            json.put("version", NetworkUtils.getAppVersion(context));
            json.put("obj_id", apkId);
            json.put("nettype", NetworkUtils.getNetType(context));
            json.put("source", source);
            json.put("flag", flag);
            // The editer argument is sent under the key distribute. The caller's version goes
            // under app_vc, while the key version holds this app's own version from NetworkUtils.
            json.put("distribute", editer);
            json.put("app_vc", version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
