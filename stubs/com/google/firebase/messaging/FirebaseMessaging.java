/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging, which needs Google's servers and
 * cannot run here. It hands out one registration token, made at random on first use.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * This gives an already finished Task holding a random UUID, whereas the real getToken
     * completes later with a token issued by FCM.
     */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
