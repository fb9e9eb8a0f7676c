// Stand-in for the Fast Android Networking library, which no registry here serves: keeps the context and client.
package com.androidnetworking;

import android.content.Context;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    private static Context context;
    private static OkHttpClient client;

    public static void initialize(Context context) {
        AndroidNetworking.context = context;
    }

    public static void initialize(Context context, OkHttpClient client) {
        initialize(context);
        AndroidNetworking.client = client;
    }
}
