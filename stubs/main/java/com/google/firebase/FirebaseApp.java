// Stand-in for Firebase's app object (the push service's client is not to be had here): initializeApp
// only keeps the context.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }
}
