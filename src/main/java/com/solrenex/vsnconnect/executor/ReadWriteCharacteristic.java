/*
 * Holds one queued GATT request: its request type, the BluetoothGatt to call, and the object it
 * acts on, which ProcessQueueExecutor casts by type.
 */
package com.solrenex.vsnconnect.executor;

import android.bluetooth.BluetoothGatt;

public class ReadWriteCharacteristic {
    private int mRequestType;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Must be a BluetoothGattCharacteristic for the read and write types and a
     * BluetoothGattDescriptor for WRITE_DESCRIPTOR, or the executor's cast fails.
     */
    private Object mObject;

    public ReadWriteCharacteristic(int requestType, BluetoothGatt gatt, Object characteristic) {
        this.mRequestType = requestType;
        this.mBluetoothGatt = gatt;
        this.mObject = characteristic;
    }

    int getRequestType() {
        return mRequestType;
    }

    BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object mObject) {
        this.mObject = mObject;
    }
}
