package com.dorlelor.adsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorlelor.adsdk.config.OptimizeConfig;
import com.dorlelor.adsdk.config.PingStartConfig;
import com.dorlelor.adsdk.report.ReportUtils;
import com.dorlelor.adsdk.utils.TimeUtils;

/**
 * Woken by the repeating alarm ServiceUtils sets; once per interval it reports the installed apps
 * when a report is due.
 */
public class OptimizeService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (TimeUtils.getTimeIntervalToNow(OptimizeConfig.getLastTime(this)) >= OptimizeConfig.getInterval(this)) {
            OptimizeConfig.setLastTime(this, TimeUtils.getCurrentTimeInLong());
            if (ReportUtils.needReport(this)) {
                ReportUtils.reportInstalledApps(getApplicationContext(), PingStartConfig.getPublisherId(this));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
