/*
 * Hosts the portal web app in a WebView shown behind a splash image. onCreate registers the
 * activity with AppController, starts network monitoring, inflates the views, registers a local
 * notification receiver, and configures and loads the WebView. Portal links stay in the view,
 * while other links are passed to the JAndroid bridge. A finished page whose title lacks "|" is
 * treated as not ready: the splash returns, the URL is kept in pendingUrl, and it is loaded again
 * now or after the network reconnects. Popups get their own WebView stacked over the main one,
 * which a script close or Back removes. onStop tears down monitoring and the receiver, and
 * onRestart restores them.
 */
package com.alvevo;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidstudy.networkmanager.Tovuti;
import com.gun0912.tedpermission.PermissionListener;
import com.alvevo.Service.AppUtils;
import com.alvevo.Service.Constant;
import com.alvevo.Service.JAndroidInterface;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements PermissionListener {

    private String startUrl;
    /**
     * Set only after the first load has been posted, so a reconnect that arrives earlier leaves
     * pendingUrl untouched.
     */
    private boolean webViewReady;
    static String TAG = "MainActivity";

    private ImageView splashScreen;
    private WebView popupWebView;
    private WebView webView;
    private ConstraintLayout rootLayout;

    /**
     * Holds the URL of a page judged not ready. It is cleared when a ready page finishes or when a
     * reconnect reloads it.
     */
    private String pendingUrl = null;

    private static final String PORTAL_URL = "https://shuttle-portal.example";

    private BroadcastReceiver notificationReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init Activity
        AppController.getInstance().setActivity(this);

        // Views are inflated before the receiver and WebView setup run, because those paths use
        // webView and splashScreen.
        observeNetwork();
        initViews();
        registerNotificationReceiver();
        initWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes paired Bluetooth devices each time the activity comes to the foreground.
        AppController.getInstance().getmBluetoothController().fetchPairedDevices();
    }

    protected void onWebViewReady() {
        setupWebViewOptions();

        setupWebViewClient();

        loadInitialUrl();
        webViewReady = true;
    }

    private void observeNetwork() {
        Tovuti.from(this).monitor((networkType, isConnected, wasConnected) -> {
            if (isConnected) {
                AppUtils.successSnakbar(getString(R.string.connected_internet), Snackbar.LENGTH_LONG);
                // A URL left by updatePageState is retried once the connection returns, and then
                // forgotten.
                if (pendingUrl != null && webViewReady) {
                    webView.loadUrl(pendingUrl);
                    pendingUrl = null;
                }
            } else {
                AppUtils.errorSnakbar(getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE);
            }
        });
    }

    /* Notifications */
    private void registerNotificationReceiver() {
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only this action is handled. Its raw JSON extra, which may be null, is sent to
                // the page as a custom event through the bridge. Any exception is printed so the
                // receiver keeps running.
                if (intent != null && intent.getAction() != null &&
                        intent.getAction().equalsIgnoreCase(Constant.NEW_NOTIFICATION_EVENT)) {
                    try {
                        JAndroidInterface.sendCustomEvent(webView,
                                Constant.NEW_NOTIFICATION_EVENT,
                                intent.getStringExtra(Constant.KEY_RAW_JSON_DATA_NOTIFICATION));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.NEW_NOTIFICATION_EVENT);
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, intentFilter);
    }

    private void unregisterNotificationReceiver() {
        // Skipped when nothing was ever registered; an exception from unregistering is printed and
        // ignored.
        if (notificationReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* WebView */
    private void loadInitialUrl() {
        Uri data = getIntent().getData();
        // A deep link is used only when it shares the portal's scheme and host. Anything else,
        // including an intent with no data, falls back to PORTAL_URL. Either load is posted to run
        // 100 ms later.
        if (data != null && isPortalUrl(data)) {
            startUrl = data.toString();
            webView.postDelayed(() -> webView.loadUrl(data.toString()), 100);
        } else {
            webView.postDelayed(() -> webView.loadUrl(PORTAL_URL), 100);
        }
    }

    private boolean isPortalUrl(Uri uri) {
        Uri portal = Uri.parse(PORTAL_URL);
        return portal.getScheme().equalsIgnoreCase(uri.getScheme())
                && portal.getHost().equalsIgnoreCase(uri.getHost());
    }

    private void setupWebViewClient() {
        JAndroidInterface bridge = new JAndroidInterface(MainActivity.this, webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                if (url.indexOf(".") == url.lastIndexOf(".")) {
                    String title = MainActivity.this.webView.getTitle();
                    // A title containing "|" marks the page as ready; any other title, or none at
                    // all, is handled as not ready.
                    if (title != null && title.toLowerCase().contains("|")) {
                        updatePageState(0, url);
                    } else {
                        updatePageState(-1, url);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning false keeps portal links in this WebView. Every other link goes to the
                // bridge, and its result decides whether the WebView skips loading the link.
                if (isPortalUrl(Uri.parse(url))) {
                    return false;
                }
                return bridge.openUrl(url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Log.d("JInterface", "onReceivedError " + description);
            }

            // The API 23+ form of the error callback; both forms only log the error.
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                Log.d("JInterface", "onReceivedError " + error.getDescription().toString());
            }
        });
        // Exposes the same bridge object to page scripts under the name JAndroid.
        webView.addJavascriptInterface(bridge, "JAndroid");
    }

    private void updatePageState(int state, String url) {
        // For a not-ready page, the first sighting of a URL stores it and loads it again behind
        // the splash. If the same URL finishes not ready again while still pending, it is not
        // reloaded and waits for a reconnect. For example: X not ready → pending X and reload; X
        // not ready again → no reload.
        if (state == -1) {
            boolean reloaded = url.equals(pendingUrl);
            pendingUrl = url;
            splashScreen.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
            if (!reloaded) {
                webView.loadUrl(pendingUrl);
            }
        } else {
            // A ready page reveals the WebView and drops any pending retry.
            splashScreen.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            pendingUrl = null;
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webview);
        splashScreen = findViewById(R.id.splash_screen);
        rootLayout = findViewById(R.id.parentPanel);
        // Starts with the splash showing and the WebView INVISIBLE rather than GONE, so the
        // WebView keeps its layout while it loads behind the splash.
        splashScreen.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    private void initWebView() {
        onWebViewReady();
    }

    /**
     * Shared by the main WebView and every popup so both behave alike. It turns on JavaScript, DOM
     * storage, multiple windows, and file and content access.
     */
    private void configureWebSettings(WebView webVw) {
        WebSettings webSettings = webVw.getSettings();

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSaveFormData(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setNeedInitialFocus(true);

        webVw.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);


        // Uses hardware layers on KitKat and later, and software layers below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webVw.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webVw.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    protected void setupWebViewOptions() {
        configureWebSettings(webView);

        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                popupWebView = new WebView(MainActivity.this);
                configureWebSettings(popupWebView);
                popupWebView.setWebViewClient(new WebViewClient());
                popupWebView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                popupWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onCloseWindow(WebView window) {
                        rootLayout.removeView(popupWebView);
                        popupWebView = null;
                        webView.setVisibility(View.VISIBLE);
                    }
                });
                webView.setVisibility(View.GONE);
                splashScreen.setVisibility(View.GONE);
                rootLayout.addView(popupWebView);
                WebView.WebViewTransport wvt = (WebView.WebViewTransport) resultMsg.obj;
                wvt.setWebView(popupWebView);
                resultMsg.sendToTarget();
                return true;
            }
        };

        webView.setWebChromeClient(chromeClient);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the popup's history, then closes the popup. With no popup it walks the
        // main history. Only when neither case applies does the default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupWebView != null) {
                if (popupWebView.canGoBack()) {
                    popupWebView.goBack();
                    return true;
                } else {
                    rootLayout.removeView(popupWebView);
                    popupWebView = null;
                    webView.setVisibility(View.VISIBLE);
                    // Closing the popup returns false directly, without calling super.onKeyDown
                    // for this press.
                    return false;
                }
            } else if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    public void onPermissionGranted() {
        // Runs the whole WebView setup again and reloads the initial URL.
        onWebViewReady();
    }

    @Override
    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        // Setup runs again only when at least one permission is listed as denied.
        if (deniedPermissions.size() > 0) {
            onWebViewReady();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Restores the network monitor and notification receiver that onStop removed.
        observeNetwork();
        registerNotificationReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops network monitoring while the activity is not visible, so reconnect callbacks do
        // not touch the WebView.
        Tovuti.from(this).stop();
        unregisterNotificationReceiver();
    }
}
