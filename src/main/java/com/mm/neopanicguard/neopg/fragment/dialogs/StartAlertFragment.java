package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.mm.neopanicguard.neopg.R;

import org.androidannotations.annotations.EFragment;

/**
 * Must be created through the generated subclass, which newInstance returns.
 */
@EFragment
public class StartAlertFragment extends DialogFragment {

    /**
     *  Listener to whatch the user operations
     */
    public interface OnUserAnswer {

        /**
         * Notifing the listener about the user answer
         * @param status answer status
         */
        void startAlert(final boolean status);
    }

    /**
     * Set from the host activity in onAttach; stays null until then.
     */
    OnUserAnswer onUserAnswer;

    public static StartAlertFragment newInstance() {

        // return the instance of this dialog
        return new StartAlertFragment_();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement OnUserAnswer; any other activity throws
        // ClassCastException here.
        onUserAnswer = (OnUserAnswer) activity;
    }

    /**
     * The dialog can only end through one of the two buttons, so the listener always receives
     * exactly one answer per shown dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //Create Alert Dialog with two buttons and don't let cancel of it
        final Dialog alert = new AlertDialog.Builder(getActivity())
                // set the switch message
                .setMessage(getResources().getString(R.string.want_start_alert))
                // setup positive button
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                    // Reports before dismissing so the answer is delivered while the fragment is
                    // still attached.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //notify listener about the positive answer
                        onUserAnswer.startAlert(true);

                        //dismiss thie dialog
                        dismiss();
                    }
                })
                // setup negative button
                .setNegativeButton(getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //notify listener about the negative answer
                        onUserAnswer.startAlert(false);

                        //dismiss this dialog back
                        dismiss();
                    }
                }).setCancelable(false).create();

        /* don't cancel of dialog */
        setCancelable(false);

        /* not canceled on touch outside window */
        alert.setCanceledOnTouchOutside(false);

        // return maded dialog back
        return alert;
    }
}
