/*
 * Shows a date-picker dialog that opens on today's date and forwards both the chosen date and the
 * dialog's dismissal to one listener given through setListener. Both callbacks go straight to that
 * listener, so setListener has to be called before the dialog can be picked or dismissed.
 */
package com.mm.neopanicguard.neopg.registration.fragment.userdata;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.mm.neopanicguard.neopg.registration.interfaces.OnDateSetListener;

import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private OnDateSetListener fragmentListener;

    DatePickerDialog datePickerDialog;

    public void setListener(OnDateSetListener listener) {
        this.fragmentListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendar months are zero-based (0 = January), as DatePickerDialog expects, so on 15
        // March the dialog opens with month 2 unchanged.
        Calendar c = Calendar.getInstance(Locale.getDefault());
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // requireNonNull fails at once if the fragment is not attached to an activity when the
        // dialog is built.
        datePickerDialog = new DatePickerDialog(Objects.requireNonNull(getActivity()),
                android.R.style.Theme_Holo_Light_Dialog, this, year,
                month, day);
        return datePickerDialog;
    }

    /**
     * The month arrives zero-based from the dialog and is passed on without adjustment.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        fragmentListener.onDateSet(view, year, month, day);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        fragmentListener.onDismiss();
    }
}
