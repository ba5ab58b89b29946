package com.dorlelor.adsdk.utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorlelor.adsdk.config.OptimizeConfig;
import com.dorlelor.adsdk.service.OptimizeService;

import java.util.List;

public class ServiceUtils {

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (serviceClass.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts OptimizeService after the configured delay and again every interval.
     */
    public static void startCirculatingOptimizeService(Context context) {
        Intent intent = new Intent(context, OptimizeService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC,
                TimeUtils.getCurrentTimeInLong() + OptimizeConfig.getDelayTime(context),
                OptimizeConfig.getInterval(context), pendingIntent);
    }
}
