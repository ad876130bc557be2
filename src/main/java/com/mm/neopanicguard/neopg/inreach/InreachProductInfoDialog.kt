/*
 * Shows a fixed product-info layout under a title with one OK button that only dismisses.
 * Cancelling is turned off so that OK is the only way to close it.
 */
package com.mm.neopanicguard.neopg.inreach

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import com.mm.neopanicguard.neopg.R

class InreachProductInfoDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val root = LayoutInflater.from(context).inflate(R.layout.fragment_inreach_product_info, null)

        // DialogFragment applies its own cancelable flag to the dialog, overriding the builder's
        // setCancelable, so this line is what blocks back-press.
        isCancelable = false
        return AlertDialog.Builder(activity)
                .setTitle(R.string.bluetooth_product_info)
                .setView(root)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok)
                ) { di, i -> dialog.dismiss() }
                .create()
    }
}
