package com.solrenex.vsnconnect.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists scanned panic buttons, shared by reference with the caller's list. A device seen again
 * only has its signal strength refreshed; the strongest signal comes first.
 */
public class ScannedDeviceAdapter extends ArrayAdapter<ScannedDevice> {

    private final int resId;
    private final List<ScannedDevice> list;
    private final LayoutInflater inflater;

    public ScannedDeviceAdapter(Context context, int resId, List<ScannedDevice> list) {
        super(context, resId, list);
        this.resId = resId;
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScannedDevice device = getItem(position);
        View view = convertView != null ? convertView : inflater.inflate(resId, null);
        TextView nameTextView = (TextView) view.findViewById(R.id.device_name);
        TextView addressTextView = (TextView) view.findViewById(R.id.device_address);

        nameTextView.setText(device.getDisplayName());
        addressTextView.setText(device.getDeviceMac());

        return view;
    }

    /**
     * The scan record is not read. Does not call notifyDataSetChanged; the caller does.
     */
    public void update(BluetoothDevice newDevice, int rssi, byte[] scanRecord) {
        // Devices without an address cannot be told apart, so they are dropped.
        if (newDevice == null || newDevice.getAddress() == null) return;

        ScannedDevice known = null;
        for (ScannedDevice device : list) {
            if (newDevice.getAddress().equals(device.getDeviceMac())) {
                known = device;
                break;
            }
        }
        if (known != null) {
            known.setRssi(rssi);
        } else {
            list.add(new ScannedDevice(newDevice, rssi));
        }

        Collections.sort(list, new Comparator<ScannedDevice>() {
            @Override
            public int compare(ScannedDevice lhs, ScannedDevice rhs) {
                return Integer.compare(rhs.getRssi(), lhs.getRssi());
            }
        });
    }
}
