// Stands in for Firebase Cloud Messaging's FirebaseMessaging (no push server here): a topic subscription completes at once, as there is no server to tell.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        // Any topic succeeds here; Firebase throws on an invalid topic name.
        return Tasks.forResult(null);
    }
}
