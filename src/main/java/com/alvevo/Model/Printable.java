package com.alvevo.Model;

/**
 * Work passed to BluetoothController.print, which runs it on the main thread.
 */
public interface Printable {
    void print();
}
