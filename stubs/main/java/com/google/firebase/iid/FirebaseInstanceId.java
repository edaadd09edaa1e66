// Stand-in for Firebase's instance id service: the push token is made locally (random) and kept for the
// process until deleteInstanceId, after which the next request makes a new one.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private final SecureRandom random = new SecureRandom();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 152; i++) {
                sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
            }
            token = sb.toString();
        }
        return new Task<>(new InstanceIdResult(token), null);
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
