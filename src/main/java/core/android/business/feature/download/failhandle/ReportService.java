/*
 * Records failed downloads on the device and later uploads them in batches, all on the
 * IntentService worker thread. reportFailure runs on the caller's thread: it copies the failing
 * request and error details into a Bundle and starts the service with the record action.
 * onHandleIntent turns that Bundle into a JSON string and stores its bytes through FailRecordDao.
 * startUpload starts the service with the upload action, which cleans up the stored records and
 * then sends them ten per offset step to the stats endpoint, wrapped with device, version and
 * channel fields. Each batch's HTTP callback is a DownloadFailReport holding that same list of
 * records.
 */
package core.android.business.feature.download.failhandle;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import core.android.business.feature.config.AppConfig;
import core.android.business.util.DeviceUtils;
import core.android.business.global.VSApplication;
import core.android.business.global.HttpManager;
import core.android.business.global.CachePolicy;
import core.android.business.global.Logger;
import core.android.business.mvp.base.MainThreadPoster;

import hugo.weaving.DebugLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportService extends IntentService {
    public static final String TAG = ReportService.class.getSimpleName();
    private final boolean inited;

    public ReportService() {
        super("ReportService");
        inited = false;
    }

    /**
     * Builds the JSON for one failure; if a put throws, the remaining keys are skipped but the
     * partial object is still returned. create_time is when the service handles the intent, and
     * nettype is read at that moment too.
     */
    private String buildReportJson(Bundle data) {
        JSONObject reportObj = new JSONObject();
        try {
            reportObj.put("nettype",
                    DeviceUtils.getNetType(getApplicationContext()));
            reportObj.put("obj_id", data.getString("obj_id"));
            reportObj.put("msg", data.getString("msg"));
            reportObj.put("app_vc", data.getInt("app_vc"));
            reportObj.put("create_time", System.currentTimeMillis());
            reportObj.put("http_request_msg",
                    httpRequestToJson(data));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reportObj.toString();
    }

    /**
     * Flattens headers into one JSON object keyed by name; when a name repeats, put keeps only the
     * last value. A null array gives null.
     */
    private static String headersToJson(Header[] headers) {
        String headersJson;
        if (headers == null) {
            headersJson = null;
        } else {
            JSONObject headersObj = new JSONObject();
            for (Header header : headers) {
                try {
                    headersObj.put(header.getName(), header.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            headersJson = headersObj.toString();
        }
        return headersJson;
    }

    /**
     * Carries only the action code; the upload itself reads everything from FailRecordDao.
     */
    public static void startUpload() {
        Context ctx = VSApplication.getAppContext();
        Intent uploadIntent = new Intent(ctx, ReportService.class);
        uploadIntent.putExtra("intent_type", ACTION_UPLOAD);
        ctx.startService(uploadIntent);
    }

    /**
     * Hands the JSON to a SendTask that MainThreadPoster posts for the main thread.
     */
    private void sendReport(String json) {
        MainThreadPoster poster = MainThreadPoster.getInstance();
        poster.post(new SendTask(this, json));

    }

    /**
     * Values of the "intent_type" extra that onHandleIntent checks to tell a record request from
     * an upload request.
     */
    private static final int ACTION_RECORD_FAIL = 101;
    private static final int ACTION_UPLOAD = 102;

    /**
     * httpRequest must not be null, since toBundle reads its URI, method, protocol and headers
     * directly.
     */
    public static void reportFailure(String objId, int appVc, String msg,
                                     HttpRequestBase httpRequest) {
        Context ctx = VSApplication.getAppContext();
        Intent uploadIntent = new Intent(ctx, ReportService.class);
        uploadIntent.putExtra("intent_type", ACTION_RECORD_FAIL);
        uploadIntent.putExtras(toBundle(objId, appVc, msg, httpRequest));
        ctx.startService(uploadIntent);
    }

    /**
     * 上报一批失败记录.
     */
    private void uploadFailures(List<FailRecord> failRecords) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("deviceid",
                    DeviceUtils.getDeviceId(getApplicationContext()));
            jObj.put("version",
                    DeviceUtils.getVersionName(getApplicationContext()));
            jObj.put("project", "AcmeAppStore");
            jObj.put("channel", AppConfig.channel);

            JSONArray jArr = new JSONArray();
            for (FailRecord failRecord : failRecords) {
                // Stored bytes came from String.getBytes() with the default charset, and new
                // String decodes with that same charset, so the JSON text round-trips.
                jArr.put(new JSONObject(new String(failRecord.data)));
            }
            jObj.put("errorlist", jArr);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap<String, String>();
        // The whole payload goes to the server as one form parameter named "data".
        param.put("data", jObj.toString());

        // The callback is handed the exact records in this batch, tying the response to them.
        DownloadFailReport report = new DownloadFailReport(this, failRecords);

        HttpManager.getInstance()
                .newRequest()
                .url("http://stat.acme.example/data/downloadfail")
                .cachePolicy(CachePolicy.NoCache).params(param).callback(report).execute();
    }

    private static Bundle toBundle(String objId, int appVc, String msg,
                                   HttpRequestBase httpRequest) {
        Bundle data = new Bundle();
        data.putString("msg", msg);
        data.putString("url", httpRequest.getURI().toString());
        data.putString("method", httpRequest.getMethod());
        data.putString("protocol", httpRequest.getProtocolVersion().toString());
        data.putString("headers", headersToJson(httpRequest.getAllHeaders()));
        data.putString("obj_id", objId);
        data.putInt("app_vc", appVc);
        return data;
    }

    /**
     * Rebuilds the nested request object from the Bundle; the headers string is parsed back into a
     * JSON object so it nests as an object, not as a quoted string.
     */
    private JSONObject httpRequestToJson(Bundle data) {
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("url", data.getString("url"));
            reqObj.put("method", data.getString("method"));
            reqObj.put("protocol", data.getString("protocol"));
            reqObj.put("headers", new JSONObject(data.getString("headers")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reqObj;
    }

    @DebugLog
    private void reportPending() {
        long counts = FailRecordDao.getInstance().count();
        Logger.log(TAG, "Counts:" + counts);
        final int PENGING_LIMIT_ONCE = 10;
        // One more pass than full batches: 25 records give 25/10+1 = 3 passes at offsets 0, 10 and
        // 20; 20 records also give 3, and the third load comes back empty.
        long times = counts / PENGING_LIMIT_ONCE + 1;
        Logger.log(TAG, "Times:" + times);
        for (int i = 0; i < times; i++) {
            // The offset moves in steps of ten, matching the divisor used to compute times.
            List<FailRecord> failRecords = FailRecordDao.getInstance().load(
                    i * PENGING_LIMIT_ONCE);
            // Ends early once an offset yields nothing, such as the extra pass when the count is
            // an exact multiple of ten.
            if (failRecords==null || failRecords.isEmpty()) {
                break;
            }
            uploadFailures(failRecords);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Initializes the poster that sendReport relies on; it runs at the start of every intent
        // before any work.
        MainThreadPoster.getInstance().init();
        Bundle data = intent.getExtras();
        if (data != null) {
            // getInt returns 0 when the key is missing, which matches neither action, so such
            // intents do nothing.
            int intentType = data.getInt("intent_type");
            if (intentType == ACTION_RECORD_FAIL) {
                String json = buildReportJson(data);
                FailRecordDao.getInstance().insert(json.getBytes());
            } else if (intentType == ACTION_UPLOAD) {
                // Cleanup runs first so that reportPending's count and offsets apply to the table
                // after it.
                FailRecordDao.getInstance().cleanUp();
                reportPending();
            }
        }
    }
}
