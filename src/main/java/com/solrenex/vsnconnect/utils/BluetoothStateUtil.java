/*
 * Static helpers that ask the system BluetoothManager whether the Bluetooth adapter is enabled and
 * whether a device is connected over the GATT profile. Each check fetches the manager from the
 * Context and returns false when the manager or adapter is missing, logging that absence.
 */
package com.solrenex.vsnconnect.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.mm.neopanicguard.neopg.util.L;

public class BluetoothStateUtil {


    public static boolean isBluetoothAdapterEnabled(Context context) {
        BluetoothManager manager = getBluetoothManager(context);
        // The checks short-circuit left to right, so isEnabled is only called after both the
        // manager and the adapter are known to be non-null.
        return manager != null && getBluetoothAdapter(manager) != null && getBluetoothAdapter(manager).isEnabled();
    }

    public static boolean checkConnectionState(Context context, BluetoothGatt bluetoothGatt) {
        BluetoothManager manager = getBluetoothManager(context);
        if (manager == null) {
            return false;
        }
        if (getBluetoothAdapter(manager) == null) {
            L.e("BluetoothAdapter == null");
            return false;
        }
        // bluetoothGatt must not be null; its device's address is resolved again through the
        // adapter before the state is queried.
        BluetoothDevice device = bluetoothGatt.getDevice();
        String bluetoothAddress = device.getAddress();
        // Only STATE_CONNECTED yields true, so a device that is still connecting or disconnecting
        // counts as not connected.
        return manager.getConnectionState(getBluetoothAdapter(manager).getRemoteDevice(bluetoothAddress), BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
    }

    public static boolean checkConnectionState(Context context, String bluetoothAddress) {
        BluetoothManager manager = getBluetoothManager(context);
        if (manager == null) {
            return false;
        }
        if (getBluetoothAdapter(manager) == null) {
            L.e("BluetoothAdapter == null");
            return false;
        }
        // getRemoteDevice throws IllegalArgumentException for an address that is not a valid
        // Bluetooth address.
        return manager.getConnectionState(getBluetoothAdapter(manager).getRemoteDevice(bluetoothAddress), BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
    }

    private static BluetoothManager getBluetoothManager(Context context) {
        // getSystemService can return null here, so every caller checks the result before using
        // it.
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) {
            L.e("BluetoothManager == null");
        }
        return manager;
    }

    /**
     * getAdapter may return null on hardware without Bluetooth, which is why the callers check it.
     */
    private static BluetoothAdapter getBluetoothAdapter(BluetoothManager manager) {
        return manager.getAdapter();
    }
}
