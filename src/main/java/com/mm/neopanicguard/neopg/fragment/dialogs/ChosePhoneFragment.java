/*
 * Asks the user for a phone number in a non-cancelable alert dialog with one text field. The host
 * activity must implement OnPhoneChooseListener. onAttach stores it and throws otherwise, and
 * onDetach clears it. OK passes the field's text to onPhoneChoose and closes the dialog. Cancel
 * only closes it.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.mm.neopanicguard.neopg.R;

public class ChosePhoneFragment extends DialogFragment {

    private OnPhoneChooseListener mListener;
    /**
     * Set by initView when the dialog is built, and read by the OK handler.
     */
    private EditText newPhone;

    public static DialogFragment newInstance() {
        return new ChosePhoneFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnPhoneChooseListener) activity;
        } catch (ClassCastException e) {
            // The ClassCastException is rethrown with the activity's description in the message.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment does not keep a reference to the activity it has left.
        mListener = null;
    }

    private View initView() {
        // Inflated with no parent because the AlertDialog takes this view through setView.
        View mDialogView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.fragment_chose_phone, null);
        newPhone = mDialogView.findViewById(R.id.phone_2_edittext);
        return mDialogView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View mDialogView = initView();

        AlertDialog d = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_journey)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                            // The text is passed exactly as typed. An empty field yields an empty
                            // string, and nothing is checked here.
                            mListener.onPhoneChoose(newPhone.getText().toString());
                            dismiss();
                    }
                })
                .setNegativeButton(getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                }).setCancelable(false)
                .setView(mDialogView)
                .setCancelable(false)
                .create();

        // The DialogFragment applies its own cancelable flag to the dialog, so this is needed as
        // well as the builder's flag to block Back. Touches outside the dialog are disabled too.
        setCancelable(false);
        d.setCanceledOnTouchOutside(false);
        return d;
    }




    /**
     * Receives the entered phone number when the user presses OK.
     */
    public interface OnPhoneChooseListener {
        void onPhoneChoose(String phone);
    }

}
