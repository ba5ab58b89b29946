/*
 * Reports user activity for source 1, which uses the home key prefs, and source 2, which uses the
 * floating window prefs. markActive asks shouldReport, which runs checkDailyActive on the matching
 * pair of stored day and pending flag. sendActive then posts the payload and clears the pending
 * flag when the reply reports success. Until then every qualifying call reports again; once it
 * happens, that source yields no more reports for the same day.
 */
package core.feature.stats;

import android.content.Context;

import core.global.HttpClient;
import core.util.NetworkUtils;
import core.util.PrefsUtils;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class UserActiveStat {
    public UserActiveStat() {
    }

    public static void markActive(Context context, int source, boolean keyboard) {
        if (shouldReport(context, source, keyboard)) {
            // Source -1 posts for both sources as soon as either check passes.
            if (-1 == source) {
                sendActive(context, "home_key_isactive", 1);
                sendActive(context, "floatingwindow_key_isactive", 2);
            } else if (1 == source) {
                sendActive(context, "home_key_isactive", source);
            } else if (2 == source) {
                sendActive(context, "floatingwindow_key_isactive", source);
            }
        }
    }

    private static boolean checkDailyActive(Context context, int source, boolean keyboard, String preActiveDate, String preIsActive) {
        boolean check = true;
        String activeDate = PrefsUtils.getString(context, preActiveDate);
        String now = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        // Passes when the stored day differs and either keyboard is true or a report is still
        // pending, or when the day matches and a report is still pending. For example, a same-day
        // call after a confirmed send returns false.
        if (activeDate == null && keyboard || !now.equals(activeDate) && PrefsUtils.getBoolean(context, preIsActive)
                || !now.equals(activeDate) && keyboard || now.equals(activeDate) && PrefsUtils.getBoolean(context, preIsActive)) {
            // On a pass, the day-of-year is stored and the pending flag set, so the flag stays
            // true until sendActive sees a success.
            PrefsUtils.putString(context, preActiveDate, now);
            PrefsUtils.putBoolean(context, preIsActive, true);
        } else {
            check = false;
        }

        return check;
    }

    private static boolean shouldReport(Context context, int source, boolean keyboard) {
        boolean check = false;
        if (-1 == source) {
            // The || stops at the first passing check, so when the home check passes, the floating
            // window prefs are neither read nor updated.
            if (checkDailyActive(context, source, keyboard, "home_key_date", "home_key_isactive") || checkDailyActive(context, source, keyboard, "floatingwindow_key_date", "floatingwindow_key_isactive")) {
                check = true;
            }
        } else if (1 == source) {
            check = checkDailyActive(context, source, keyboard, "home_key_date", "home_key_isactive");
        } else if (2 == source) {
            check = checkDailyActive(context, source, keyboard, "floatingwindow_key_date", "floatingwindow_key_isactive");
        }

        return check;
    }

    private static void sendActive(final Context context, final String preIsActive, int source) {
        String jsonData = StatSender.toJsonString(buildActiveJson(context, source), false);
        HashMap<String, String> params = new HashMap();
        params.put("data", jsonData);

        HttpClient
                .getInstance()
                .newPostRequest()
                .setUrl("http://stats.example/data/user_active")
                .setContext(context)
                .setParams(params)
                .setCallback(new HttpClient.ICallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (StatSender.parseSuccess("VSStatisticUserActive", result)) {
                            // Clearing the flag is what stops further reports for the rest of the
                            // stored day.
                            PrefsUtils.putBoolean(context, preIsActive, false);
                        }
                    }

                    @Override
                    public void onFailure(String err) {

                    }
                })
                .setCacheMode(HttpClient.CacheMode.NoCache)
                .send();
    }

    private static JSONObject buildActiveJson(Context context, int source) {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("device", StatSender.getDeviceInfo(context));
            jsonObj.put("channel", StatConfig.platform);
            jsonObj.put("project", "DemoStore");
            jsonObj.put("version", NetworkUtils.getVersionName(context));
            jsonObj.put("nettype", NetworkUtils.getNetType(context));
            jsonObj.put("source", source);
            // phonetime is in whole seconds, unlike the millisecond create_time of exception
            // reports.
            jsonObj.put("phonetime", System.currentTimeMillis() / 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObj;
    }

}
