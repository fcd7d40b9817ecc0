/*
 * Turns each incoming push message into a notification record and hands it to NotificationHelper
 * for display, logging an analytics event first; null messages and messages that yield no record
 * are dropped.
 */
package io.belnetia.app;

import app.crypto.XorDecoder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.belnetia.analytics.AnalyticsTracker;
import io.belnetia.util.NotificationHelper;
import io.belnetia.db.model.NotificationRecord;

public class FCMService extends FirebaseMessagingService {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null) return;
        AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));
        NotificationRecord record = NotificationHelper.fromRemoteMessage(remoteMessage);
        // A null record ends handling here, so no notification work is done for that message.
        if (record == null) return;
        NotificationHelper.handleNotification(this, record);
    }

}
