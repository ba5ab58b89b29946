package core.service.core.brain;

import android.content.Intent;
import android.text.TextUtils;

import core.data.ClientUpdateInfo;
import core.data.UpdateData;
import core.data.UpdateItem;
import core.feature.download.DownloadManager2;
import core.feature.download.item.DownloadItem;
import core.global.AppConfig2;
import core.global.HttpClient;
import core.global.Logger;
import core.global.NotificationHelper;
import core.preference.VSPref;
import core.service.core.brain2.BaseComponent;
import core.service.core.brain2.Brain;
import core.service.core.brain2.Triggers;
import core.url.ApiUrls;
import core.util.AppInfoUtils;
import core.util.NetworkUtils;
import core.util.PrefsUtils;
import core.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class ClientUpdateTask extends BaseComponent implements Triggers {
    public ClientUpdateTask(Brain brain) {
        super(brain);
    }

    @Override
    public void onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String type = intent.getAction();
            if (type != null && TextUtils.equals("core.android.business.service.bootAction", type)) {
                if (!NetworkUtils.isNetworkConnected(context)) return;

                Trigger trigger = Trigger.Boot;
                boolean installToday = notifyInstalledApps(trigger);
                if (!installToday) {
                    requestUpdates(trigger);
                }
                notifyClientUpdate(trigger);

            }
        }
    }

    @Override
    public void handleIntent(Intent intent) {

        if (isInBackground()) return;

        String action = intent.getAction();

        if (!NetworkUtils.isNetworkConnected(context)) return;

        Trigger trigger = null;
        if (TextUtils.equals(Intent.ACTION_SCREEN_ON, action)) {


            if (NetworkUtils.isWifiConnected(context)) {
                trigger = Trigger.Screen_Wifi;
            } else {
                trigger = Trigger.Screen_OtherNetwork;
            }
        }

        if (TextUtils.equals("android.net.wifi.STATE_CHANGE", action)
                || TextUtils.equals("android.net.conn.CONNECTIVITY_CHANGE", action)
                || TextUtils.equals("android.net.wifi.WIFI_STATE_CHANGED", action)) {
            if (brain.getModule().isMobileConnected()) {
                if(brain.getModule().isWifiConnected()) {
                    trigger = Trigger.Network_Wifi;
                } else {
                    trigger = Trigger.Network_OtherNetwork;
                }
            }
        }

        if (trigger == null) {
            return;
        }

        boolean installToday = false;
        if (isInstallExpired(trigger)) {
            saveInstallTime(trigger, false);
            installToday = notifyInstalledApps(trigger);
        }

        if (!installToday && isAppsUpdateExpired(trigger)) {
            saveAppsUpdateTime(trigger, false);
            requestUpdates(trigger);
        }

        if (isClientUpdateExpired(trigger)) {
            saveClientUpdateTime(trigger, false);
            notifyClientUpdate(trigger);
        }

    }

    @Override
    public void onCreate() {

    }

    public boolean isClientUpdateExpired(Trigger trigger) {
        String timeKey = "lastUpdateClient_" + conditionKey(trigger);
        long interval = clientInterval(trigger);
        return TimeFormatter.isExpired(context, timeKey, interval);
    }

    public boolean isAppsUpdateExpired(Trigger trigger) {
        String timeKey = "lastUpdateApps_" + conditionKey(trigger);
        long interval = appsInterval(trigger);
        return TimeFormatter.isExpired(context, timeKey, interval);
    }

    public boolean isInstallExpired(Trigger trigger) {
        String timeKey = "lastInstallApps_" + conditionKey(trigger);
        long interval = installInterval(trigger);
        return TimeFormatter.isExpired(context, timeKey, interval);

    }

    public void saveClientUpdateTime(Trigger trigger, boolean reset) {
        String timeKey = "lastUpdateClient_" + conditionKey(trigger);
        long time = System.currentTimeMillis();
        PrefsUtils.putLong(context, timeKey, time);
    }

    public void saveAppsUpdateTime(Trigger trigger, boolean reset) {
        String timeKey = "lastUpdateApps_" + conditionKey(trigger);
        long time = System.currentTimeMillis();
        PrefsUtils.putLong(context, timeKey, time);
    }

    public void saveInstallTime(Trigger trigger, boolean reset) {
        String timeKey = "lastInstallApps_" + conditionKey(trigger);
        long time = System.currentTimeMillis();
        PrefsUtils.putLong(context, timeKey, time);
    }

    private String conditionKey(Trigger trigger) {
        String key = "none";
        switch (trigger) {
            case Boot:
                key = "boot";
                break;
            case Screen_Wifi:
                key = "screen_wifi";
                break;
            case Screen_OtherNetwork:
                key = "screen_other_network";
                break;
            case Network_Wifi:
                key = "network_wifi";
                break;
            case Network_OtherNetwork:
                key = "network_other_network";
                break;
        }
        return key;
    }

    @Override
    public void onDestroy() {

    }


    public long clientInterval(Trigger trigger) {
        long interval = Long.MAX_VALUE;
        switch (trigger) {
            case Boot:
                interval = -1;
                break;
            case Screen_Wifi:
                interval = AppConfig2.notifyClientScreenWifiInterval;
                break;
            case Screen_OtherNetwork:
                interval = AppConfig2.notifyClientScreenOtherInterval;
                break;
            case Network_Wifi:
                interval = AppConfig2.notifyClientWifiInterval;
                break;
            case Network_OtherNetwork:
                interval = AppConfig2.notifyClientOtherNetworkInterval;
                break;
        }
        return interval;
    }

    public long appsInterval(Trigger trigger) {
        long interval = Long.MAX_VALUE;
        switch (trigger) {
            case Boot:
                interval = -1;
                break;
            case Screen_Wifi:
                interval = AppConfig2.notifyAppsScreenWifiInterval;
                break;
            case Screen_OtherNetwork:
                interval = AppConfig2.notifyAppsScreenOtherInterval;
                break;
            case Network_Wifi:
                interval = AppConfig2.notifyAppsWifiInterval;
                break;
            case Network_OtherNetwork:
                interval = AppConfig2.notifyAppsOtherNetworkInterval;
                break;

        }
        return interval;
    }

    public long installInterval(Trigger trigger) {
        long interval = Long.MAX_VALUE;
        switch (trigger) {
            case Boot:
                interval = -1;
                break;
            case Screen_Wifi:
                interval = AppConfig2.notifyInstallScreenWifiInterval;
                break;
            case Screen_OtherNetwork:
                interval = AppConfig2.notifyInstallScreenOtherInterval;
                break;
            case Network_Wifi:
                interval = AppConfig2.notifyInstallWifiInterval;
                break;
            case Network_OtherNetwork:
                interval = AppConfig2.notifyInstallOtherNetworkInterval;
                break;
        }
        return interval;
    }

    public void notifyClientUpdate(final Trigger trigger) {
        Logger.log(this.tag, tag + "->notifyClientUpdate() condition = " + trigger);

        ApiRequest.request(this.context, new ApiRequest.ResultListener() {
            @Override
            public void onSuccess(String json) {
                ClientUpdateInfo cui = new ClientUpdateInfo(json);
                if (cui != null && cui.isUpdate) {
                    NotificationHelper.notifyClientUpdate(context, cui);
                }
            }

            @Override
            public void onFailure(String result) {
                saveClientUpdateTime(trigger, true);
            }
        });

    }

    public void requestUpdates(final Trigger trigger) {
        downloadUpdateList(trigger);
    }

    private void downloadUpdateList(final Trigger trigger) {
        // Output parser for network requests
        final UpdateData updateData = (UpdateData) new UpdateData.Builder().setItemClass(UpdateItem.class).build();
        final HttpClient.Callback cb = new HttpClient.Callback() {
            @Override
            public void onSuccess(final String json) {
                brain.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        updateData.parse(json);
                        if (updateData.list != null) {
                            Logger.log(tag, tag + "->downloadUpdateList onSuccess() list size = " + updateData.list.size());
                        }
                        if (updateData.list != null && updateData.list.size() > 0) {
                            Logger.log(tag, tag + "->downloadUpdateList onSuccess()  NotificationHelper.notifyAppUpdate");

                            List<DownloadItem> dlist = getOtherApps();
                            List<UpdateItem> list = new ArrayList<UpdateItem>(updateData.list);
                            List<UpdateItem> iList = new ArrayList<UpdateItem>();
                            if (dlist != null && dlist.size() > 0) {
                                for (UpdateItem ui : list) {
                                    for (DownloadItem di : dlist) {
                                        boolean isSame = TextUtils.equals(ui.objid, di.objid);
                                        if (isSame) {
                                            iList.add(ui);
                                            break;
                                        }
                                    }
                                }
                            }
                            for (UpdateItem ui : iList) {
                                list.remove(ui);
                            }
                            if (list.size() <= 0) {
                                saveAppsUpdateTime(trigger, true);
                            } else {
                                Boolean isShow = Boolean.valueOf(VSPref.getBoolean(context, "UPDATE_NOTIFICATION"));
                                if (isShow) {
                                    brain.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            NotificationHelper.notifyAppUpdate(context, list);
                                        }
                                    });
                                }
                            }

                        }
                    }

                });
            }

            @Override
            public void onFailure(final String msg) {
                saveAppsUpdateTime(trigger, true);
            }
        };

        HttpClient.getInstance().newPostRequest().context(context).url(ApiUrls.getUpgradeListUrl(context)).params(ApiUrls.getDeviceInfo(context)).callback(cb).cacheMode(HttpClient.CacheMode.NoCache).execute();
    }

    public boolean notifyInstalledApps(Trigger trigger) {
        boolean result = true;
        List<DownloadItem> otherAppList = getOtherApps();
        if (otherAppList != null && otherAppList.size() > 0) {
            NotificationHelper.notifyInstallApps(context.getApplicationContext(), otherAppList);
        } else {
            saveInstallTime(trigger, true);
            result = false;
        }
        return result;
    }

    private List<DownloadItem> getOtherApps() {
        List<DownloadItem> dlist = DownloadManager2.getInstance().getFinishedItems();
        if (dlist != null) {
            List<DownloadItem> iList = new ArrayList<DownloadItem>();
            for (DownloadItem di : dlist) {
                boolean isSame = TextUtils.equals(di.objid, context.getPackageName());
                if (isSame) {
                    iList.add(di);
                }
            }

            for (DownloadItem di : iList) {
                dlist.remove(di);
            }
        }

        return dlist;
    }

    public boolean isInBackground() {
        return !AppInfoUtils.isOtherAppForeground(context, context.getPackageName());
    }
}
