/*
 * Reacts to two broadcasts. After device boot it starts the core service with a boot action. On
 * the client-update notification action it records a tracking event and shows an update dialog
 * built from a parcelable extra. Any other action, or an intent without an action, is ignored.
 */
package core.android.business.receiver.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import core.android.business.data.ClientUpdateInfo;
import core.android.business.feature.statistics.ActionTracker;
import core.android.business.global.Logger;
import core.android.business.global.NotificationHelper;
import core.android.business.service.core.CoreService;

public class CoreReceiver extends BroadcastReceiver {

	private static String TAG = CoreReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		if (TextUtils.equals(action, Intent.ACTION_BOOT_COMPLETED)) {
			CoreService.launchWithAction(context, "core.android.business.service.bootAction");
		}

		// The extra is passed on exactly as read, so it is null when the sender did not attach it.
		if (TextUtils.equals(action, "core.android.business.notification.client.update")) {
			ActionTracker.track(context, "N000D4", null);
			Logger.debug(TAG, TAG + "->() show update dialog");
			ClientUpdateInfo updateInfo = intent.getParcelableExtra("clientupdateDialog");
			NotificationHelper.showClientUpdateDialog(context, updateInfo);
		}
	}

}
