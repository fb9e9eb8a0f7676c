package com.alvevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvevo.Service.JAndroidInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The start URL the app loads. Links under it stay inside the WebView.
     */
    private static final String PORTAL = "https://shuttle-portal.example";

    @Test
    public void launchLoadsThePortalWithTheBridgeBehindTheSplash() {
        MainActivity activity = Launch.mainActivity(null);

        WebView webView = Launch.webView(activity);
        assertEquals(PORTAL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("JAndroid") instanceof JAndroidInterface);
        // The splash stays up and the WebView stays invisible until a portal page has finished
        // loading.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_screen).getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());
    }

    @Test
    public void pageWithAPortalTitleShowsTheWebViewAndAnyOtherReloadsBehindTheSplash() {
        MainActivity activity = Launch.mainActivity(null);
        WebView webView = Launch.webView(activity);
        View splash = activity.findViewById(R.id.splash_screen);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A title like "Navettes | Portail" marks a real portal page, so the splash goes and the
        // WebView shows.
        shadowOf(webView).pushEntryToHistory("Navettes | Portail");
        client.onPageFinished(webView, PORTAL + "/accueil");
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // Any other title counts as a failed page: the splash returns and the same URL is loaded
        // again.
        shadowOf(webView).pushEntryToHistory("Erreur");
        client.onPageFinished(webView, PORTAL + "/trajets");
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals(PORTAL + "/trajets", shadowOf(webView).getLastLoadedUrl());

        // While the WebView is on about:blank, a finish event for the old URL does not reload it,
        // though the splash stays up.
        webView.loadUrl("about:blank");
        client.onPageFinished(webView, PORTAL + "/trajets");
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, splash.getVisibility());
    }

    @Test
    public void onlyPortalUrlsLoadInTheAppAndOthersOpenOutsideIt() {
        // A VIEW intent with a portal link opens that link directly. A link to another host falls
        // back to the portal root.
        String link = PORTAL + "/trajets/42";
        MainActivity activity = Launch.mainActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals(link, shadowOf(Launch.webView(activity)).getLastLoadedUrl());

        activity = Launch.mainActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/trajets/42")));
        WebView webView = Launch.webView(activity);
        assertEquals(PORTAL, shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // false keeps portal links in the WebView. true means the app handled the link by starting
        // an outside viewer.
        assertFalse(client.shouldOverrideUrlLoading(webView, link));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/trajets/42"));
        assertEquals(Uri.parse("https://other.example/trajets/42"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void networkChangesShowTheirSnackbarAndReloadThePendingPage() {
        MainActivity activity = Launch.mainActivity(null);
        WebView webView = Launch.webView(activity);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PORTAL + "/trajets");
        // The last finished page (/trajets) is the one restored on reconnect, not the later
        // /erreur request.
        webView.loadUrl(PORTAL + "/erreur");

        setNetwork(activity, false);
        // After ten seconds of idling, the no-internet snackbar is still the one shown.
        Launch.idle(10000);
        assertEquals(activity.getString(R.string.no_internet) + " " + Launch.ERROR, Launch.snackbar(activity));

        setNetwork(activity, true);
        assertEquals(activity.getString(R.string.connected_internet) + " " + Launch.SUCCESS, Launch.snackbar(activity));
        assertEquals(PORTAL + "/trajets", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Sets or clears the active network (null means offline), then sends the connectivity
     * broadcast the monitor listens for.
     */
    private static void setNetwork(Context context, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void popupWindowOpensOverThePageAndBackGoesBackThenClosesIt() {
        MainActivity activity = Launch.mainActivity(null);
        WebView webView = Launch.webView(activity);
        ViewGroup root = activity.findViewById(R.id.parentPanel);

        // A popup is added to parentPanel and hides the main WebView. Closing it removes the popup
        // and shows the main view again.
        WebView popup = openPopup(webView);
        assertSame(root, popup.getParent());
        assertEquals(View.GONE, webView.getVisibility());
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        assertNull(popup.getParent());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // Back goes back inside the popup while it can, then closes it. Only with no popup does
        // back reach the main WebView.
        popup = openPopup(webView);
        shadowOf(popup).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(popup).getGoBackInvocations());
        shadowOf(popup).setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(popup.getParent());
        assertEquals(View.VISIBLE, webView.getVisibility());

        shadowOf(webView).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    /**
     * Acts as the page calling window.open. onCreateWindow must put its new WebView into the
     * transport before returning, since no idling follows.
     */
    private static WebView openPopup(WebView webView) {
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message);
        return transport.getWebView();
    }
}
