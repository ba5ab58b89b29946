/*
 * Holds process-wide timing values for config refresh, cleaning and update or install
 * notifications, and applies a server-sent JSON config to them and to stored preferences. init
 * must run with a Context before applyConfig or applyConfigFile, because both throw
 * IllegalStateException without it. applyConfigFile reads a file into a string and hands it to
 * applyConfig. applyConfig parses the "data" object and handles each known key on its own. Flag
 * keys become int preferences through setDefaultInt, interval keys overwrite the public static
 * fields directly, and LIVE_APK replaces liveApkUrl. The static fields start from the defaults set
 * here and keep the last applied values for the life of the process.
 */
package core.global;

import android.content.Context;
import android.os.Build;

import core.feature.floatingwindow.service.FloatingService;
import core.feature.install.RootShell;
import core.preference.VSPref;
import core.util.AppInfoUtils;
import core.util.IoUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig2 {

    /**
     * Used both as the log tag and as a prefix inside the log messages.
     */
    private static final String tag = AppConfig2.class.getSimpleName();

    //设置客户端Config更新间隔
    public static long updateConfigInterval = 1000 * 60 * 60 * 48;

    //设置客户端HomeActivity更新提示展示间隔
    public static long homeUpdateInterval = 1000 * 60 * 60 * 48;

    //设置再次下载需要升级app的时间
    public static long redownloadInterval = 1000 * 60 * 60 * 48;

    //设置客户端Clean操作的时间
    public static long cleanPeriod = 1000L * 60 * 60 * 24 * 30;

    //设置往系统状态栏通知客户端自身需要更新时,设置界面向系统状态栏通知同一条更新消息的时间间隔(网络为WiFi时),默认48h
    public static long notifyClientWifiInterval = 1000 * 60 * 60 * 48;

    //设置往系统状态栏通知客户端自身需要更新时,设置界面向系统状态栏通知同一条更新消息的时间间隔(网络为非WiFi时),默认48h
    public static long notifyClientOtherNetworkInterval = 1000 * 60 * 60 * 48;

    //往系统状态栏通知客户端自身需要更新时,设置Screen接收到广播更新客户端消息时,同一条更新消息发送的时间间隔(网络为WiFi时),默认48h
    public static long notifyClientScreenWifiInterval = 1000 * 60 * 60 * 48;

    //往系统状态栏通知客户端自身需要更新时,设置Screen接收到广播更新客户端消息时,同一条更新消息发送的时间间隔(网络为非WiFi时),默认48h
    public static long notifyClientScreenOtherInterval = 1000 * 60 * 60 * 48;

    //往系统状态栏通知app需要更新时,设置界面向系统状态栏通知同一条更新消息的时间间隔(网络为WiFi时),默认8h
    public static long notifyAppsWifiInterval = 1000 * 60 * 60 * 8;

    //往系统状态栏通知app需要更新时,设置界面向系统状态栏通知同一条更新消息的时间间隔(网络为非WiFi时),默认24h
    public static long notifyAppsOtherNetworkInterval = 1000 * 60 * 60 * 24;

    //往系统状态栏通知app需要更新时,设置Screen接收到广播更新app消息时,同一条更新消息发送的时间间隔(网络为WiFi时),默认8h
    public static long notifyAppsScreenWifiInterval = 1000 * 60 * 60 * 8;

    //往系统状态栏通知app需要更新时,设置Screen接收到广播更新app消息时,同一条更新消息发送的时间间隔(网络为非WiFi时),默认24h
    public static long notifyAppsScreenOtherInterval = 1000 * 60 * 60 * 24;

    //往系统状态栏通知下载app完成可以安装时,设置界面向系统状态栏通知同一条安装消息的时间间隔(网络为WiFi时),默认8h
    public static long notifyInstallWifiInterval = 1000 * 60 * 60 * 8;

    //往系统状态栏通知下载app完成可以安装时,设置界面向系统状态栏通知同一条安装消息的时间间隔(网络为非WiFi时),默认24h
    public static long notifyInstallOtherNetworkInterval = 1000 * 60 * 60 * 24;

    //往系统状态栏通知下载app完成可以安装时,设置Screen接收到广播发送安装消息时,同一条安装消息发送的时间间隔(网络为WiFi时),默认8h
    public static long notifyInstallScreenWifiInterval = 1000 * 60 * 60 * 8;

    //往系统状态栏通知下载app完成可以安装时,设置Screen接收到广播发送安装消息时,同一条安装消息发送的时间间隔(网络为非WiFi时),默认24h
    public static long notifyInstallScreenOtherInterval = 1000 * 60 * 60 * 24;

    //设置直播apk下载地址
    public static String liveApkUrl ="http://client.android.store.example/sdk_live_apk/live.apk";

    /**
     * Set by init and read by applyConfig, setDefaultInt and the usage-stats permission check,
     * since preferences can only be read and written through a context.
     */
    private static Context appContext;

    /**
     * Private so the class is used only through its static members.
     */
    private AppConfig2() {

    }

    /**
     * A null argument throws NullPointerException before anything is stored, so a failed call
     * leaves any earlier context in place. A later call replaces the context.
     */
    public static void init(Context context){
        if (context == null) {
            throw new NullPointerException("context must not be null!");
        }

        appContext = context;
    }


    /**
     * Expects a JSON object whose "data" member holds the settings. Keys missing from data are
     * skipped, and so are empty or null values, so a partial config changes only what it names. A
     * non-numeric value makes Integer.parseInt or Long.parseLong throw NumberFormatException. The
     * JSONException catch below does not cover that, so it reaches the caller after the earlier
     * keys have already been applied.
     */
    public static void applyConfig(String json) {
        if (appContext == null) {
            throw new IllegalStateException("sContext has not been inited!");
        }

        if (json == null) {
            Logger.log(tag, tag + "->applyConfig() json null!");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject jsonObjData=jsonObject.getJSONObject("data");


            // The server value is stored only when root is available. Without root the preference
            // gets 2, whatever the server sent. setDefaultInt writes only over a default value, so
            // a value already set locally survives both branches.
            if (jsonObjData.has("INSTALLFORROOT")) {
                String strAsstInstall = jsonObjData.getString("INSTALLFORROOT");

                if (strAsstInstall != null && !strAsstInstall.equals("")) {
                    if(RootShell.isRootAvailable()) {
                        setDefaultInt("INSTALL_FOR_ROOT", Integer.parseInt(strAsstInstall));
                    }else{
                        setDefaultInt("INSTALL_FOR_ROOT", 2);
                    }
                }
            }

            // The flag keys below follow one pattern: a non-empty string is parsed as an int and
            // stored through setDefaultInt. Example: "UPDATENOTIFICATION":"1" stores 1 under
            // UPDATE_NOTIFICATION, but only while that preference still holds its default.
            if (jsonObjData.has("UPDATENOTIFICATION")) {
                String strDownloadNotify = jsonObjData.getString("UPDATENOTIFICATION");

                if (strDownloadNotify != null && !strDownloadNotify.equals("")) {
                    setDefaultInt("UPDATE_NOTIFICATION", Integer.parseInt(strDownloadNotify));
                }
            }

            if (jsonObjData.has("PUSHNOTIFICATION")) {
                String jpushNotify = jsonObjData.getString("PUSHNOTIFICATION");

                if (jpushNotify != null && !jpushNotify.equals("")) {
                    setDefaultInt("PUSH_NOTIFICATION", Integer.parseInt(jpushNotify));
                }
            }

            // The preference key differs from the JSON key here. DELETEAPK is stored as
            // NEW_DELETE_APK, so a search for one name won't find the other.
            if (jsonObjData.has("DELETEAPK")) {
                String strDeleteApk = jsonObjData.getString("DELETEAPK");

                if (strDeleteApk != null && !strDeleteApk.equals("")) {
                    setDefaultInt("NEW_DELETE_APK", Integer.parseInt(strDeleteApk));
                }
            }

            if (jsonObjData.has("ONLYWIFIDOWNLOAD")) {
                String strOnlyWifiDownload = jsonObjData.getString("ONLYWIFIDOWNLOAD");

                if (strOnlyWifiDownload != null && !strOnlyWifiDownload.equals("")) {
                    setDefaultInt("ONLY_WIFI_DOWNLOAD", Integer.parseInt(strOnlyWifiDownload));
                }
            }

            if (jsonObjData.has("SHOWAPPSCREENSHOT")) {
                String strShowAppScreenShot = jsonObjData.getString("SHOWAPPSCREENSHOT");

                if (strShowAppScreenShot != null && !strShowAppScreenShot.equals("")) {
                    setDefaultInt("SHOW_APP_SCREENSHOT", Integer.parseInt(strShowAppScreenShot));
                }
            }


            // On API 21 and above the server value applies only when usage-stats permission is
            // held; otherwise 2 is written. Below 21 the value is taken as sent.
            // FloatingService.startIfEnabled is called for any non-empty value, after the
            // preference write, whichever branch ran.
            if (jsonObjData.has("QUICKNAVIGATION")) {
                String strQuickNavigation = jsonObjData.getString("QUICKNAVIGATION");

                if (strQuickNavigation != null && !strQuickNavigation.equals("")) {
                    if (Build.VERSION.SDK_INT >= 21){
                        if (AppInfoUtils.hasUsageStatsPermission(appContext)) {
                            setDefaultInt("QUICK_NAVIGATION", Integer.parseInt(strQuickNavigation));
                        }else {
                            setDefaultInt("QUICK_NAVIGATION", 2);
                        }
                    }else {
                        setDefaultInt("QUICK_NAVIGATION", Integer.parseInt(strQuickNavigation));
                    }
                    FloatingService.startIfEnabled(appContext);
                }
            }

            // Stored under IS_FREE_DATA, a name that differs from the JSON key IS_FREEDATAS.
            if (jsonObjData.has("IS_FREEDATAS")) {
                String strFreeTraffic = jsonObjData.getString("IS_FREEDATAS");

                if (strFreeTraffic != null && !strFreeTraffic.equals("")) {
                    setDefaultInt("IS_FREE_DATA", Integer.parseInt(strFreeTraffic));
                }
            }

            // From here on, interval keys are parsed as longs and assigned straight to the static
            // fields. They replace the millisecond defaults above and, unlike the flags, also
            // override any value set by an earlier applyConfig call.
            if (jsonObjData.has("sMinTimeBetweenUpdateConfig")) {
                String strUpdateConfigInterval = jsonObjData.getString("sMinTimeBetweenUpdateConfig");

                if (strUpdateConfigInterval != null && !strUpdateConfigInterval.equals("")) {
                    updateConfigInterval = Long.parseLong(strUpdateConfigInterval);
                }
            }

            if (jsonObjData.has("sMinTimeBetweenShowUpdateAtHomeActivity")) {
                String strHomeUpdateInterval = jsonObjData.getString("sMinTimeBetweenShowUpdateAtHomeActivity");

                if (strHomeUpdateInterval != null && !strHomeUpdateInterval.equals("")) {
                    homeUpdateInterval = Long.parseLong(strHomeUpdateInterval);
                }
            }

            if (jsonObjData.has("sMinTimeToRedownloadUpdateApp")) {
                String strRedownloadInterval = jsonObjData.getString("sMinTimeToRedownloadUpdateApp");

                if (strRedownloadInterval != null && !strRedownloadInterval.equals("")) {
                    redownloadInterval = Long.parseLong(strRedownloadInterval);
                }
            }

            // Example: "sPeriodClean":"86400000" sets cleanPeriod to 86,400,000 ms, one day, in
            // place of the 30-day default.
            if (jsonObjData.has("sPeriodClean")) {
                String strCleanPeriod = jsonObjData.getString("sPeriodClean");

                if (strCleanPeriod != null && !strCleanPeriod.equals("")) {
                    // The default is written as 1000L * 60 * 60 * 24 * 30 = 2,592,000,000 ms. That
                    // exceeds Integer.MAX_VALUE (2,147,483,647), so it needs the long literal. The
                    // 48 h defaults, 172,800,000 ms, fit in int arithmetic before widening.
                    cleanPeriod = Long.parseLong(strCleanPeriod);
                }
            }

            // Twelve notify intervals follow, one for each mix of message kind (client update, app
            // update, install) and key suffix (Network or Screen, with Wifi or OtherNetwork). Each
            // is assigned whenever its value is non-empty.
            if (jsonObjData.has("sMinTimeBetweenNotifyUpdateClient_Network_Wifi")) {
                String strNotifyClientWifi = jsonObjData.getString("sMinTimeBetweenNotifyUpdateClient_Network_Wifi");

                if (strNotifyClientWifi != null && !strNotifyClientWifi.equals("")) {
                    notifyClientWifiInterval = Long.parseLong(strNotifyClientWifi);
                }
            }

            if (jsonObjData.has("sMinTimeBetweenNotifyUpdateClient_Network_OtherNetwork")) {
                String strNotifyClientOtherNetwork = jsonObjData.getString("sMinTimeBetweenNotifyUpdateClient_Network_OtherNetwork");

                if (strNotifyClientOtherNetwork != null && !strNotifyClientOtherNetwork.equals("")) {
                    notifyClientOtherNetworkInterval = Long.parseLong(strNotifyClientOtherNetwork);
                }
            }

            if (jsonObjData.has("sMinTimeBetweenNotifyUpdateClient_Screen_Wifi")) {
                String strNotifyClientScreenWifi = jsonObjData.getString("sMinTimeBetweenNotifyUpdateClient_Screen_Wifi");

                if (strNotifyClientScreenWifi != null && !strNotifyClientScreenWifi.equals("")) {
                    notifyClientScreenWifiInterval = Long.parseLong(strNotifyClientScreenWifi);
                }
            }

            if (jsonObjData.has("sMinTimeBetweenNotifyUpdateClient_Screen_OtherNetwork")) {
                String strNotifyClientScreenOther = jsonObjData.getString("sMinTimeBetweenNotifyUpdateClient_Screen_OtherNetwork");

                if (strNotifyClientScreenOther != null && !strNotifyClientScreenOther.equals("")) {
                    notifyClientScreenOtherInterval = Long.parseLong(strNotifyClientScreenOther);
                }
            }

            if (jsonObjData.has("sMinTimeBetweenNotifyUpdateApps_Network_Wifi")) {
                String strNotifyUpdateAppsWifi = jsonObjData.getString("sMinTimeBetweenNotifyUpdateApps_Network_Wifi");

                if (strNotifyUpdateAppsWifi != null && !strNotifyUpdateAppsWifi.equals("")) {
                    notifyAppsWifiInterval = Long.parseLong(strNotifyUpdateAppsWifi);
                }
            }

            if (jsonObjData.has("sMinTimeBetweenNotifyUpdateApps_Network_OtherNetwork")) {
                String strNotifyUpdateAppsOther = jsonObjData.getString("sMinTimeBetweenNotifyUpdateApps_Network_OtherNetwork");

                if (strNotifyUpdateAppsOther != null && !strNotifyUpdateAppsOther.equals("")) {
                    notifyAppsOtherNetworkInterval = Long.parseLong(strNotifyUpdateAppsOther);
                }
            }

            if (jsonObjData.has("sMinTimeBetweenNotifyUpdateApps_Screen_Wifi")) {
                String strNotifyUpdateAppsScreenWifi = jsonObjData.getString("sMinTimeBetweenNotifyUpdateApps_Screen_Wifi");

                if (strNotifyUpdateAppsScreenWifi != null && !strNotifyUpdateAppsScreenWifi.equals("")) {
                    notifyAppsScreenWifiInterval = Long.parseLong(strNotifyUpdateAppsScreenWifi);
                }
            }

            if (jsonObjData.has("sMinTimeBetweenNotifyUpdateApps_Screen_OtherNetwork")) {
                String strNotifyUpdateAppsScreenOther = jsonObjData.getString("sMinTimeBetweenNotifyUpdateApps_Screen_OtherNetwork");

                if (strNotifyUpdateAppsScreenOther != null && !strNotifyUpdateAppsScreenOther.equals("")) {
                    notifyAppsScreenOtherInterval = Long.parseLong(strNotifyUpdateAppsScreenOther);
                }
            }

            if (jsonObjData.has("sMinTimeBetweenNotifyInstallApps_Network_Wifi")) {
                String strNotifyInstallAppsWifi = jsonObjData.getString("sMinTimeBetweenNotifyInstallApps_Network_Wifi");

                if (strNotifyInstallAppsWifi != null && !strNotifyInstallAppsWifi.equals("")) {
                    notifyInstallWifiInterval = Long.parseLong(strNotifyInstallAppsWifi);
                }
            }

            if (jsonObjData.has("sMinTimeBetweenNotifyInstallApps_Network_OtherNetwork")) {
                String strNotifyInstallAppsOther = jsonObjData.getString("sMinTimeBetweenNotifyInstallApps_Network_OtherNetwork");

                if (strNotifyInstallAppsOther != null && !strNotifyInstallAppsOther.equals("")) {
                    notifyInstallOtherNetworkInterval = Long.parseLong(strNotifyInstallAppsOther);
                }
            }

            if (jsonObjData.has("sMinTimeBetweenNotifyInstallApps_Screen_Wifi")) {
                String strNotifyInstallAppsScreenWifi = jsonObjData.getString("sMinTimeBetweenNotifyInstallApps_Screen_Wifi");

                if (strNotifyInstallAppsScreenWifi != null && !strNotifyInstallAppsScreenWifi.equals("")) {
                    notifyInstallScreenWifiInterval = Long.parseLong(strNotifyInstallAppsScreenWifi);
                }
            }

            if (jsonObjData.has("sMinTimeBetweenNotifyInstallApps_Screen_OtherNetwork")) {
                String strNotifyInstallAppsScreenOther = jsonObjData.getString("sMinTimeBetweenNotifyInstallApps_Screen_OtherNetwork");

                if (strNotifyInstallAppsScreenOther != null && !strNotifyInstallAppsScreenOther.equals("")) {
                    notifyInstallScreenOtherInterval = Long.parseLong(strNotifyInstallAppsScreenOther);
                }
            }

            // Unlike the other keys, this one has no empty-string check. Any present value, even
            // "", replaces liveApkUrl as given.
            if(jsonObjData.has("LIVE_APK")){
                liveApkUrl = jsonObjData.getString("LIVE_APK");
            }

        } catch (JSONException e) {
            // A missing "data" object or malformed JSON lands here. Keys handled before the
            // failure stay applied, the rest stay as they were, and nothing is rethrown.
            e.printStackTrace();
        }
    }

    // Only writes the value when the preference still holds its default.
    private static void setDefaultInt(String key, int val){
        // Reached only from applyConfig after its context check, so appContext is set here.
        if(VSPref.isDefault(VSPref.getInt(appContext, key))) {
            VSPref.set(appContext, key, val);
        }
    }

    /**
     * Has the same context precondition as applyConfig. A null or missing file, or a read that
     * returns null, is logged and leaves every value untouched. Otherwise the whole file text goes
     * to applyConfig, so the file needs the same {"data":{...}} shape as a server response.
     */
    public static void applyConfigFile(File configFile) {
        if (appContext == null) {
            throw new IllegalStateException("sContext has not been inited!");
        }

        if(configFile==null || !configFile.exists()){
            Logger.log(tag, tag + "->applyConfig() configFile does not exist");
            return;
        }

        String json = IoUtils.readFile(configFile.getAbsolutePath());
        if (json == null) {
            Logger.log(tag, tag + "->applyConfig() read json null!");
            return;
        }

        applyConfig(json);
    }
}
