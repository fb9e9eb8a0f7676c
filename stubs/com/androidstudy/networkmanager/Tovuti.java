// Stand-in for the Tovuti network monitor library, which no registry here serves:
// watches CONNECTIVITY_ACTION broadcasts and reports the active network to a listener.
package com.androidstudy.networkmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Map;
import java.util.WeakHashMap;

public class Tovuti {

    public interface Listener {
        void onConnectivityChanged(int networkType, boolean isConnected, boolean wasConnected);
    }

    private static final Map<Context, Tovuti> monitors = new WeakHashMap<>();

    private final Context context;
    private BroadcastReceiver receiver;
    private boolean wasConnected;

    private Tovuti(Context context) {
        this.context = context;
    }

    public static Tovuti from(Context context) {
        Tovuti tovuti = monitors.get(context);
        if (tovuti == null) {
            tovuti = new Tovuti(context);
            monitors.put(context, tovuti);
        }
        return tovuti;
    }

    public Tovuti monitor(Listener listener) {
        stop();
        wasConnected = isConnected(activeNetwork());
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo network = activeNetwork();
                boolean isConnected = isConnected(network);
                listener.onConnectivityChanged(network == null ? -1 : network.getType(), isConnected, wasConnected);
                wasConnected = isConnected;
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return this;
    }

    public void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private NetworkInfo activeNetwork() {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    private static boolean isConnected(NetworkInfo network) {
        return network != null && network.isConnected();
    }
}
