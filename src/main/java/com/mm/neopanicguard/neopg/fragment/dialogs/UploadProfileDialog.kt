/*
 * Asks the user whether to add a profile photo, offering camera, gallery or no, and reports the
 * choice to the host. The host context is taken as the listener in onAttach. Each button then
 * calls upload with CAMERA, GALLERY or null and dismisses the dialog. The dialog cannot be
 * cancelled, so only those three buttons can close it.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import com.mm.neopanicguard.neopg.R

class UploadProfileDialog : DialogFragment() {

    /**
     * Assigned only in onAttach, so the button handlers check isInitialized before calling it.
     */
    private lateinit var listener: UploadProfilePhotoListener

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must implement UploadProfilePhotoListener, or this cast throws when the
        // fragment attaches.
        listener = context as UploadProfilePhotoListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val message = resources.getString(R.string.upload_profile_photo)
        val dialog = AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(resources.getString(R.string.report_take_photo), object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        dialog.dismiss()
                        if (this@UploadProfileDialog::listener.isInitialized) {
                            listener.upload(UploadProfilePhotoListener.UploadPhotoType.CAMERA)
                        }
                    }
                })
                .setNegativeButton(resources.getString(R.string.upload_from_galery), object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        dialog.dismiss()
                        if (this@UploadProfileDialog::listener.isInitialized) {
                            listener.upload(UploadProfilePhotoListener.UploadPhotoType.GALLERY)
                        }
                    }
                })
                .setNeutralButton(activity!!.getString(R.string.no), object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        // Passing null tells the host that neither source was chosen; unlike the
                        // other two buttons, the listener is called before the dismiss.
                        if (this@UploadProfileDialog::listener.isInitialized) {
                            listener.upload(null)
                        }
                        dialog.dismiss()
                    }
                }).create()
        // With the fragment's flag this blocks back-press and outside taps, so one of the three
        // buttons must be chosen.
        isCancelable = false
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
}
