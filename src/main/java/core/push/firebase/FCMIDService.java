/*
 * Firebase instance-ID service that, each time the platform reports a refreshed registration
 * token, removes this install from the "test" messaging topic.
 */
package core.push.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class FCMIDService extends FirebaseInstanceIdService {

    private static final String TAG = FCMIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        final String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        final String id = FirebaseInstanceId.getInstance().getId();
        final long creationTime = FirebaseInstanceId.getInstance().getCreationTime();
        final FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        // Only this one topic is left; topics added by FcmTopicSubscriber are not touched here.
        firebaseMessaging.unsubscribeFromTopic("test");
    }
}
