package com.alvevo.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import com.alvevo.Launch;
import com.alvevo.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CMFirebaseMessagingServiceTest {

    @Test
    public void messageReachesTheOpenPageAsAnEventWhileTheActivityIsStarted() throws Exception {
        // Built through setup() so that the activity is resumed and able to receive forwarded
        // messages.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebView webView = Launch.webView(controller.get());

        deliver("42");
        String url = shadowOf(webView).getLastLoadedUrl();
        // The page gets the message fields as a JSON object, Base64-encoded inside a template
        // literal.
        Matcher event = Pattern.compile("javascript:sendEvent\\(`NEW_NOTIFICATION_EVENT`, `([^`]*)`\\);").matcher(url);
        assertTrue(url, event.matches());
        JSONObject data = new JSONObject(new String(Base64.decode(event.group(1), Base64.DEFAULT)));
        assertEquals("42", data.getString("trajet"));
        assertEquals("Départ dans 5 min", data.getString("message"));

        // A broadcast carrying the raw JSON "{}" leaves the page untouched.
        controller.get().sendBroadcast(new Intent(Constant.NEW_NOTIFICATION_EVENT).putExtra(Constant.KEY_RAW_JSON_DATA_NOTIFICATION, "{}"));
        Launch.idle(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // While the activity is stopped, messages do not reach the page. After restart and resume,
        // new ones arrive again.
        controller.pause().stop();
        deliver("43");
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        controller.restart().resume();
        deliver("44");
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:sendEvent(`NEW_NOTIFICATION_EVENT`"));
        assertNotEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Delivers a push with trajet and message as extras, then runs the main looper so the
     * forwarded event lands.
     */
    private static void deliver(String trajet) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("trajet", trajet).putExtra("message", "Départ dans 5 min");
        Robolectric.buildService(CMFirebaseMessagingService.class, message).create().startCommand(0, 1);
        Launch.idle(0);
    }
}
