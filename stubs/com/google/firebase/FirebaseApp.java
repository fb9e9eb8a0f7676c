// Stand-in for Firebase (its server can't be had here): keeps the application context.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static Context context;

    /**
     * Returns nothing here, unlike Firebase, whose initializeApp returns the FirebaseApp or null.
     */
    public static void initializeApp(Context context) {
        FirebaseApp.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
