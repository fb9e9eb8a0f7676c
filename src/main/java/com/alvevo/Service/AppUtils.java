/*
 * Reads the device IMEI through the telephony service and shows the app's Snacky snackbars on the
 * activity held by AppController. The four snackbar helpers each build a new snackbar with the
 * given text and duration, and differ only in style. showToast is simply the info style, so
 * callers that ask for a toast get a snackbar instead.
 */
package com.alvevo.Service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.alvevo.AppController;

import de.mateware.snacky.Snacky;

public class AppUtils {

    /**
     * Any exception from the lookup, including a missing service, is caught. The user then sees an
     * info snackbar and the caller gets an empty string, so callers must treat "" as no IMEI.
     */
    @SuppressLint("MissingPermission")
    public static String requestPhoneImei() {
        try {
            TelephonyManager tm = (TelephonyManager) AppController.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception e) {
            AppUtils.showToast("Impossible de récupérer le IMEI", Toast.LENGTH_SHORT);
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Goes through infoSnakbar, so like every helper here it needs AppController to hold a current
     * activity to attach to.
     */
    public static void showToast(String msg, int timeout) {
        infoSnakbar(msg, timeout);
    }


    /**
     * The timeout is passed straight to Snacky's duration, and the snackbar is shown at once on
     * AppController's current activity.
     */
    public static void successSnakbar(String msg, int timeout) {
        Snacky.builder()
                .setActivity(AppController.getInstance().getActivity())
                .setText(msg)
                .setDuration(timeout)
                .success()
                .show();
    }

    public static void infoSnakbar(String msg, int timeout) {
        Snacky.builder()
                .setActivity(AppController.getInstance().getActivity())
                .setText(msg)
                .setDuration(timeout)
                .info()
                .show();
    }

    public static void errorSnakbar(String msg, int timeout) {
        Snacky.builder()
                .setActivity(AppController.getInstance().getActivity())
                .setText(msg)
                .setDuration(timeout)
                .error()
                .show();
    }

    public static void warningSnakbar(String msg, int timeout) {
        Snacky.builder()
                .setActivity(AppController.getInstance().getActivity())
                .setText(msg)
                .setDuration(timeout)
                .warning()
                .show();
    }


}
