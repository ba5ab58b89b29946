/*
 * Checks one installed app for a newer version and, if the server returns one, posts a
 * notification that opens the app's detail screen. The worker thread builds the request from the
 * intent extras and starts an asynchronous POST. It then blocks on lock until either callback sets
 * the done flag, so onHandleIntent returns only after the response is handled. The first entry of
 * the response's data.data array supplies the name, new version and appid used in the
 * notification.
 */
package core.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.vshare.market.R;

import core.global.HttpClient;
import core.mvp.view.business.activity.AppGameDetailActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateService extends IntentService {

    private final Object lock = new Object();

    public CheckUpdateService() {
        super("CheckUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        checkUpdate(intent);
    }

    private void checkUpdate(Intent intent) {
        if(intent == null) {
            return ;
        }

        String pkg = intent.getStringExtra("packageName");
        String versionCode = intent.getStringExtra("versionCode");
        String versionName = intent.getStringExtra("versionName");
        // Both packageName and versionCode are required; versionName is optional and used only in
        // the notification text.
        if(pkg != null && versionCode != null) {
            //请求后等待结果返回
            HashMap<String, String> params = new HashMap<>();
            // versionCode is inserted without quotes, so it must be numeric text for the JSON to
            // be valid. For example, pkg com.a and versionCode 12 give
            // [{"appid":"com.a","version_code":12}].
            String app = String.format("[{\"appid\":\"%s\",\"version_code\":%s}]", pkg, versionCode);
            params.put("apps_info", app);
            // A one-element array lets the anonymous callback change the flag; it is only read or
            // written while holding lock.
            final boolean[] done = {false};

            // Both callbacks must set done and notify, or the worker thread would wait forever. A
            // success that parses to no update still releases the wait.
            HttpClient.Callback callback = new HttpClient.Callback() {
                @Override
                public void onSuccess(String result) {
                    UpdateInfo info = parseUpdateInfo(result);
                    if(info != null) {
                        info.currentVersionName = versionName;
                        showUpdateNotification(info);
                    }

                    synchronized (lock) {
                        done[0] = true;
                        lock.notify();
                    }
                }

                @Override
                public void onFailure(String error) {
                    synchronized (lock) {
                        done[0] = true;
                        lock.notify();
                    }
                }
            };

            HttpClient.getInstance()
                    .newPostRequest()
                    .url("https://api.example/api/upgrade/list")
                    .params(params)
                    .cacheMode(HttpClient.CacheMode.NoCache)
                    .callback(callback)
                    .execute();

            synchronized (lock) {
                try {
                    // The done flag covers a callback that notified before this wait began.
                    while (!done[0]) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early, restores the thread's interrupt flag and
                    // returns without the response; the callback may still post its notification
                    // later.
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * 更新信息
     */
    private static class UpdateInfo {
        /**
         * Filled from the first response entry: appId from appid, appName from name and
         * versionName from version_name. currentVersionName comes from the intent, not from the
         * server.
         */
        public String appId;
        public String appName;
        public String currentVersionName;
        public String versionName;
    }

    /**
     * 解析返回结果
     */
    private UpdateInfo parseUpdateInfo(String result) {
        // Expects {"data":{"data":[{...}]}} and reads only element 0; missing keys leave fields
        // null. A missing data level, an empty array or malformed JSON gives null, so no
        // notification is shown.
        if(result == null) {
            return null;
        }

        UpdateInfo info = null;
        try {
            JSONObject resp = new JSONObject(result);
            if(resp.has("data")) {
                JSONObject data = resp.getJSONObject("data");
                if(data.has("data")) {
                    JSONArray array = data.getJSONArray("data");
                    if(array != null && array.length() > 0) {
                        JSONObject items = array.getJSONObject(0);
                        if(items != null) {
                            UpdateInfo item = new UpdateInfo();
                            if(items.has("name")) {
                                item.appName = items.getString("name");
                            }

                            if(items.has("version_name")) {
                                item.versionName = items.getString("version_name");
                            }

                            if(items.has("appid")) {
                                item.appId = items.getString("appid");
                            }
                            info = item;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * 显示更新通知
     */
    private void showUpdateNotification(UpdateInfo info) {
        if(info == null) {
            return;
        }

        // The title fills appName into the resource string's format. The text reads the current
        // version, then the subtitle string, then the new version.
        String contentTitle = String.format(getResources().getString(R.string.notification_new_update_title), info.appName);
        String contentText = info.currentVersionName + " " + getResources().getString(R.string.notification_new_update_subtitle) + " " + info.versionName;

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setAutoCancel(true);

        //创建 Pending Intents
        Intent resultIntent = new Intent(getApplicationContext(), AppGameDetailActivity.class);
        resultIntent.putExtra("extra_appid", info.appId);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        // Adding the parent stack means that leaving the detail screen opened from the
        // notification goes back through its declared parent activities.
        stackBuilder.addParentStack(AppGameDetailActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // The request code matches the notification id so each notification keeps its own
        // PendingIntent and appid.
        int notifyId = ((int) (Math.random() * 65535));
        // Math.random() times 65535, truncated, gives an id from 0 to 65534. Because the same
        // value is both the request code and the notify id, a repeated id replaces the earlier
        // notification and, with FLAG_UPDATE_CURRENT, its intent extras.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notifyId,PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        // 发出 notification
        Notification notify = builder.build();
        notificationManager.notify(notifyId, notify);
    }
}
