/*
 * Sends one exception report per call as form parameters to a stats endpoint. reportException
 * delegates to sendException, which posts the map from buildExceptionParams through HttpClient
 * with caching off and no callback. Device details are rebuilt on every call here instead of being
 * taken from StatSender's cache.
 */
package core.feature.stats;

import android.content.Context;

import core.global.HttpClient;
import core.util.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ExceptionReporter {
    public ExceptionReporter(){
    }

    public static void reportException(Context context, String addr, String erroMsg, String errorClass){
        sendException(context, addr, erroMsg, errorClass);
    }

    private static void sendException(Context context, String addr, String erroMsg, String errorClass){
        HttpClient
                .getInstance()
                .newPostRequest()
                .setUrl("http://stats.example/data/new_exception/")
                .setContext(context)
                .setParams(buildExceptionParams(context, addr, erroMsg, errorClass))
                .setCacheMode(HttpClient.CacheMode.NoCache)
                .send();
    }

    private static JSONObject buildDeviceInfo(Context context){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("os", NetworkUtils.getOsVersion());
            jsonObj.put("model", NetworkUtils.getModel());
            jsonObj.put("resolution", NetworkUtils.getResolution(context));
            jsonObj.put("deviceid", NetworkUtils.getDeviceId(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    private static HashMap<String, String> buildExceptionParams(Context context, String addr, String erroMsg, String errorClass){
        HashMap<String, String> params = new HashMap<String, String>();
        // An exception from a NetworkUtils call leaves the map partly filled, and that map is
        // still posted.
        try {
            // The device object is flattened to its JSON text, so the server receives it as a
            // string parameter.
            params.put("device", String.valueOf(buildDeviceInfo(context)));
            params.put("channel", StatConfig.platform);
            params.put("project", "DemoStore");
            params.put("version", NetworkUtils.getVersionName(context));
            // create_time is in milliseconds since the epoch.
            params.put("create_time", String.valueOf(System.currentTimeMillis()));
            params.put("nettype", NetworkUtils.getNetType(context));
            params.put("addr",	addr);
            params.put("errormsg", erroMsg);
            params.put("errorclass", errorClass);
        } catch (Exception e) {
        }

        return params;
    }

}
