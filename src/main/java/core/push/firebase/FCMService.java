package core.push.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import core.push.PushBean;
import core.push.PushService;

/**
 * Receives push messages and hands their data to PushService.
 */
public class FCMService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PushService.dispatchPush(getApplicationContext(), PushBean.toBundle(remoteMessage.getData()));
    }
}
