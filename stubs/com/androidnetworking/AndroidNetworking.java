// Stand-in for the Fast Android Networking library, which no registry here serves: keeps the context.
package com.androidnetworking;

import android.content.Context;

public class AndroidNetworking {

    private static Context context;

    public static void initialize(Context context) {
        AndroidNetworking.context = context;
    }
}
