/*
 * A Brain component that, on each handled intent, asks ReportService to upload stored failures. It
 * does so only when the network is available and at least two hours have passed since the last
 * request, and it records the request time in preferences.
 */
package core.feature.download.failhandle;

import android.content.Intent;

import core.service.core.brain2.BaseComponent;
import core.service.core.brain2.Brain;
import core.util.NetworkUtils;
import core.util.PrefsUtils;

public class ReportScheduler extends BaseComponent {

    public ReportScheduler(Brain brain) {
        super(brain);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStartCommand(Intent intent, int flags, int startId) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void handleIntent(Intent intent) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            long lastUpTime = PrefsUtils.getLong(context, "last_up_time");
            // upload stored failures at most once every two hours
            if (System.currentTimeMillis() - lastUpTime >= 7200000L) {
                ReportService.requestFlush();
                // The time is saved when the flush is requested, not when the upload succeeds, so
                // a failed upload still waits two hours before the next try.
                PrefsUtils.putLong(context, "last_up_time", System.currentTimeMillis());
            }
        }
    }
}
