/*
 * Broadcast receiver that accepts delivered intents and takes no action on them.
 */
package core.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 不做任何处理
    }
}
