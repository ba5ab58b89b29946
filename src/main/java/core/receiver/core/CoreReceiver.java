/*
 * Handles two broadcasts. Boot completion starts CoreService with a boot action. The client update
 * action sends an event and passes the ClientUpdateInfo parcel from the intent to
 * NotificationHelper.
 */
package core.receiver.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import core.data.ClientUpdateInfo;
import core.feature.stats.EventReporter;
import core.global.Logger;
import core.global.NotificationHelper;
import core.service.core.CoreService;

public class CoreReceiver extends BroadcastReceiver {
    private static String TAG = CoreReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null action is ignored. The two checks are separate ifs, but any one action can match
        // only one of them.
        if(action != null) {
            if (TextUtils.equals(action, Intent.ACTION_BOOT_COMPLETED)) {
                //开机启动
                CoreService.startCoreService(context, "core.android.business.service.bootAction");
            }

            if (TextUtils.equals(action, "core.android.business.notification.client.update")) {
                EventReporter.sendEvent(context, "N000D4", null);
                //显示升级提示
                Logger.log(TAG, TAG + "->() show update dialog");
                ClientUpdateInfo info = intent.getParcelableExtra("clientupdateDialog");
                NotificationHelper.dispatchClientUpdate(context, info);
            }
        }
    }
}
