package com.mm.neopanicguard.neopg.registration.validator;

import android.content.res.Resources;

import com.mm.neopanicguard.neopg.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordValidator implements Validator<String> {

    private final Resources resources;
    private String errorMessage;

    public PasswordValidator(Resources resources) {
        this.resources = resources;
    }

    @Override
    public boolean isValid(String password) {
        // A null password fails without storing a message, so getErrorMessage may then return
        // null.
        if (password == null) {
            return false;
        }
        return isPassLengthValid(password) &&
                isPasswordContentValid(password);
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    private boolean isPassLengthValid(String password) {
        return isMinPassLengthValid(password) && isMaxPassLengthValid(password);
    }

    private boolean isPasswordContentValid(String password) {

        return isCapitalLatterCondition(password) &&
                isNumberRegExCondition(password) &&
                isSpecialCharacterRegExCondition(password);
    }

    private boolean isMaxPassLengthValid(String password) {
        // length counts UTF-16 units, so a character outside the Basic Multilingual Plane counts
        // as two.
        boolean checkRes = password.length() <= 20;

        if (!checkRes) {
            this.errorMessage = resources.getString(R.string.password_field_error_max);
        }
        return checkRes;
    }

    private boolean isMinPassLengthValid(String password) {
        boolean checkRes = password.length() >= 10;

        if (!checkRes) {
            this.errorMessage = resources.getString(R.string.password_field_error_min);
        }
        return checkRes;
    }

    private boolean isSpecialCharacterRegExCondition(String password) {
        // matches must cover the whole string, hence the leading and trailing .*; "Abcdefgh1!"
        // passes through its '!', while '?' or '-' would not count.
        String regex = ".*[!&^%$#@()/*]+.*";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(password);
        boolean res = matcher.matches();
        if (!res) {
            this.errorMessage = resources.getString(R.string.password_field_error_special);
        }
        return res;
    }

    private boolean isNumberRegExCondition(String password) {
        String regex = ".*[0-9]+.*";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(password);
        boolean res = matcher.matches();

        if (!res) {
            this.errorMessage = resources.getString(R.string.password_field_error_number);
        }
        return res;
    }

    private boolean isCapitalLatterCondition(String password) {

        // Only ASCII A–Z count, so a password whose only capital is accented fails here.
        String regex = ".*[A-Z]+.*";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(password);
        boolean res = matcher.matches();
        if (!res) {
            this.errorMessage = resources.getString(R.string.password_field_error_capital);
        }
        return res;
    }
}
