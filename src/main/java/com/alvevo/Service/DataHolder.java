/*
 * Holds the signed-in user in a static field. Whenever the field is set, it shows a connected-as
 * or signed-out snackbar depending on whether the new value is null.
 */
package com.alvevo.Service;

import android.widget.Toast;

import com.alvevo.AppController;
import com.alvevo.R;

public class DataHolder {
    private static Object user;

    public static Object getUser() {
        return user;
    }

    public static void setUser(Object user) {
        DataHolder.user = user;
        // Every call shows a snackbar, even when the same user is set again.
        if(user != null) {
            AppUtils.showToast(AppController.getInstance().getResources().getString(R.string.connected_as), Toast.LENGTH_SHORT);
        } else {
            AppUtils.showToast(AppController.getInstance().getResources().getString(R.string.signed_out), Toast.LENGTH_SHORT);
        }
    }
}
