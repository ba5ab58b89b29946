/*
 * Turns screen-specific user actions into named analytics events. Each report method checks its
 * inputs and picks an event name from the item's fields, the calling context's simple class name
 * or stored preferences. It then calls sendEvent, which forwards the name and an optional value to
 * b_2.a. ACTIVITY_CODES lets reportActivityCode pick a name by screen and action index. Several
 * methods branch on the context's class, so they produce screen-specific events only when given an
 * Activity context.
 */
package core.feature.stats;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.e.b.b_2;

import core.data.base.VSCommonItem;
import core.feature.download.item.DownloadItem;
import core.mvp.view.business.activity.AppActivity;
import core.mvp.view.business.activity.AppGameDetailActivity;
import core.mvp.view.business.activity.DownloadActivity;
import core.mvp.view.business.activity.GameActivity;
import core.mvp.view.business.activity.HomeActivity;
import core.mvp.view.business.activity.RingtoneActivity;
import core.mvp.view.business.activity.WallpaperActivity;
import core.mvp.view.business.activity.WallpaperDetailActivityV5;
import core.preference.VSPref;

import java.util.HashMap;

public class EventReporter {

    /**
     * Maps an activity's simple class name to event names indexed by action: the game and app
     * screens hold four names each, the wallpaper and ringtone screens three.
     */
    public static final android.support.v4.util.ArrayMap<java.lang.String, String[]> ACTIVITY_CODES =
            new android.support.v4.util.ArrayMap<>();

    static {
        ACTIVITY_CODES.put(GameActivity.class.getSimpleName(), new String[]{"E001D4",
                "E001", "E001D3", "E001D2"});
        ACTIVITY_CODES.put(AppActivity.class.getSimpleName(), new String[]{"E002D4",
                "E002", "E002D3", "E002D2"});
        ACTIVITY_CODES.put(WallpaperActivity.class.getSimpleName(), new String[]{"E003D2",
                "E003D3", "E003"});
        ACTIVITY_CODES.put(RingtoneActivity.class.getSimpleName(), new String[]{"E004D2",
                "E004D3", "E004"});
    }

    /**
     * 应用下载
     */
    public static void reportDownload(Context context, DownloadItem item) {

        // A null context or item, and any item marked isUpdated, sends nothing.
        if (context == null || item == null) {
            return;
        }

        if (item.isUpdated) {
            return;
        }

        // Types 1 and 2 each add a total event on top of the position event sent below, so one
        // call can send two events.
        if (item.item_type != 0) {
            if (item.item_type == 1) {
                sendEvent(context, "WALLPAPER_DOWNLOAD_TOTAL", null);
            } else if (item.item_type == 2) {
                sendEvent(context, "RINGTONE_DOWNLOAD_TOTAL", null);
            }
        }
        // For types 1 and 2 the generic unknown positions are renamed in place, so the item itself
        // carries the _Other value afterwards.
        if (item.item_type == 1
                || item.item_type == 2) {
            if (item.listDownloadPosition != null) {
                if (TextUtils.equals("UnKnow_List", item.listDownloadPosition)) {
                    item.listDownloadPosition = "UnKnow_List_Other";
                }
            }
            if (item.detailDownloadPosition != null) {
                if (TextUtils.equals("UnKnow_Detail", item.detailDownloadPosition)) {
                    item.detailDownloadPosition = "UnKnow_Detail_Other";
                }
            }
        }
        // A missing activityName is set on the item to HomeActivity's simple name, which sends the
        // call into the list position branch.
        if (item.activityName == null) {
            item.activityName = HomeActivity.class.getSimpleName();
        }

        // Both detail screens report detailDownloadPosition with objid as the value and then
        // return; they send nothing when that position is empty.
        if (item.activityName.equals(AppGameDetailActivity.class.getSimpleName())) {
            if (!TextUtils.isEmpty(item.detailDownloadPosition)) {
                sendEvent(context, item.detailDownloadPosition, item.objid);
            }
            return;
        } else if (item.activityName.equals(WallpaperDetailActivityV5.class.getSimpleName())) {
            if (!TextUtils.isEmpty(item.detailDownloadPosition)) {
                sendEvent(context, item.detailDownloadPosition, item.objid);
            }
            return;
        } else if (item.activityName.equals(DownloadActivity.class.getSimpleName())) {
            sendEvent(context, "D_MANAGER", item.objid);
        } else if (!TextUtils.isEmpty(item.listDownloadPosition)) {
            sendEvent(context, item.listDownloadPosition, item.objid);
        }
    }

    public static void reportItemClick(Context context, int button, VSCommonItem item) {

        // Only item_type 0 items are tracked. The branch taken depends on the context's own class,
        // not on the item's activityName.
        if (context == null || item == null || item.item_type != 0) {
            return;
        }
        if (context.getClass().getSimpleName().equals(AppGameDetailActivity.class.getSimpleName())) {
            // On the detail screen, items with css 2014 or 1003 report only for buttons 0, 8 and
            // 3, and all three send the same event for that css. For example, button 2 on a css
            // 2014 item sends nothing, while on another item it sends P000D5.
            boolean bMain = button == 0 || button == 8 || button == 3;
            if (item.css == 2014) {
                if (bMain) {
                    sendEvent(context, "P000D11", null);
                }
            } else if (item.css == 1003) {
                if (bMain) {
                    sendEvent(context, "P000D13", null);
                }
            } else if (button == 3) {
                sendEvent(context, "P000D6", null);
            } else if (button == 2) {
                sendEvent(context, "P000D5", null);
            } else if (button == 6) {
                sendEvent(context, "P000D7", null);
            } else if (button == 8) {
                sendEvent(context, "P000D8", null);
            }
        } else if (context.getClass().getSimpleName().equals(DownloadActivity.class.getSimpleName())) {
            if (button == 3) {
                sendEvent(context, "D000D3", null);
            } else if (button == 2) {
                sendEvent(context, "D000D2", null);
            } else if (button == 4) {
                sendEvent(context, "D000D5", null);
            }
        } else {
            // Any other screen tracks buttons 0, 2, 3, 6 and 8.
            if (button == 0) {
                sendEvent(context, "P001D1", null);
            } else if (button == 8) {
                sendEvent(context, "P001D2", null);
            } else if (button == 6) {
                sendEvent(context, "P001D3", null);
            } else if (button == 3) {
                sendEvent(context, "P001D5", null);
            } else if (button == 2) {
                sendEvent(context, "P001D4", null);
            }
        }
    }

    /**
     * 广告请求事件
     */
    public static void reportAdRequest(Context context, boolean isA, String str) {
        // isA chooses the _2 suffix over _1, and str goes out as the appid value; the show, fail
        // and all variants below follow the same pattern.
        if (context == null) {
            return;
        }

        if (isA) {
            sendEvent(context, "V_A_D_A_R_2", str);
        } else {
            sendEvent(context, "V_A_D_A_R_1", str);
        }
    }

    /**
     * 广告展示事件
     */
    public static void reportAdShow(Context context, boolean isA, String str) {
        if (context == null) {
            return;
        }

        if (isA) {
            sendEvent(context, "V_A_D_S_2", str);
        } else {
            sendEvent(context, "V_A_D_S_1", str);
        }
    }

    /**
     * 广告失败事件
     */
    public static void reportAdFail(Context context, boolean isA, String str) {
        if (context == null) {
            return;
        }

        if (isA) {
            sendEvent(context, "V_A_D_F_2", str);
        } else {
            sendEvent(context, "V_A_D_F_1", str);
        }
    }

    public static void reportAdAll(Context context, boolean isA, String str) {
        if (context == null) {
            return;
        }

        if (isA) {
            sendEvent(context, "V_A_D_A_2", str);
        } else {
            sendEvent(context, "V_A_D_A_1", str);
        }
    }

    /**
     * 推送到达
     */
    public static void reportPush(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        // The message_key extra is itself the event name; an intent without it sends nothing.
        String msg = intent.getStringExtra("message_key");
        if (msg != null) {
            sendEvent(context, msg, null);
        }
    }

    public static void reportNavigation(Context context) {
        if (context == null) {
            return;
        }

        // One of two event pairs is always sent, depending on QUICK_NAVIGATION. One more event is
        // added for each of UPDATE_NOTIFICATION and PUSH_NOTIFICATION that reads false, so a call
        // sends two to four events.
        if (VSPref.getBoolean(context, "QUICK_NAVIGATION")) {
            sendEvent(context, "N001D2", null);
            sendEvent(context, "F000D4", null);
        } else {
            sendEvent(context, "N001D1", null);
            sendEvent(context, "F000D3", null);
        }
        if (!VSPref.getBoolean(context, "UPDATE_NOTIFICATION")) {
            sendEvent(context, "N000D7", null);
        }
        if (!VSPref.getBoolean(context, "PUSH_NOTIFICATION")) {
            sendEvent(context, "N000D8", null);
        }
    }

    public static void reportHomeBanner(Context context, VSCommonItem item) {

        if(context == null){
            return;
        }
        // Only a HomeActivity context with a css 1003 item sends E000D5.
        if (context.getClass().getSimpleName().equals(HomeActivity.class.getSimpleName())) {
            if (item.css == 1003) {
                sendEvent(context, "E000D5", null);
            }
        }
    }

    /**
     * 具体点击事件记录
     */
    public static void reportActivityCode(Context context, int action) {
        if (context == null) {
            return;
        }

        String msg = null;
        try {
            // A screen missing from ACTIVITY_CODES, or an action outside its array, throws here;
            // the exception is swallowed and msg stays null, so nothing is sent. For example,
            // GameActivity with action 2 gives E001D3, and with action 4 it sends nothing.
            msg = ACTIVITY_CODES.get(context.getClass().getSimpleName())[action];
        } catch (Exception e) {
        }
        if (msg != null) {
            sendEvent(context, msg, null);
        }
    }

    /**
     * 进入APP方式
     */
    public static void reportLaunch(Intent intent, Context context) {

        if (intent== null || context == null) {
            return;
        }

        // No extras, or extras without message_key, count as A000D3. The two known values map to
        // their own events, and any other value sends nothing.
        Bundle extra = intent.getExtras();
        if (extra == null) {
            sendEvent(context, "A000D3", null);
        } else {
            String launchValue = extra.getString("message_key");
            if (launchValue == null) {
                sendEvent(context, "A000D3", null);
            } else if (launchValue.equals("notification_home_value")) {
                sendEvent(context, "N001D3", null);
            } else if (launchValue.equals("enter_home_from_splash")) {
                sendEvent(context, "A000D2", null);
            }
        }
    }

    public static void sendEvent(Context context, String event, String msg) {
        if(context != null){
            // msg travels under the appid key. With no msg the params map stays empty and the
            // two-argument b_2.a overload is used instead.
            HashMap<String, String> params = new HashMap<String, String>();
            if (msg != null) {
                params.put("appid", msg);
            }
            if (params.isEmpty()) {
                b_2.a(context, event);
            } else {
                b_2.a(context, event, params);
            }
        }

    }

    public static void sendEventWithMsg(Context context, String event, String msg) {
        // Unlike sendEvent, the value goes under msg, and the three-argument overload is always
        // used, even with an empty map.
        HashMap<String, String> params = new HashMap<String, String>();
        if (msg != null) {
            params.put("msg", msg);
        }
        b_2.a(context, event, params);
    }

}
