/*
 * Re-evaluates the floating service on every broadcast it gets, whatever the action, by handing
 * the context to FloatingService.startIfEnabled, which starts or stops it.
 */
package core.feature.floatingwindow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import core.feature.floatingwindow.service.FloatingService;

/**
 * Receiver that starts or stops the floating service.
 */
public class FloatingBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        FloatingService.startIfEnabled(context);
    }

}
