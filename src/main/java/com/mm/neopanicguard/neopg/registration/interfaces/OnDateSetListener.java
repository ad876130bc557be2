/*
 * Receives a date picked in a DatePicker, or notice of dismissal.
 */
package com.mm.neopanicguard.neopg.registration.interfaces;

import android.widget.DatePicker;

public interface OnDateSetListener {
    void onDateSet(DatePicker view, int year, int month, int day);

    void onDismiss();
}
