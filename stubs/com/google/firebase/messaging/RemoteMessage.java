// Stands in for Firebase Cloud Messaging's RemoteMessage (Firebase is not served here): a message's data and time to live, read from the Bundle it came in.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    /** The key of the time to live, in seconds. */
    public static final String TTL_KEY = "google.ttl";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only TTL_KEY is left out here; the real getData leaves out all reserved keys, such
            // as any starting with google.
            if (value instanceof String && !TTL_KEY.equals(key)) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public int getTtl() {
        Object ttl = bundle.get(TTL_KEY);
        return ttl == null ? 0 : Integer.parseInt(ttl.toString());
    }
}
