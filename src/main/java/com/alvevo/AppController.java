/*
 * Sets up app-wide services once per process and exposes them through a static instance. onCreate
 * stores the instance first, then starts Crashlytics, Firebase and the networking library. It also
 * creates the Bluetooth controller and the text-to-speech helper. Finally it initializes the
 * networking library again with a client backed by an on-disk HTTP cache. Other code reaches this
 * shared state through getInstance, including the current Activity that MainActivity registers.
 */
package com.alvevo;

import android.app.Activity;
import android.app.Application;

import com.androidnetworking.AndroidNetworking;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.alvevo.Service.BluetoothController;
import com.alvevo.Service.TextToSpeach;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class AppController extends Application {

    private BluetoothController bluetoothController;


    public static void setInstance(AppController instance) {
        AppController.instance = instance;
    }

    /**
     * Null until onCreate runs; callers of getInstance depend on Application.onCreate running
     * before any activity.
     */
    private static AppController instance;

    TextToSpeach textToSpeach;

    /**
     * Set by MainActivity.onCreate and stays null until then.
     */
    private Activity activity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fabric.with(this, new Crashlytics());
        this.bluetoothController = new BluetoothController();
        FirebaseApp.initializeApp(this);
        // Initialized here with the library's default client; setupHttpCache then initializes it
        // again with the caching client.
        AndroidNetworking.initialize(getApplicationContext());

        setupHttpCache();
        initTextToSpeach();
    }

    private void initTextToSpeach() {

        textToSpeach= new TextToSpeach();
    }

    private void setupHttpCache() {
        // 50 × 1024 × 1024 = 52,428,800 bytes of disk cache, kept in web-cache under the app's
        // cache directory.
        int cacheSize = 50 * 1024 * 1024;
        File httpCacheDirectory = new File(getCacheDir(), "web-cache");
        Cache cache = new Cache(httpCacheDirectory, cacheSize);

        OkHttpClient.Builder cacheClientBuilder = new OkHttpClient.Builder()
                .addNetworkInterceptor(chain -> {
                    okhttp3.Response originalResponse = chain.proceed(chain.request());
                    int maxAge = 60 * 60 * 24 * 365; // 1 year
                    return originalResponse.newBuilder()
                            .header("Cache-Control", "max-age=" + maxAge)
                            .build();
                })
                .cache(cache);

        OkHttpClient okHttpClient = cacheClientBuilder.build();
        AndroidNetworking.initialize(getApplicationContext(), okHttpClient);
    }

    public static AppController getInstance() {
        return instance;
    }

    /**
     * MainActivity calls this on every resume to refresh paired devices, so it must not return
     * null after onCreate.
     */
    public BluetoothController getmBluetoothController() {
        return bluetoothController;
    }

    public void setmBluetoothController(BluetoothController bluetoothController) {
        this.bluetoothController = bluetoothController;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public TextToSpeach getTextToSpeach() {
        return textToSpeach;
    }

    public void setTextToSpeach(TextToSpeach textToSpeach) {
        this.textToSpeach = textToSpeach;
    }

}
