/*
 * Shows the adapter's Bluetooth devices in a single-choice list inside a dialog that cannot be
 * cancelled. A tapped row and the Cancel button are forwarded to InreachDialogCallback. The
 * adapter and callback come through setters, not constructor arguments, so they must be set before
 * the dialog is created; if either is missing, an error is logged. onResume refreshes the adapter
 * so devices added while the dialog was hidden appear.
 */
package com.mm.neopanicguard.neopg.inreach

import android.app.AlertDialog
import android.app.Dialog
import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.util.L

class InreachDevicesListDialog : DialogFragment() {

    /**
     * Kept only in fields, so both are lost if the system recreates the fragment and must be set
     * again.
     */
    private var mAdapter: InreachDeviceAdapter? = null
    private var mBlueToothCallback: InreachDialogCallback? = null

    fun setAdapter(adapter: InreachDeviceAdapter) {
        mAdapter = adapter
    }

    fun setCallback(callback: InreachDialogCallback) {
        this.mBlueToothCallback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val root = LayoutInflater.from(context).inflate(R.layout.fragment_group_list, null)
        val listView = root.findViewById<View>(R.id.groups_list) as ListView
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE
        if (mAdapter != null) listView.adapter = mAdapter else L.e("Set ScannedDeviceAdapter instance")
        // A tap passes the adapter's item at that position to the callback and leaves the dialog
        // open; closing it is up to the callback's owner.
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ -> if (mBlueToothCallback != null) mBlueToothCallback!!.onDeviceSelected(mAdapter!!.getItem(position)) else L.e("Set BluetoothDialogCallback instance") }
        listView.dividerHeight = 0

        return AlertDialog.Builder(activity)
                .setTitle(R.string.bluetooth_select_an_accessory)
                .setView(root)
                .setCancelable(false)
                .setNeutralButton(getString(R.string.cancel)
                ) { di, i ->
                    dialog.dismiss()
                    // As with item clicks, a missing callback is only logged.
                    if (mBlueToothCallback != null) mBlueToothCallback!!.onDismissBluetoothDialog() else L.e("Set BluetoothDialogCallback instance")
                }
                .create()
    }

    override fun onResume() {
        super.onResume()
        // Redraws rows for devices that the adapter's list gained while the fragment was paused.
        if (mAdapter != null) mAdapter!!.notifyDataSetChanged()
    }

    /**
     * onDeviceSelected gets the tapped device; onDismissBluetoothDialog runs after the Cancel
     * button has dismissed the dialog.
     */
    interface InreachDialogCallback {
        fun onDeviceSelected(device: BluetoothDevice?)

        fun onDismissBluetoothDialog()
    }
}
