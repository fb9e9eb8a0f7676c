// Stand-in for the Snacky snackbar library, which no registry here serves:
// builds a design Snackbar on the activity's content view, coloured by kind.
package de.mateware.snacky;

import android.app.Activity;
import android.support.design.widget.Snackbar;

/**
 * Builds a design Snackbar over the activity's content view, with one fixed background colour per
 * kind; set the activity before calling any kind.
 */
public class Snacky {

    private Activity activity;
    private CharSequence text;
    private int duration;

    public static Snacky builder() {
        return new Snacky();
    }

    public Snacky setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public Snacky setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public Snacky setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public Snackbar success() {
        return make(0xFF2E7D32);
    }

    public Snackbar info() {
        return make(0xFF1565C0);
    }

    public Snackbar error() {
        return make(0xFFC62828);
    }

    public Snackbar warning() {
        return make(0xFFE65100);
    }

    private Snackbar make(int colour) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), text, duration);
        snackbar.getView().setBackgroundColor(colour);
        return snackbar;
    }
}
