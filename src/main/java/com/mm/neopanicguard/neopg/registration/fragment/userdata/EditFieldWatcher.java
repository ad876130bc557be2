package com.mm.neopanicguard.neopg.registration.fragment.userdata;

import android.text.TextWatcher;

/**
 * TextWatcher for the registration fields; the fields react only after a change, so the other two
 * callbacks do nothing unless overridden.
 */
public abstract class EditFieldWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }
}
