package com.alvevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Launches MainActivity as Android does, and reads what it shows. */
public final class Launch {

    /** Snackbar colours by kind. */
    public static final String SUCCESS = "ff2e7d32", INFO = "ff1565c0", ERROR = "ffc62828", WARNING = "ffe65100";

    /**
     * The intent may be null. setup() runs the activity through resume, and the 100 ms of idling
     * lets work posted at startup finish.
     */
    public static MainActivity mainActivity(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(100);
        return activity;
    }

    public static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The snackbar on screen, as its text and colour ("text colour"), or null. */
    public static String snackbar(Activity activity) {
        // Waits 500 ms so that a snackbar posted or still animating in has been added before the
        // search.
        idle(500);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Scans from the last child so the newest snackbar wins when several are present.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View child = content.getChildAt(i);
            if (child instanceof Snackbar.SnackbarLayout) {
                TextView text = child.findViewById(android.support.design.R.id.snackbar_text);
                // Integer.toHexString gives lower-case ARGB with no leading zeros, which matches
                // the eight-digit "ff…" constants above.
                return text.getText() + " " + Integer.toHexString(((ColorDrawable) child.getBackground()).getColor());
            }
        }
        return null;
    }
}
