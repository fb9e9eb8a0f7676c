/*
 * Receives FCM messages and rebroadcasts each data payload inside the app as JSON through
 * LocalBroadcastManager. The broadcast uses the NEW_NOTIFICATION_EVENT action and carries the JSON
 * in the extra keyed by Constant.KEY_RAW_JSON_DATA_NOTIFICATION. A static NotificationListener
 * slot is also kept here, but this service never calls it.
 */
package com.alvevo.Service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alvevo.MainActivity;

import java.util.Map;

import org.json.JSONObject;

public class CMFirebaseMessagingService extends FirebaseMessagingService {



    public CMFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Only the data map is forwarded; any notification title or body is not passed on.
        Log.d("onMessageReceived", remoteMessage.getData().toString());
        sendNewNotificationBroadcast(remoteMessage.getData());

    }


    //region BROADCAST NOTIFICATION
    private void sendNewNotificationBroadcast(Map<String, String> data) {


        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent intentBroadcast = new Intent();
        // The map becomes a JSON object string, so a payload with key type and value x arrives as
        // {"type":"x"}. Receivers must parse it back.
        intentBroadcast.putExtra(Constant.KEY_RAW_JSON_DATA_NOTIFICATION, new JSONObject(data).toString());
        intentBroadcast.setAction(Constant.NEW_NOTIFICATION_EVENT);
        // Limiting the intent to this package matches the local-only delivery of
        // LocalBroadcastManager.
        intentBroadcast.setPackage(getPackageName());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentBroadcast);

    }


    //endregion


    //region LISTENER
    public interface NotificationListener{
        void onNewNotification();
    }

    /**
     * Static, so a single listener is shared across the app; passing null to setListener clears
     * it.
     */
    private static NotificationListener listener = null;

    public static NotificationListener getListener() {
        return listener;
    }

    public static void setListener(NotificationListener listener) {
        CMFirebaseMessagingService.listener = listener;
    }
    //endregion
}
