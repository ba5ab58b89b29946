/*
 * A background intent service that stores download-failure reports and later uploads them in
 * batches. enqueueFailure packs the message and the HTTP request details into type-101 extras,
 * which onHandleIntent turns into JSON and saves in FailRecordStore. requestFlush sends type 102.
 * That first purges finished records, then posts the pending ones ten per request, wrapped with
 * device, version and channel fields. The HTTP callback marks a batch finished on success or adds
 * one retry on failure.
 */
package core.feature.download.failhandle;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import core.feature.stats.StatConfig;
import core.global.HttpClient;
import core.global.Logger;
import core.global.VSApplication;
import core.mvp.base.ThreadUtils;
import core.util.NetworkUtils;

import hugo.weaving.DebugLog;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportService extends IntentService {
    public static final String tag = ReportService.class.getSimpleName();
    private final boolean enabled = false;

    public ReportService() {
        super("ReportService");
    }

    /**
     * The request must not be null. Its URI, method, protocol version and headers are read at
     * once, on the calling thread.
     */
    public static void enqueueFailure(String objId, int appVC, String msg, HttpRequestBase request) {
        Context context = VSApplication.getInstance();
        Intent intent = new Intent(context, ReportService.class);
        intent.putExtra("intent_type", 101);
        intent.putExtras(buildBundle(objId, appVC, msg, request));
        context.startService(intent);
    }

    public static void requestFlush() {
        Context context = VSApplication.getInstance();
        Intent intent = new Intent(context, ReportService.class);
        intent.putExtra("intent_type", 102);
        context.startService(intent);
    }

    /**
     * Headers are flattened here into a JSON string, which buildRequestJson parses back into an
     * object.
     */
    private static Bundle buildBundle(String objId, int appVC, String msg, HttpRequestBase req) {
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        bundle.putString("url", req.getURI().toString());
        bundle.putString("method", req.getMethod());
        bundle.putString("protocol", req.getProtocolVersion().toString());
        bundle.putString("headers", headersToJson(req.getAllHeaders()));
        bundle.putString("obj_id", objId);
        bundle.putInt("app_vc", appVC);
        return bundle;
    }

    /**
     * Returns null for a null array. A repeated header name keeps only its last value, so two
     * Set-Cookie headers give one key.
     */
    private static String headersToJson(Header[] headers) {
        if (headers == null) return null;
        JSONObject jsonObject = new JSONObject();
        for (Header header : headers) {
            try {
                jsonObject.put(header.getName(), header.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ThreadUtils.getInstance().isMainThread();

        // Extras carry intent_type and, for type 101, the failure fields. Any other type, or
        // missing extras, is ignored.
        Bundle data = intent.getExtras();
        if (data != null) {
            int intentType = data.getInt("intent_type");
            if (intentType == 101) {
                String json = buildReportJson(data);
                FailRecordStore failRecordStore = FailRecordStore.getInstance();
                // The bytes use the platform default charset, and reportStoredFailures decodes
                // with the same default, so the text comes back unchanged.
                failRecordStore.saveRecord(json.getBytes());
            } else if (intentType == 102) {
                FailRecordStore failRecordStore = FailRecordStore.getInstance();
                // Finished records are purged before counting, so they do not take up page slots.
                failRecordStore.deleteExhausted();
                reportStoredFailures();
            }
        }
    }

    @DebugLog
    private void reportStoredFailures() {
        FailRecordStore failRecordStore = FailRecordStore.getInstance();
        long count = failRecordStore.countRetryable();
        Logger.d(tag, "Counts:" + count);
        // records are uploaded in pages of 10
        long times = count / 10 + 1;
        Logger.d(tag, "Times:" + times);
        for (int i = 0; i < times; i++) {
            List<FailRecord> records = failRecordStore.loadRecords(i * 10);
            if (records == null || records.isEmpty())  break;
            uploadFailures(records);
        }
    }

    private void uploadFailures(final List<FailRecord> records) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceid", NetworkUtils.getDeviceId(getApplicationContext()));
            jsonObject.put("version", NetworkUtils.getAppVersion(getApplicationContext()));
            jsonObject.put("project", "AppStore");
            jsonObject.put("channel", StatConfig.platform);

            JSONArray jsonArray = new JSONArray();
            for (FailRecord record : records) {
                // Each record is parsed back into an object, so errorlist holds nested JSON rather
                // than escaped strings. A record that fails to parse stops the loop before
                // errorlist is added, but the request is still sent.
                jsonArray.put(new JSONObject(new String(record.json)));
            }
            jsonObject.put("errorlist", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> elements = new HashMap<>();
        // The whole payload is sent as one form field named data.
        elements.put("data", jsonObject.toString());

        final String url = "http://stat.appstore.example/data/downloadfail";
        HttpClient.getInstance()
                .newPostRequest()
                .url(url)
                .cacheMode(HttpClient.CacheMode.NoCache)
                .params(elements)
                .callback(new HttpClient.Callback() {
                    @Override
                    public void onSuccess(String content) {
                        Logger.d(ReportService.tag, "dopost success content:" + content);
                        // On success the batch is set to the retry limit, so the next flush
                        // deletes it.
                        FailRecordStore.getInstance().markExhausted(records);
                    }

                    @Override
                    public void onFailure(String exceptionMsg) {
                        Logger.d(ReportService.tag, "dopost fail msg:" + exceptionMsg);
                        // On failure each record in the batch has one more attempt counted.
                        FailRecordStore.getInstance().incrementRetryCount(records);
                    }
                })
                .execute();
    }

    /**
     * create_time is taken when the service handles the report, not when enqueueFailure was
     * called.
     */
    private String buildReportJson(Bundle data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nettype", NetworkUtils.getNetType(getApplicationContext()));
            jsonObject.put("obj_id", data.getString("obj_id"));
            jsonObject.put("msg", data.getString("msg"));
            jsonObject.put("app_vc", data.getInt("app_vc"));
            jsonObject.put("create_time", System.currentTimeMillis());
            jsonObject.put("http_request_msg", buildRequestJson(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private JSONObject buildRequestJson(Bundle data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", data.getString("url"));
            jsonObject.put("method", data.getString("method"));
            jsonObject.put("protocol", data.getString("protocol"));
            // Parses the headersToJson string back into a nested object, so the headers appear as
            // fields rather than as quoted text.
            jsonObject.put("headers", new JSONObject(data.getString("headers")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
