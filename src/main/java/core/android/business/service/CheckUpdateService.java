/*
 * Asks a remote upgrade endpoint whether a newer build exists for the package named in the
 * incoming intent, then parks its worker thread on a monitor until released. The request carries
 * the package name and version code. An UpgradeCallback receives the response along with this
 * service and the caller's version name. Helper methods turn the endpoint's JSON into an
 * AppUpdateInfo and turn such a record into a tappable notification that opens the detail screen
 * for its app id.
 */
package core.android.business.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import core.android.business.DrawableRes;
import core.android.business.StringRes;
import core.android.business.global.CacheMode;
import core.android.business.global.HttpClient;
import core.android.business.mvp.view.business.activity.AppGameDetailActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateService extends IntentService {

    /**
     * checkUpdate waits on this monitor after sending the request. The worker thread resumes only
     * when it is notified or interrupted, and until then no later intent is handled, since the
     * service works through its queue one intent at a time.
     */
    final Object lock = new Object();

    public CheckUpdateService() {
        super("CheckUpdateService");
    }

    /**
     * Expects {"data":{"data":[{...}]}} and reads only the first array element. Missing keys leave
     * fields unset, while a missing level, an empty array, null input or malformed JSON yields
     * null.
     */
    private AppUpdateInfo parseUpdateInfo(String json) {
        AppUpdateInfo updateInfo = null;
        if (json != null) {
            try {
                JSONObject rootJson = new JSONObject(json);
                if (rootJson.has("data")) {
                    JSONObject dataJson = rootJson.getJSONObject("data");
                    if (dataJson.has("data")) {
                        JSONArray dataArray = dataJson.getJSONArray("data");
                        if (dataArray != null && dataArray.length() > 0) {
                            JSONObject obj = dataArray.getJSONObject(0);
                            if (obj != null) {
                                AppUpdateInfo info = new AppUpdateInfo();
                                if (obj.has("name")) {
                                    info.name = obj.getString("name");
                                }
                                if (obj.has("version_name")) {
                                    info.versionName = obj.getString("version_name");
                                }
                                if (obj.has("appid")) {
                                    info.appId = obj.getString("appid");
                                }
                                updateInfo = info;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return updateInfo;
    }

    private void checkUpdate(Intent intent) {
        if (intent != null) {
            String packageName = intent.getStringExtra("packageName");
            String versionCode = intent.getStringExtra("versionCode");
            String versionName = intent.getStringExtra("versionName");
            if (packageName != null && versionCode != null) {
                HashMap<String, String> params = new HashMap<>();
                // versionCode is inserted without quotes, so it must already be numeric text:
                // package com.a with version 12 gives [{"appid":"com.a","version_code":12}].
                String appsInfo = String.format("[{\"appid\":\"%s\",\"version_code\":%s}]", packageName, versionCode);
                params.put("apps_info", appsInfo);
                UpgradeCallback callback = new UpgradeCallback(this, versionName);
                HttpClient.getInstance().newRequest().url("http://update.example/api/upgrade/list").params(params).cacheMode(CacheMode.NoCache).callback(callback).execute();
                synchronized (lock) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Restores the interrupt flag that wait cleared, so the worker thread
                        // still sees the interruption.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }

    private void showUpdateNotification(AppUpdateInfo updateInfo) {
        String title;
        String contentText;
        Notification notification;

        if (updateInfo != null) {
            title = String.format(getResources().getString(StringRes.notification_new_update_title), updateInfo.name);
            contentText = updateInfo.label + " " + getResources().getString(StringRes.notification_new_update_subtitle) + " " + updateInfo.versionName;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(DrawableRes.ic_launcher).setContentTitle(title)
                    .setContentText(contentText).setAutoCancel(true);

            Intent intent = new Intent(getApplicationContext(), AppGameDetailActivity.class);
            intent.putExtra("extra_appid", updateInfo.appId);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
            // Builds the back stack from the detail activity's declared parent chain, so pressing
            // Back after opening it from the notification does not simply leave the app.
            stackBuilder.addParentStack(AppGameDetailActivity.class);
            stackBuilder.addNextIntent(intent);

            PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);

            notification = builder.build();

            // A random id below 0xFFFF means each call usually posts a new notification rather
            // than replacing the previous one.
            notificationManager.notify((int) (Math.random() * 0xFFFF), notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        checkUpdate(intent);
    }

}
