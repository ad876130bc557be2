/*
 * Shows a modal error alert with an OK button, an optional title and an optional error icon. Both
 * factory methods build the ShowErrorFragment_ subclass and store their inputs in a Bundle under
 * the keys below. That subclass copies them into the annotated fields during onCreate, and
 * onCreateDialog then reads those fields to build the AlertDialog.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.mm.neopanicguard.neopg.R;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment
public class ShowErrorFragment extends DialogFragment {

    /**
     * These key strings must stay equal to the ShowErrorFragment_ argument constants, because that
     * class reads the Bundle with its own copies; a mismatch leaves the field at its default.
     */
    private final static String ERROR_STRING = "Error_string";
    private static final String ERROR_TITLE = "error_title";
    private static final String ERROR_SHOW_ICON = "error_show_icon";

    /**
     * The initial value is kept only when the key is absent. Both factories always put this key,
     * so a null message passed in replaces it with null.
     */
    @FragmentArg(ERROR_STRING)
    String errorMessage = "Internal error";

    @FragmentArg(ERROR_TITLE)
    String mErrorTitleMessage = null;

    @FragmentArg(ERROR_SHOW_ICON)
    boolean mIsNeedShowIcon = true;

    /**
     * Sets only the message, so the title stays null and the icon is shown.
     */
    public static DialogFragment newInstance(final String errorMessage) {

        DialogFragment f = new ShowErrorFragment_();
        Bundle arg = new Bundle();

        arg.putString(ERROR_STRING, errorMessage);

        f.setArguments(arg);

        return f;
    }

    public static DialogFragment newInstance(String errorTitle, final String errorMessage, boolean showIcon) {

        DialogFragment f = new ShowErrorFragment_();
        Bundle arg = new Bundle();

        // error message
        arg.putString(ERROR_STRING, errorMessage);

        // setup title
        arg.putString(ERROR_TITLE, errorTitle);

        // show icon or not
        arg.putBoolean(ERROR_SHOW_ICON, showIcon);

        // set up arguments
        f.setArguments(arg);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        /**
         * Creating the {@link android.app.AlertDialog.Builder} and set
         * necessary parameters
         */
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(mErrorTitleMessage)
                .setMessage(errorMessage).setPositiveButton(R.string.ok, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // do dismiss
                        getDialog().dismiss();
                    }
                }).setCancelable(false);

        /* if need to show icon */
        if (mIsNeedShowIcon) {

            builder.setIcon(android.R.drawable.stat_notify_error);
        }

        // creating AlertDialog
        AlertDialog alert = builder.create();

        /* don't cancel of dialog */
        setCancelable(false);

        /* not canceled on touch outside window */
        alert.setCanceledOnTouchOutside(false);

        /* return dialog back */
        return alert;
    }

}
