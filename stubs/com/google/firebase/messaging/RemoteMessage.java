/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage, which needs Google's servers and cannot
 * run here: a push message read from an intent's string extras, "from" being its sender.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras == null ? new Bundle() : extras;
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // This stub drops only "from"; the real getData also leaves out reserved keys such as
            // those starting with "google.".
            if (!"from".equals(key) && value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
