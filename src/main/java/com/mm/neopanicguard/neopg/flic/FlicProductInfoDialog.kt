/*
 * Shows the paired Flic button's serial number and battery level in a dialog that only OK can
 * close. It stores each level it gets in shared preferences, so the last known value can be shown
 * when the button gives none.
 */
package com.mm.neopanicguard.neopg.flic

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.widget.TextView
import com.mm.neopanicguard.neopg.R

class FlicProductInfoDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(context)
        var prefs: SharedPreferences? = null
        @SuppressLint("InflateParams")
        val view = inflater.inflate(R.layout.fragment_flic_product_info, null)

        val button = FlicManagerPG.connectedButton
        // "--" appears when no button is paired or the button has no serial.
        val serialNumber = button?.serialNumber ?: "--"
        view.findViewById<TextView>(R.id.imeiTextView).text = "SERIAL: $serialNumber"

        // Null when no button is paired or the button reports no level.
        var batteryValue: Int? = button?.batteryLevel ?: null
        activity?.apply {
            prefs = getSharedPreferences("flic", Context.MODE_PRIVATE)
        }
        // remember the last known level, fall back to it when the button gives none
        batteryValue?.apply {
            // Assumes an activity is attached; otherwise prefs stays null and the !! throws.
            prefs!!.edit().putInt("battery_level", this).apply()
        } ?: run {
            prefs.apply {
                // Example: a button reporting 80 stores and shows 80; a later dialog with no
                // reading shows 80 again, or 97 if nothing was ever stored.
                batteryValue = this!!.getInt("battery_level", 97)
            }
        }

        view.findViewById<TextView>(R.id.firmwareTextView).text = "Battery Level: $batteryValue%"

        // Set on both the fragment and the builder so that back presses and outside taps do not
        // close the dialog.
        isCancelable = false
        return AlertDialog.Builder(activity)
            .setTitle(R.string.bluetooth_product_info)
            .setView(view)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.ok)) { _, _ ->
                dialog.dismiss()
            }
            .create()
    }
}
