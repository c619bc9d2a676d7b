/*
 * Deprecated FCM service that, on a token refresh, registers the token read from
 * FirebaseInstanceId.getToken() instead of the token passed to onNewToken.
 */
package ru.fensazo.android.api.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

@Deprecated
public class MyInstanceIdListenerService extends FirebaseMessagingService {
    @Override
    public void onNewToken(final String token) {

        final String instanceIdToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("Firebase Listener", "Refreshed token: " + instanceIdToken);

        FCMAPI.registerPushToken(instanceIdToken);
    }
}
