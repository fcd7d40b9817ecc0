// Stands in for Firebase Cloud Messaging's FirebaseMessagingService (no push server here): a message started with this service, as the SDK delivers one, reaches onMessageReceived on a worker thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Bundle extras = intent == null ? null : intent.getExtras();
        // Any intent with extras counts as a message here; the real service checks the action
        // first.
        executor.execute(() -> {
            if (extras != null) {
                onMessageReceived(new RemoteMessage(extras));
            }
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
