/*
 * Declares connecting to a device by address and two forms of disconnecting a BluetoothGatt, one
 * with a refresh flag.
 */
package com.solrenex.vsnconnect.handlers;

import android.bluetooth.BluetoothGatt;

public interface BluetoothStateHandler {
    boolean connect(String address);
    void disconnect(BluetoothGatt bluetoothGatt, boolean refreshGatt);
    void disconnect(BluetoothGatt bluetoothGatt);
}
