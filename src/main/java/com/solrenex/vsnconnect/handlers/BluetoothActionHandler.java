/*
 * Declares GATT operations on a device: reading a characteristic, turning its notifications on or
 * off, and writing a byte value to it.
 */
package com.solrenex.vsnconnect.handlers;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface BluetoothActionHandler {
    void readCharacteristic(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic);


    void setCharacteristicNotification(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, boolean isEnable);


    void writeCharacteristic(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, byte[] passValue);
}
