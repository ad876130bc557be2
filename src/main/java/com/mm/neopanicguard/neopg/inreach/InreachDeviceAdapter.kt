/*
 * Shows Bluetooth devices as rows with name and address, backed by the caller's mutable list that
 * ArrayAdapter also reads. update merges one device at a time, deduplicating by address, then
 * keeps the list sorted by name and refreshes the view. deviceList hands out a copy, so callers
 * cannot change the backing list through it.
 */
package com.mm.neopanicguard.neopg.inreach

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.mm.neopanicguard.neopg.R
import java.util.Collections

class InreachDeviceAdapter(context: Context,
                         private val resId: Int,
                         private val list: MutableList<BluetoothDevice>)
    : ArrayAdapter<BluetoothDevice>(context, resId, list) {

    private val inflater: LayoutInflater

    val deviceList: ArrayList<BluetoothDevice>
        get() = ArrayList(list)

    init {
        inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val device = getItem(position)
        // A recycled row is reused as is; a new one is inflated without a parent.
        val view = convertView ?: inflater.inflate(resId, null)
        val nameTextView = view.findViewById<View>(R.id.device_name) as TextView
        val addressTextView = view.findViewById<View>(R.id.device_address) as TextView

        nameTextView.text = device.name
        addressTextView.text = device.address

        return view
    }

    fun update(newDevice: BluetoothDevice?) {
        // Deduplication relies on the address, so a device without one is dropped.
        if (newDevice == null || newDevice.address == null) return

        var contains = false
        for (existingDevice in list) {
            if (newDevice.address == existingDevice.address) {
                contains = true
                break
            }
        }

        if (!contains) this.list.add(newDevice)

        // A null name sorts as an empty string, so unnamed devices come before named ones; the
        // sort runs even when nothing was added.
        Collections.sort(list, Comparator<BluetoothDevice> { lhs, rhs -> (lhs.name ?: "").compareTo(rhs.name ?: "") })
        notifyDataSetChanged()
    }

    override fun clear() {
        // Empties the backing list without calling notifyDataSetChanged, so the view changes only
        // after the next update or notify.
        this.list.clear()
    }
}
