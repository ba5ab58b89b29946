/*
 * Shared helpers for stat reporting. getDeviceInfo builds the device JSON once and reuses it, and
 * toJsonString with postStat serializes a payload and posts it as the data form field.
 * parseSuccess reads the server's reply. scheduleAlarm sets a wake-up alarm whose time of day is
 * fixed per preference key by a stored random offset.
 */
package core.feature.stats;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import core.global.HttpClient;
import core.util.NetworkUtils;
import core.util.PrefsUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

public class StatSender {
    /**
     * Filled on the first getDeviceInfo call and returned unchanged by every later call in the
     * process.
     */
    private static JSONObject cachedDeviceInfo;

    public static JSONObject getDeviceInfo(Context context) {
        JSONObject deviceInfo;
        if (cachedDeviceInfo != null) {
            deviceInfo = cachedDeviceInfo;
        } else {
            deviceInfo = new JSONObject();

            try {
                deviceInfo.put("os", NetworkUtils.getOsVersion());
                deviceInfo.put("model", NetworkUtils.getModel());
                deviceInfo.put("resolution", NetworkUtils.getResolution(context));
                deviceInfo.put("deviceid", NetworkUtils.getDeviceId(context));
            } catch (Exception e) {
                e.printStackTrace();
            }

            cachedDeviceInfo = deviceInfo;
        }
        return deviceInfo;
    }

    public static String toJsonString(JSONObject json, boolean appendNewLine) {
        // Without the newline, the string form comes from String.valueOf, which yields "null" for
        // a null object.
        return appendNewLine ? json + "\n" : String.valueOf(json);
    }

    public static void postStat(Context context, String url, String jsonData) {
        // A null context drops the report silently.
        if (context != null) {
            HashMap<String, String> params = new HashMap();
            params.put("data", jsonData);

            HttpClient
                    .getInstance()
                    .newPostRequest()
                    .setUrl(url)
                    .setContext(context)
                    .setParams(params)
                    .setCallback(new HttpClient.ICallback() {
                        @Override
                        public void onSuccess(String result) {
                            if (parseSuccess("VSStats", result)) {
                            }
                        }

                        @Override
                        public void onFailure(String err) {

                        }
                    })
                    .setCacheMode(HttpClient.CacheMode.NoCache)
                    .send();
        }
    }

    public static boolean parseSuccess(String tag, String jsonStr) {
        boolean isSent = false;

        try {
            JSONObject json = new JSONObject(jsonStr);
            // Success means the reply parses as JSON and has an error field whose string value is
            // "0"; a malformed or any other reply gives false.
            if (json.has("error") && json.getString("error").equals("0")) {
                isSent = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSent;
    }

    /** Returns the stored millisecond-of-day offset, picking a random one when none is stored yet. */
    private static int loadOrCreateOffset(Context context, String preOffsetKey) {
        int offset = PrefsUtils.getInt(context, preOffsetKey);
        // A stored value of 10 or below counts as unset. It is replaced by a random offset within
        // one day, 0 to 86,399,999 ms, which is saved so later calls reuse it.
        if (offset <= 10) {
            offset = (new Random()).nextInt(86400000);
            PrefsUtils.putInt(context, preOffsetKey, offset);
        }
        return offset;
    }

    private static long nextTriggerTime(Context context, String preOffsetKey) {
        long nextTime;
        if (preOffsetKey != null && preOffsetKey.length() > 0) {
            Calendar scheduledTime = Calendar.getInstance();
            int offset = loadOrCreateOffset(context, preOffsetKey);

            // The offset is split into clock fields for today; 45,296,789 ms gives 12:34:56.789.
            scheduledTime.set(Calendar.HOUR_OF_DAY, offset / 3600000 % 24);
            scheduledTime.set(Calendar.MINUTE, offset / 60000 % 60);
            scheduledTime.set(Calendar.SECOND, offset / 1000 % 60);
            scheduledTime.set(Calendar.MILLISECOND, offset % 1000);

            // If that time of day has already passed, the date moves forward one day at a time
            // until the time lies in the future.
            while (scheduledTime.getTimeInMillis() < System.currentTimeMillis()) {
                scheduledTime.add(Calendar.DAY_OF_YEAR, 1);
            }

            nextTime = scheduledTime.getTimeInMillis();
        } else {
            // Without a key, the first trigger is one hour from now.
            nextTime = System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR;
        }

        return nextTime;
    }

    public static void scheduleAlarm(Context context, String preOffsetKey, long interval, String intentAction) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and the action alone identify the PendingIntent, so scheduling again with
        // the same action replaces the earlier alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(intentAction), 0);
        // A positive interval repeats from the first trigger; a zero or negative interval sets a
        // single alarm.
        if (interval > 0L) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, nextTriggerTime(context, preOffsetKey), interval, alarmIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, nextTriggerTime(context, preOffsetKey), alarmIntent);
        }

    }


}
