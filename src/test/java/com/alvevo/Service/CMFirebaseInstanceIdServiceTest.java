package com.alvevo.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alvevo.Launch;
import com.alvevo.MainActivity;
import com.alvevo.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CMFirebaseInstanceIdServiceTest {

    @Test
    public void tokenRefreshLogsTheInstanceToken() {
        // Starting the service with the instance-ID action triggers a token refresh, which logs
        // the token under the tag "Token : ".
        Robolectric.buildService(CMFirebaseInstanceIdService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), ShadowLog.getLogsForTag("Token : ").get(0).msg);
    }

    @Test
    public void topicsAreSubscribedAndUnsubscribedOrSayTheyFailed() {
        MainActivity activity = Launch.mainActivity(null);

        // A valid topic name succeeds. One with a space and "!" gives the failed message. Each
        // outcome shows its own info snackbar.
        CMFirebaseInstanceIdService.subscribeToTopic("navettes-lyon");
        assertEquals(activity.getString(R.string.msg_subscribed) + " " + Launch.INFO, Launch.snackbar(activity));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("navettes-lyon"));
        CMFirebaseInstanceIdService.subscribeToTopic("navettes lyon!");
        assertEquals(activity.getString(R.string.msg_subscribe_failed) + " " + Launch.INFO, Launch.snackbar(activity));

        CMFirebaseInstanceIdService.unSubscribeTopic("navettes-lyon");
        assertEquals(activity.getString(R.string.msg_unsubscribed) + " " + Launch.INFO, Launch.snackbar(activity));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("navettes-lyon"));
        // An empty topic name fails as well.
        CMFirebaseInstanceIdService.unSubscribeTopic("");
        assertEquals(activity.getString(R.string.msg_unsubscribe_failed) + " " + Launch.INFO, Launch.snackbar(activity));
    }
}
