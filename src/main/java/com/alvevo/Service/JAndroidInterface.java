/*
 * Bridge object exposed to JavaScript in a WebView. Page script calls each @JavascriptInterface
 * method, which logs the call and turns it into a native action: snackbars, a loading dialog,
 * alerts, opening URLs, clearing the cache or storing the current user. The WebView calls these
 * methods on a background thread, so methods that touch views post their work to the activity's UI
 * thread. sendCustomEvent goes the other way and calls the page's sendEvent function with a Base64
 * payload. Most methods return true whatever happens, so the return value tells the page nothing
 * about success.
 */
package com.alvevo.Service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alvevo.R;

public class JAndroidInterface{

    private final WebView webView;
    private Activity activity;
    /**
     * Created by the first showLoader call and reused afterwards; hideLoader only dismisses it and
     * never discards it.
     */
    private ProgressDialog progressDialog;

    public JAndroidInterface(Activity activity, WebView webView){
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public String getPhoneImei(String data) {
        Log.d("JInterface", "getPhoneImei"+ (data == null ? "" : data));
        // Returns AppUtils' result, which is an empty string when the IMEI cannot be read.
        return AppUtils.requestPhoneImei();
    }

    @JavascriptInterface
    public boolean finishActivity(String data) {
        // Closes this activity and the activities below it in the task that share its affinity.
        // The data argument is ignored.
        activity.finishAffinity();
        return true;
    }

    @JavascriptInterface
    public boolean hideLoader(String data) {
        Log.d("JInterface", "hideLoader"+ (data == null? "" : data));
        // Dismissal is posted to the UI thread; if showLoader never ran, the null check makes this
        // do nothing.
        activity.runOnUiThread(() -> {
            if(progressDialog!=null)
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
        });
        return true;
    }

    @JavascriptInterface
    public boolean showToast(String data) {
        Log.d("JInterface", "showToast"+ ((data != null) ? data : ""));
        // The "toast" here is a success-style snackbar.
        AppUtils.successSnakbar(data, Snackbar.LENGTH_SHORT);
        return true;
    }

    @JavascriptInterface
    public boolean openUrl(String data) {
        Log.d("openUrl", "openUrl"+ ((data != null) ? data : ""));
        try {
            // Any URI the page sends goes to ACTION_VIEW. Only a missing handler app is caught,
            // and its message is posted to the UI thread because this method runs off it.
            Uri webpage = Uri.parse(data);
            Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
            activity.startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
            activity.runOnUiThread(() -> Toast.makeText(activity, R.string.no_app_to_handle_url, Toast.LENGTH_LONG).show());
            e.printStackTrace();
        }
        return true;
    }


    @JavascriptInterface
    public boolean emptyCache(String data) {
        Log.d("emptyCache", "emptyCache"+ (data == null ? "" : data));
        // Passing true also deletes the cache files on disk, not only the cache in memory.
        activity.runOnUiThread(() -> this.webView.clearCache(true));
        return true;
    }

    @JavascriptInterface
    public boolean showErrorToast(String data) {
        Log.d("JInterface", "showErrorToast"+ ((data != null) ? data : ""));
        AppUtils.errorSnakbar(data, Snackbar.LENGTH_SHORT);
        return true;
    }

    @JavascriptInterface
    public boolean showInfoToast(String data) {
        Log.d("JInterface", "showInfoToast"+ ((data != null) ? data : ""));
        AppUtils.infoSnakbar(data, Snackbar.LENGTH_SHORT);
        return true;
    }


    @JavascriptInterface
    public boolean showWarningToast(String data) {
        Log.d("JInterface", "showWarningToast"+ (data != null ? data : ""));
        AppUtils.warningSnakbar(data, Snackbar.LENGTH_SHORT);
        return true;
    }


    @JavascriptInterface
    public boolean sendCurrentUser(String data) {
        Log.d("JInterface", "sendCurrentUser"+ (data == null ? "" : data));
        // Stores the raw string as the user object; a null string signs the user out and shows the
        // signed-out message.
        DataHolder.setUser(data);
        return true;
    }

    @JavascriptInterface
    public boolean showLoader(String data){
        Log.d("JInterface", "showLoader"+ (data == null ? "" : data));
        activity.runOnUiThread(() -> {
            // Built once with an indeterminate small spinner that neither back nor an outside tap
            // can cancel, so only hideLoader closes it.
            if(progressDialog==null){
                progressDialog = new ProgressDialog(activity,R.style.CustomDialogTheme);
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }

            // Repeated showLoader calls do not stack dialogs.
            if(!progressDialog.isShowing()){
                progressDialog.show();
            }
        });
        return true;
    }

    @JavascriptInterface
    public boolean showAlert(String title, String body)
    {
        Log.d("JInterface", "showAlert"+ ((title != null) ? title : ""));


        // Both title and body are required. If either is null, no dialog is shown, though true is
        // still returned.
        if(title!=null && body!=null){
            activity.runOnUiThread(() -> {
                AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(body);
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,"OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            });
        }

        return true;
    }


    /**
     * Must be called on the WebView's UI thread, as loadUrl requires. With DEFAULT flags the
     * payload is Base64 encoded with line breaks for long input, which a template literal accepts.
     * Base64 output holds no backtick or dollar, so only the event name needs escaping.
     */
    public static void sendCustomEvent(WebView webView,String event, @NonNull String data) {
        Log.d("JInterface", "sendCustomEvent" + data);
        byte[] encodeValue = Base64.encode(data.getBytes(), Base64.DEFAULT);
        Log.d("JInterface", "sendCustomEvent " + String.format("sendEvent(`%s`, `%s`);", event, new String(encodeValue)));
        webView.loadUrl(String.format("javascript:sendEvent(`%s`, `%s`);", escapeTemplateLiteral(event), new String(encodeValue)), null);
    }

    /**
     * Escapes the characters that would end or interpolate a JS template literal. Backslash goes
     * first so that later escapes are not doubled; then come backtick and dollar. Percent becomes
     * \x25 so that decoding of the javascript: URL cannot change the name. Example: a`b$c becomes
     * a\`b\$c. A null name becomes empty.
     */
    private static String escapeTemplateLiteral(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\")
                .replace("`", "\\`")
                .replace("$", "\\$")
                .replace("%", "\\x25");
    }
}
