/*
 * Drives printing on a paired Bluetooth printer through the zj BluetoothService, with this class
 * acting as the Handler that receives that service's connection messages. When a connection is
 * marked live, print() prints at once. Otherwise it stores the job in pendingPrintable and opens a
 * picker of bonded devices, and choosing one calls connect. When handleMessage later sees the
 * connected state, it prints the stored job and clears it. The connection flag, the selected MAC
 * and the pending job are shared between the dialog callbacks, handleMessage and print().
 */
package com.alvevo.Service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.alvevo.AppController;
import com.alvevo.MainActivity;
import com.alvevo.Model.Printable;
import com.alvevo.R;
import com.zj.btsdk.BluetoothService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothController extends Handler {

    /**
     * Set true only by the connected state message and set false on a lost or failed connection.
     * print() reads it to choose between printing directly and showing the picker.
     */
    private boolean mIsConnectedToAnDevice = false;

    /**
     * Filled by fetchPairedDevices and read by showDevicePicker, so the fetch must run first or
     * the picker shows the no-device message.
     */
    private List<BluetoothDevice> mPairedDevices = new ArrayList<>();
    /**
     * Holds the MAC currently selected in the picker, not one confirmed as connected; cancelling
     * the picker resets it to null.
     */
    private String mConnectedDeviceMac;

    /**
     * Job waiting for a connection: handleMessage prints and clears it on connect, and the cancel
     * button discards it.
     */
    private Printable pendingPrintable;
    /**
     * The service is given this Handler so that its state messages arrive in handleMessage. It is
     * built together with the controller, so AppController must already be initialised.
     */
    private BluetoothService mService = new BluetoothService(AppController.getInstance().getApplicationContext(),
            this);

    /**
     * Clears and refills the existing list rather than replacing it, so a reference obtained
     * earlier from getmPairedDevices sees the new devices.
     */
    public void fetchPairedDevices()
    {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 获取已经配对了的蓝牙设备
        Set<BluetoothDevice> pairedDevice =
                mBluetoothAdapter.getBondedDevices();
        mPairedDevices.clear();
        mPairedDevices.addAll(pairedDevice);
    }

    private void showDevicePicker(final Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.bluetooth_list_title)
                .setNegativeButton(android.R.string.cancel, (dialog, id) -> { mConnectedDeviceMac = null; pendingPrintable = null; })
                .setPositiveButton(R.string.connect_bluetooth, (dialog, which) -> {
                    // With a selection, connect runs asynchronously and its outcome arrives later
                    // in handleMessage. With no selection, which is the no-device case, the user
                    // is sent to the system Bluetooth settings to pair a device.
                    if(mConnectedDeviceMac != null)
                    {
                        mService.connect(mService.getDevByMac(mConnectedDeviceMac));
                    }
                    else
                    {
                        openBluetoothSettings();
                    }
                });

        if(mPairedDevices.size() > 0)
        {
            // Preselects the first device both as the checked row (index 0) and as
            // mConnectedDeviceMac, so pressing connect without touching the list uses it.
            mConnectedDeviceMac = mPairedDevices.get(0).getAddress();
            List<String> list = new ArrayList<String>();
            for (BluetoothDevice bt: mPairedDevices) {
                // Each row reads name--MAC for one bonded device.
                list.add(bt.getName() + "--" + bt.getAddress());
            }

            // Tapping a row overwrites the selected MAC. The row index maps straight back into
            // mPairedDevices because the rows were built in the same order.
            alertDialog.setSingleChoiceItems(list.toArray(
                    new String[list.size()]), 0, (dialog, which) -> mConnectedDeviceMac = mPairedDevices.get(which).getAddress());
        }
        else
        {
            alertDialog.setMessage(R.string.no_device_connected);
        }
        alertDialog.show();
    }

    /**
     * Opens the Settings app's Bluetooth screen by explicit component. Since it is started from
     * AppController instead of an activity, FLAG_ACTIVITY_NEW_TASK is set.
     */
    private void openBluetoothSettings() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName("com.android.settings",
                "com.android.settings.bluetooth.BluetoothSettings");
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppController.getInstance().startActivity(intent);
    }

    @Override
    public void handleMessage(Message msg) {
        // Message kinds other than the three handled here, and state changes other than connected,
        // are ignored.
        switch (msg.what) {
            case 1: // state change
                switch (msg.arg1) {
                    case 3: // connected
                        Toast.makeText(AppController.getInstance().getApplicationContext(), R.string.printer_connected,
                                Toast.LENGTH_SHORT).show();
                        mIsConnectedToAnDevice = true;
                        // The pending job prints only once and is then cleared, so a later
                        // reconnect does not print it again.
                        if (pendingPrintable != null) {
                            pendingPrintable.print();
                            pendingPrintable = null;
                        }
                        break;
                }
                break;
            case 5: // connection lost
                Toast.makeText(AppController.getInstance().getApplicationContext(), R.string.connection_printer_lost,
                        Toast.LENGTH_SHORT).show();
                // Clearing the flag makes the next print() show the picker again. Any pending job
                // is kept, so a later successful connection still prints it.
                mIsConnectedToAnDevice = false;
                break;
            case 6: // unable to connect
                Toast.makeText(AppController.getInstance().getApplicationContext(), R.string.unable_to_connect_printer,
                        Toast.LENGTH_SHORT).show();
                mIsConnectedToAnDevice = false;
                break;


        }
    }

    //region GETTERS AND SETTERS
    public List<BluetoothDevice> getmPairedDevices() {
        return mPairedDevices;
    }

    /**
     * Replaces the list object itself; later calls to fetchPairedDevices fill the new list.
     */
    public void setmPairedDevices(List<BluetoothDevice> pairedDevices) {
        this.mPairedDevices = pairedDevices;
    }

    public boolean ismIsConnectedToAnDevice() {
        return mIsConnectedToAnDevice;
    }

    public void setmIsConnectedToAnDevice(boolean mIsConnectedToAnDevice) {
        this.mIsConnectedToAnDevice = mIsConnectedToAnDevice;
    }

    public String getmConnectedDeviceMac() {
        return mConnectedDeviceMac;
    }

    public void setmConnectedDeviceMac(String mConnectedDeviceMac) {
        this.mConnectedDeviceMac = mConnectedDeviceMac;
    }

    public BluetoothService getmService() {
        return mService;
    }

    public void setmService(BluetoothService mService) {
        this.mService = mService;
    }

    //endregion
    public void print(Printable printable, Context context) {
        // context must be a MainActivity, or the cast throws ClassCastException. Both paths run on
        // its UI thread: when connected the job prints right away; otherwise it is stored and the
        // picker opens. A second call before connecting replaces the stored job.
        if(ismIsConnectedToAnDevice()) {
            ((MainActivity) context).runOnUiThread(printable::print);
        } else {
            ((MainActivity) context).runOnUiThread(() -> {
                pendingPrintable = printable;
                showDevicePicker(context);
            });
        }
    }
}
