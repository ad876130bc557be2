/*
 * Shows a yes/no confirmation that cannot be dismissed by back press or an outside tap, and
 * reports the answer to the host activity. The activity must implement the meeting-timer listener.
 * Yes calls onMeetingCancelEvent, no calls onMeetingGoToHome, and either one then closes the
 * dialog.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment

import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.fragment.MeetingTimerFragment

class CancelMeetingTimeDialog : DialogFragment() {
    private lateinit var meetingInteraction: MeetingTimerFragment.OnMeetingTimerInteractionListener

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host is cast straight to the listener, so attaching to a host that does not
        // implement it fails here.
        meetingInteraction = context as MeetingTimerFragment.OnMeetingTimerInteractionListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val message = resources.getString(R.string.cancel_meeting_time)
        val alertDialog = AlertDialog.Builder(activity).setCancelable(false).setMessage(message)
            .setPositiveButton(resources.getString(R.string.yes)) { di, i ->
                if (this::meetingInteraction.isInitialized) meetingInteraction.onMeetingCancelEvent()
                dialog.dismiss()
            }
            .setNegativeButton(activity!!.getString(R.string.no)) { di, i ->
                if (this::meetingInteraction.isInitialized) meetingInteraction.onMeetingGoToHome()
                dialog.dismiss()
            }
            .create()

        // DialogFragment applies its own cancelable flag to the dialog, so this matters as well as
        // the builder's setting. Together with the touch-outside flag, it leaves the two buttons
        // as the only way to close the dialog.
        isCancelable = false
        alertDialog.setCanceledOnTouchOutside(false)
        return alertDialog
    }
}
