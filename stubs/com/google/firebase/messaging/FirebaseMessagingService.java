// Stand-in for Firebase Cloud Messaging (FirebaseMessagingService) so that the app runs without the real service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A plain service: the push client delivers by calling onMessageReceived and onNewToken. */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
