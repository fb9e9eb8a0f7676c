package com.alvevo.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.alvevo.AppController;
import com.alvevo.Launch;
import com.alvevo.MainActivity;
import com.alvevo.Model.Printable;
import com.alvevo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BluetoothControllerTest {

    /**
     * Counts prints. The lambda also fails the test if print runs off the main looper.
     */
    private int printed;
    private final Printable printable = () -> {
        assertSame(Looper.getMainLooper(), Looper.myLooper());
        printed++;
    };

    private static BluetoothController printer() {
        return AppController.getInstance().getmBluetoothController();
    }

    /**
     * Posts a message to the controller's handler and runs it. These tests use what 1 with state 3
     * to mark the printer connected, and 5 and 6 for a lost and a failed connection.
     */
    private static void send(int what, int state) {
        printer().obtainMessage(what, state, 0).sendToTarget();
        Launch.idle(0);
    }

    @Test
    public void connectedPrinterPrintsOnTheUiThread() throws Exception {
        MainActivity activity = Launch.mainActivity(null);
        send(1, 3);

        // print is called from another thread, and nothing prints until the main looper runs.
        Thread page = new Thread(() -> printer().print(printable, activity));
        page.start();
        page.join();
        assertEquals(0, printed);
        Launch.idle(0);
        assertEquals(1, printed);
    }

    @Test
    public void pickerConnectsTheFirstPairedPrinterThenPrintsOnce() {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Caisse");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        MainActivity activity = Launch.mainActivity(null);

        // With no connection, print opens the picker and holds the job until a printer is chosen.
        printer().print(printable, activity);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.bluetooth_list_title),
                ((TextView) picker.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        ListView list = picker.getListView();
        assertEquals("Caisse--00:11:22:33:44:55", list.getAdapter().getItem(0));
        // The first paired device is preselected, so OK alone picks it. Items read
        // "name--address".
        assertEquals(0, list.getCheckedItemPosition());
        assertEquals(0, printed);

        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launch.idle(0);
        assertEquals(activity.getString(R.string.printer_connected), ShadowToast.getTextOfLatestToast());
        // The held job prints once on connecting. A later connected message must not print it
        // again.
        assertEquals(1, printed);
        send(1, 3);
        assertEquals(1, printed);
    }

    @Test
    public void withNoPairedPrinterConnectOpensBluetoothSettings() {
        // With no paired devices, the dialog offers Android's Bluetooth settings instead of a
        // list.
        MainActivity activity = Launch.mainActivity(null);

        printer().print(printable, activity);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.no_device_connected),
                ((TextView) picker.findViewById(android.R.id.message)).getText().toString());
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launch.idle(0);
        assertEquals(new ComponentName("com.android.settings", "com.android.settings.bluetooth.BluetoothSettings"),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent());
    }

    @Test
    public void lostOrFailedConnectionSaysSoAndTheNextPrintOpensThePicker() {
        MainActivity activity = Launch.mainActivity(null);
        assertDisconnects(activity, 5, R.string.connection_printer_lost);
        assertDisconnects(activity, 6, R.string.unable_to_connect_printer);
    }

    /**
     * After a drop the controller counts as disconnected again, so the next print must show a new
     * picker rather than print.
     */
    private void assertDisconnects(MainActivity activity, int what, int message) {
        send(1, 3);
        send(what, 0);
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
        Object before = ShadowDialog.getLatestDialog();
        printer().print(printable, activity);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
