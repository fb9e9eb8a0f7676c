package com.alvevo.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvevo.Launch;
import com.alvevo.MainActivity;
import com.alvevo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JAndroidInterfaceTest {

    private MainActivity activity;
    private WebView webView;
    private JAndroidInterface bridge;

    @Before
    public void launch() {
        activity = Launch.mainActivity(null);
        webView = Launch.webView(activity);
        // The bridge object the page sees under the name JAndroid.
        bridge = (JAndroidInterface) shadowOf(webView).getJavascriptInterface("JAndroid");
    }

    @Test
    public void messagesShowTheirKindOfSnackbar() {
        // Each kind maps to one colour. Plain showToast counts as success.
        bridge.showToast("Réservation enregistrée");
        assertEquals("Réservation enregistrée " + Launch.SUCCESS, Launch.snackbar(activity));
        bridge.showInfoToast("Navette en approche");
        assertEquals("Navette en approche " + Launch.INFO, Launch.snackbar(activity));
        bridge.showWarningToast("Retard prévu");
        assertEquals("Retard prévu " + Launch.WARNING, Launch.snackbar(activity));
        bridge.showErrorToast("Paiement refusé");
        assertEquals("Paiement refusé " + Launch.ERROR, Launch.snackbar(activity));
    }

    @Test
    public void alertShowsTitleBodyAndOkButNothingWhenEitherIsMissing() {
        // A null title or a null body shows no dialog at all.
        bridge.showAlert(null, "Corps");
        bridge.showAlert("Titre", null);
        assertNull(ShadowDialog.getLatestDialog());

        bridge.showAlert("Titre", "Corps");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Titre", ((TextView) alert.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Corps", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals("OK", alert.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void loaderShowsOnceUncancelableAndHides() {
        // A second showLoader while one is up adds no dialog. The loader cannot be cancelled by
        // the user.
        bridge.showLoader(null);
        bridge.showLoader(null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        assertFalse(shadowOf(loader).isCancelable());
        assertEquals(R.style.CustomDialogTheme, ((ContextThemeWrapper) loader.getContext()).getThemeResId());

        bridge.hideLoader(null);
        assertFalse(loader.isShowing());
    }

    @Test
    public void dialogsAndToastsAskedFromThePageThreadShowOnTheUiThread() throws Exception {
        // checkActivities makes startActivity fail when no activity resolves the intent, so
        // openUrl takes its no-app path.
        shadowOf(activity.getApplication()).checkActivities(true);
        // JavaScript interface calls arrive on a background thread. The bridge must post its UI
        // work, which appears only after the looper idles.
        Thread page = new Thread(() -> {
            bridge.showAlert("Titre", "Corps");
            bridge.showLoader(null);
            bridge.openUrl("https://maps.example/gare");
        });
        page.start();
        page.join();
        Launch.idle(0);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getShownDialogs().get(0).isShowing() && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.no_app_to_handle_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneImeiIsTheDeviceIdOrEmptyWithAMessageWhenRefused() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("356938035643809");
        assertEquals("356938035643809", bridge.getPhoneImei(null));

        shadowOf(telephony).setReadPhoneStatePermission(false);
        assertEquals("", bridge.getPhoneImei(null));
        assertEquals("Impossible de récupérer le IMEI " + Launch.INFO, Launch.snackbar(activity));
    }

    @Test
    public void openUrlStartsAViewerOrSaysNoAppCanOpenIt() {
        bridge.openUrl("https://maps.example/gare");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://maps.example/gare"), started.getData());

        shadowOf(activity.getApplication()).checkActivities(true);
        bridge.openUrl("https://maps.example/gare");
        assertEquals(activity.getString(R.string.no_app_to_handle_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyCacheClearsTheWebViewCacheAndFinishActivityClosesTheApp() {
        bridge.emptyCache(null);
        assertTrue(shadowOf(webView).wasClearCacheCalled());
        bridge.finishActivity(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void currentUserIsHeldOrSignedOut() {
        // The user JSON is kept as given in DataHolder. A null value signs out and clears it.
        bridge.sendCurrentUser("{\"id\":7}");
        assertEquals("{\"id\":7}", DataHolder.getUser());
        assertEquals(activity.getString(R.string.connected_as) + " " + Launch.INFO, Launch.snackbar(activity));

        bridge.sendCurrentUser(null);
        assertNull(DataHolder.getUser());
        assertEquals(activity.getString(R.string.signed_out) + " " + Launch.INFO, Launch.snackbar(activity));
    }

    @Test
    public void eventNameIsEscapedForTheTemplateLiteral() {
        // Backslash, backtick, "${" and "%" are escaped so the name cannot end the template
        // literal, start an interpolation, or be percent-decoded in the javascript: URL. The data
        // is Base64: "{}" gives "e30=" plus the newline that Base64.DEFAULT adds.
        JAndroidInterface.sendCustomEvent(webView, "a\\b`c${d}%e", "{}");
        assertEquals("javascript:sendEvent(`a\\\\b\\`c\\${d}\\x25e`, `e30=\n`);", shadowOf(webView).getLastLoadedUrl());
    }
}
