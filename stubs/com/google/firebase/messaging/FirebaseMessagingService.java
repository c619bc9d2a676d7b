// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase messaging, not served):
// a plain service whose two callbacks the app overrides; nothing delivers messages to it here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
