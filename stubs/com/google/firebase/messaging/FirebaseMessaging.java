// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (see README: Firebase Cloud Messaging
// stand-in): holds this device's push token, issuing a new random one when none is held.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final SecureRandom random = new SecureRandom();
    private String token;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            StringBuilder newToken = new StringBuilder();
            for (int i = 0; i < 32; i++) {
                newToken.append(Integer.toHexString(random.nextInt(16)));
            }
            token = newToken.toString();
        }
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> deleteToken() {
        token = null;
        return Tasks.forResult(null);
    }
}
