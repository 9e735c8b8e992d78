// Stand-in for Firebase Cloud Messaging's service (com.google.firebase:firebase-messaging): push
// delivery needs Google's servers and the served versions are AndroidX-only.
// A message arrives as the extras of the Intent that starts the service: RemoteMessage.EXTRA_TITLE
// and EXTRA_BODY are the notification, every other string extra is the data map.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(RemoteMessage.fromExtras(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
