/*
 * Shows a Bluetooth device's model, MAC address and serial number. The device is taken from the
 * Parcelable argument stored under the key "device". If that argument is absent, the three text
 * views keep the text the layout gives them.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.solrenex.vsnconnect.adapter.ScannedDevice;

public class BluetoothInfoDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bluetooth_info, container, false);
        // getArguments() must not be null, so the fragment has to be created with an arguments
        // bundle. The "device" key must match the one the caller used.
        ScannedDevice scannedDevice = getArguments().getParcelable("device");
        TextView model = v.findViewById(R.id.model_tv);
        TextView address = v.findViewById(R.id.address_tv);
        TextView serialNumber = v.findViewById(R.id.serial_tv);
        // A missing device is tolerated: the view is still returned, just without device details.
        if (scannedDevice != null) {
            model.setText(scannedDevice.getDeviceModel());
            address.setText(scannedDevice.getDeviceMac());
            serialNumber.setText(scannedDevice.getDeviceSerialNumber());
        }
        return v;
    }
}
