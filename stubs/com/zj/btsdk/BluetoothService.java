// Stand-in for the receipt printer's Bluetooth SDK (the printer is a device, not rebuilt here):
// a bonded device "connects" (message 1, arg1 3), any other is unable to (message 6).
package com.zj.btsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

public class BluetoothService {

    private final Handler handler;

    public BluetoothService(Context context, Handler handler) {
        this.handler = handler;
    }

    public BluetoothDevice getDevByMac(String mac) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    public void connect(BluetoothDevice device) {
        if (BluetoothAdapter.getDefaultAdapter().getBondedDevices().contains(device)) {
            handler.obtainMessage(1, 3, 0).sendToTarget();
        } else {
            handler.obtainMessage(6).sendToTarget();
        }
    }
}
