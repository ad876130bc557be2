/*
 * Shows the scanned Bluetooth devices in a single-choice list inside an alert dialog. The caller
 * must hand in the adapter and the callback through the two setters before the dialog is created.
 * They are plain fields, so a fragment rebuilt by the system starts without them. Tapping a row
 * reports that device through onDeviceSelected and closes the dialog. The Cancel button closes it
 * and calls onDismissBluetoothDialog. A missing adapter or callback is only logged.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.util.L;
import com.solrenex.vsnconnect.adapter.ScannedDevice;
import com.solrenex.vsnconnect.adapter.ScannedDeviceAdapter;

/**
 * Bluetooth devices list to select one device from.
 */
public class BluetoothDevicesListDialog extends DialogFragment {

    /**
     * Set only through setAdapter. It is not stored in arguments or saved state.
     */
    private ScannedDeviceAdapter mAdapter;
    private BluetoothDialogCallback mBlueToothCallback;

    public void setAdapter(ScannedDeviceAdapter adapter) {
        mAdapter = adapter;
    }

    public void setBlueToothCallback(BluetoothDialogCallback blueToothCallback) {
        mBlueToothCallback = blueToothCallback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflated with no parent because the AlertDialog takes the view through setView.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_group_list, null);
        ListView groupList = dialogView.findViewById(R.id.groups_list);
        groupList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        if (mAdapter != null) {
            groupList.setAdapter(mAdapter);
        } else {
            // With no adapter the list stays empty, so no row can be tapped.
            L.e("Set ScannedDeviceAdapter instance");
        }

        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mBlueToothCallback != null) {
                    // Row i is cast to ScannedDevice, so the adapter must hold ScannedDevice
                    // items.
                    mBlueToothCallback.onDeviceSelected((ScannedDevice) mAdapter.getItem(i));
                } else {
                    L.e("Set BluetoothDialogCallback instance");
                }
                // The dialog closes after a tap whether or not a callback was set.
                dismiss();
            }
        });

        groupList.setDividerHeight(0);

        // Cancel is placed as the neutral button. The dialog has no positive or negative button.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.bluetooth_select_an_accessory).setView(dialogView)
                .setCancelable(false)
                .setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    // Like the row click, this path checks mBlueToothCallback for null.
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getDialog().dismiss();
                        if (mBlueToothCallback != null) {
                            mBlueToothCallback.onDismissBluetoothDialog();
                        } else {
                            L.e("Set BluetoothDialogCallback instance");
                        }
                    }
                }).create();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // Refreshes the list on resume, so devices the adapter gained or lost while the dialog
            // was paused show up.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A row tap calls onDeviceSelected and the Cancel button calls onDismissBluetoothDialog.
     * Neither is called if no callback was set.
     */
    public interface BluetoothDialogCallback {
        void onDeviceSelected(ScannedDevice scannedDevice);

        void onDismissBluetoothDialog();
    }
}
