package core.service.core.brain;

import android.content.Intent;

import core.feature.stats.StatEventStore;
import core.feature.stats.StatSender;
import core.service.core.brain2.BaseComponent;
import core.service.core.brain2.Brain;
import core.util.NetworkUtils;

public class TimeChangeTask extends BaseComponent {
    public static boolean cacheAllowed = true;

    public TimeChangeTask(Brain brain) {
        super(brain);
    }

    @Override
    public void onStartCommand(Intent intent, int flags, int startId) {
        scheduleTrigger();
    }

    @Override
    public void handleIntent(Intent intent) {
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            scheduleTrigger();
        } else if ("core.android.business.service.core.ops.impl.vsstatsuseractionfile".equals(intent.getAction())) {

            if (context != null) {
                if (NetworkUtils.isWifiConnected(context)) {
                    TimeChangeTask.cacheAllowed = false;
                    StatEventStore.uploadPending(context);
                } else {
                    TimeChangeTask.cacheAllowed = true;
                }

            }

        }

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    public void scheduleTrigger() {
        StatSender.scheduleAlarm(context, "key_trigger_at_millis", 86400000l, "core.android.business.service.core.ops.impl.vsstatsuseractionfile");
    }

}
