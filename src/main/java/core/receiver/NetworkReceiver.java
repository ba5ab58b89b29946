/*
 * On a connectivity change with a usable network, marks the user active and runs two one-shot
 * jobs. Their flags live in static fields set elsewhere: one uploads pending stat events, the
 * other asks the running-apps scanner to run by broadcast.
 */
package core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import core.feature.stats.StatEventStore;
import core.feature.stats.UserActiveStat;
import core.service.core.brain.RunningAppsScanFlag;
import core.service.core.brain.TimeChangeTask;
import core.util.NetworkUtils;

public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                UserActiveStat.markActive(context, -1, false);
                // Each flag is cleared before its job runs, so later connectivity changes skip
                // that job until something sets the flag again.
                if (TimeChangeTask.cacheAllowed) {
                    TimeChangeTask.cacheAllowed = false;
                    StatEventStore.uploadPending(context);
                }

                if (RunningAppsScanFlag.needScan) {
                    RunningAppsScanFlag.needScan = false;
                    Intent scanAction = new Intent("core.android.business.service.core.ops.impl.runningappscanner");
                    context.sendBroadcast(scanAction);
                }
            }
        }
    }
}
