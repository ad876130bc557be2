/*
 * Accepts any string that is neither null nor empty, so a string of spaces passes; otherwise it
 * reports the shared empty-fields message.
 */
package com.mm.neopanicguard.neopg.registration.validator;

import android.content.res.Resources;
import android.text.TextUtils;

import com.mm.neopanicguard.neopg.R;

public class NonEmptyValidator implements Validator<String> {

    private final Resources resources;

    public NonEmptyValidator(Resources resources) {
        this.resources = resources;
    }

    @Override
    public boolean isValid(String input) {
        return !TextUtils.isEmpty(input);
    }

    @Override
    public String getErrorMessage() {
        return resources.getString(R.string.empty_fields_error);
    }
}
