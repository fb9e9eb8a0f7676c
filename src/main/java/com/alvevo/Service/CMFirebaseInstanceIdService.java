/*
 * Handles Firebase Instance ID token refreshes by logging the new token, and offers static helpers
 * to subscribe to and unsubscribe from FCM topics. Each helper starts the Firebase task and
 * swallows any failure to start it. When the task completes, it shows an info snackbar with a
 * success or failure string from the app resources.
 */
package com.alvevo.Service;

import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.alvevo.AppController;
import com.alvevo.R;

public class CMFirebaseInstanceIdService extends FirebaseInstanceIdService {

    /**
     * The refreshed token is only written to the log; this code does not send it anywhere.
     */
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        //Get the device token
        String token = FirebaseInstanceId.getInstance().getToken();

        Log.d("Token : ", token);
    }


    public static void subscribeToTopic(String mTopic){
        // task stays null if the call throws, so no listener is attached and the user sees no
        // message in that case.
        Task<Void> task = null;
        try {
            task = FirebaseMessaging.getInstance().subscribeToTopic(mTopic);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(task != null) {
            // The message defaults to the success string and switches to the failure string when
            // the task did not succeed.
            task.addOnCompleteListener(task1 -> {
                String msg = AppController.getInstance().getResources().getString(R.string.msg_subscribed);
                if (!task1.isSuccessful()) {
                    msg = AppController.getInstance().getResources().getString(R.string.msg_subscribe_failed);
                }
                AppUtils.showToast(msg, Toast.LENGTH_SHORT);
            });
        }
    }

    /**
     * Mirrors subscribeToTopic, using the unsubscribe call and its own success and failure
     * strings.
     */
    public static void unSubscribeTopic(String mTopic){
        Task<Void> task = null;
        try {
            task = FirebaseMessaging.getInstance().unsubscribeFromTopic(mTopic);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(task != null) {
            task.addOnCompleteListener(task1 -> {
                String msg = AppController.getInstance().getResources().getString(R.string.msg_unsubscribed);
                if (!task1.isSuccessful()) {
                    msg = AppController.getInstance().getResources().getString(R.string.msg_unsubscribe_failed);
                }
                AppUtils.showToast(msg, Toast.LENGTH_SHORT);
            });
        }
    }


}
