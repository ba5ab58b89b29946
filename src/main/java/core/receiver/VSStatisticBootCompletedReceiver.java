/*
 * Uploads pending stat events whenever a network is available; the intent's action is not checked,
 * so any delivered broadcast triggers it.
 */
package core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import core.feature.stats.StatEventStore;
import core.util.NetworkUtils;

public class VSStatisticBootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            StatEventStore.uploadPending(context);
        }
    }
}
