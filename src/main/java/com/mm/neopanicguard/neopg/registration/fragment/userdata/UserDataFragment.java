/*
 * Collects a first name, last name, phone number with country and birth date for registration.
 * Each accepted value goes into one UserData object, and Next is enabled only when all four values
 * are non-empty. Name and phone fields are accepted on the keyboard's Done action or when their
 * RegistryField reports lost focus. The process methods then copy the text into userData, show the
 * valid hint and move focus onward, while emptying a field clears its stored value, shows the
 * not-valid hint and disables Next. On Next, the picker's country is copied in and userData is
 * handed to the email confirmation step; restoreViews refills the fields from userData whenever
 * the view is created again.
 */
package com.mm.neopanicguard.neopg.registration.fragment.userdata;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.registration.RegistryActivity;
import com.mm.neopanicguard.neopg.registration.UserData;
import com.mm.neopanicguard.neopg.registration.fragment.BaseRegistryFragment;
import com.mm.neopanicguard.neopg.registration.fragment.RegistryField;

import java.util.List;

public class UserDataFragment extends BaseRegistryFragment {

    public static final String TAG = "UserDataFragment";

    /**
     * Belongs to the fragment instance and outlives its views, so restoreViews can refill the
     * fields after the view is recreated; a field counts as complete when its value here is
     * non-empty.
     */
    private UserData userData = new UserData();

    private AppCompatTextView tvFirstNameHint;
    private AppCompatTextView tvLastNameHint;
    private AppCompatTextView tvPhoneHint;
    private AppCompatTextView tvBirthdayHint;

    private AppCompatEditText etFirst;
    private AppCompatEditText etLast;
    private AppCompatEditText etPhone;
    private AppCompatEditText etBirthday;
    private CountryCodePicker ccp;
    private AppCompatButton btnNext;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user_data, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setViews must run before restoreViews, because restoreViews writes into the views looked
        // up here, and setting their text fires the watchers installed here.
        setViews(view);
        restoreViews();
    }

    // ###########################################################
    // Views
    // ###########################################################

    private void setViews(View view) {
        // btnNext is assigned first because every field's watcher and process method enables or
        // disables it.
        setBtnNext(view);
        setFirstNameView(view);
        setLastNameView(view);
        setPhoneView(view);
        setBirthdayView(view);
    }

    private void setBtnNext(View view) {
        btnNext = view.findViewById(R.id.btnNext);

        // Its starting state comes from the layout; clearing a field disables it again.
        if (allDataIsValid()) {
            btnNext.setEnabled(true);
        }

        btnNext.setOnClickListener(view1 -> {
            // Disabled on click, so a second tap cannot call onEmailConfirmFragment again until a
            // field change enables it.
            btnNext.setEnabled(false);

            // Country details are read from the picker only at click time, so userData carries
            // whatever country is selected when Next is pressed.
            userData.setCountryName(ccp.getSelectedCountryEnglishName());
            userData.setCountryNameCode(ccp.getSelectedCountryNameCode());
            userData.setCode(ccp.getSelectedCountryCode());

            nextFragmentListener.onEmailConfirmFragment(userData);
        });
    }

    private void setFirstNameView(View view) {
        RegistryField field = view.findViewById(R.id.rfFirstName);
        etFirst = field.findViewById(R.id.etField);
        tvFirstNameHint = field.findViewById(R.id.tvValidationHint);

        // Done is consumed after processing; any other action returns false so the default editor
        // handling still runs.
        etFirst.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                processFirstName(etFirst);
                return true;
            }
            return false;
        });

        // Leaving the field also processes it, so moving to another field without pressing Done
        // still stores the name.
        field.setFocusLostListener(() -> processFirstName(etFirst));

        etFirst.addTextChangedListener(new EditFieldWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field shows the hint, clears the stored name and disables Next.
                String s = editable.toString();
                // Only the empty case is handled here; non-empty typing is stored only on Done or
                // focus loss, so typing alone never enables Next.
                if (TextUtils.isEmpty(s)) {
                    userData.setFirstName("");
                    btnNext.setEnabled(false);
                    setFirstNameNotValidHint();
                }
            }
        });
    }

    private void setLastNameView(View view) {
        RegistryField field = view.findViewById(R.id.rfLastName);
        etLast = field.findViewById(R.id.etField);
        tvLastNameHint = field.findViewById(R.id.tvValidationHint);

        etLast.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                processLastName(etLast);
                return true;
            }
            return false;
        });

        field.setFocusLostListener(() -> processLastName(etLast));

        etLast.addTextChangedListener(new EditFieldWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                if (TextUtils.isEmpty(s)) {
                    userData.setLastName("");
                    btnNext.setEnabled(false);
                    setLastNameNotValidHint();
                }
            }
        });
    }

    private void setPhoneView(View view) {
        RegistryField field = view.findViewById(R.id.rfPhone);
        ccp = field.findViewById(R.id.ccp);
        // Picking a country moves focus to the phone field; the lambda reads etPhone when it runs,
        // so assigning etPhone on the next line is in time.
        ccp.setOnCountryChangeListener(() -> etPhone.requestFocus());
        etPhone = field.findViewById(R.id.etField);
        tvPhoneHint = field.findViewById(R.id.tvValidationHint);

        setCustomCountryListToPicker(field);

        etPhone.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // textView is the phone field itself, passed in by the editor callback.
                processPhone(textView);
                return true;
            }
            return false;
        });

        field.setFocusLostListener(() -> processPhone(etPhone));

        etPhone.addTextChangedListener(new EditFieldWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                if (TextUtils.isEmpty(s)) {
                    userData.setPhone("");
                    btnNext.setEnabled(false);
                    setPhoneNotValidHint();
                }
            }

        });
    }

    /*
     *  Limit the picker to the country codes provided by the activity
     * */
    private void setCustomCountryListToPicker(RegistryField field) {
        CountryCodePicker ccp = field.findViewById(R.id.ccp);
        ccp.setAutoDetectedCountry(true);
        if (getActivity() != null) {
            // Requires the host activity to be a RegistryActivity; any other host makes this cast
            // throw.
            List<String> customCountryList = (
                    (RegistryActivity) getActivity()
            ).getCountryCodes();
            if (!customCountryList.isEmpty()) {
                // Codes are joined with a trailing comma, so ["us", "gb"] becomes "us,gb,"; an
                // empty list leaves the picker unchanged and only logs.
                StringBuilder stringBuilder = new StringBuilder();
                for (
                        String countryCode : customCountryList
                ) stringBuilder.append(countryCode).append(",");
                ccp.setCustomMasterCountries(
                        stringBuilder.toString()
                );
            } else Log.d(TAG, "setCustomCountryListToPicker: countryCodes is empty");
        }
    }

    private void setBirthdayView(View view) {
        RegistryField field = view.findViewById(R.id.rfBirthday);
        etBirthday = field.findViewById(R.id.etField);
        tvBirthdayHint = field.findViewById(R.id.tvValidationHint);

        etBirthday.addTextChangedListener(new EditFieldWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
                // If the birthday text changes while the phone field still has focus, the phone is
                // processed first, so its number is stored before the birthday check below runs.
                if (etPhone.hasFocus()) {
                    processPhone(etPhone);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                // The placeholder text " -- / -- / ----" counts the same as an empty field.
                if (TextUtils.isEmpty(s) || s.equals(" -- / -- / ----")) {
                    userData.setDateOfBirth("");
                    btnNext.setEnabled(false);
                    setBirthdayNotValidHint();
                } else {
                    // Unlike the name and phone fields, the birthday is stored on every non-empty
                    // change, with no Done or focus step.
                    if (etBirthday.getText() != null) {
                        userData.setDateOfBirth(etBirthday.getText().toString());
                    }
                    setBirthdayValidHint();
                    // check for further progress
                    if (allDataIsValid()) {
                        btnNext.setEnabled(true);
                        btnNext.requestFocus();
                    }
                }
            }
        });
    }

    private void processFirstName(AppCompatEditText etFirst) {
        // The parameter shadows the field of the same name; callers pass that field.
        Editable firstNameEditable = etFirst.getText();
        // An empty name only shows the hint; clearing the field has already emptied userData.
        if (
                firstNameEditable == null
                        || TextUtils.isEmpty(firstNameEditable.toString())
        ) setFirstNameNotValidHint();
        else {
            userData.setFirstName(firstNameEditable.toString());
            setFirstNameValidHint();
            // Focus goes to Next when all four values are set, and otherwise to the last name
            // field, the next one in order.
            if (allDataIsValid()) {
                btnNext.setEnabled(true);
                btnNext.requestFocus();
            } else etLast.requestFocus();
        }
    }

    private void processLastName(AppCompatEditText etLast) {
        Editable lastNameEditable = etLast.getText();
        if (
                lastNameEditable == null
                        || TextUtils.isEmpty(lastNameEditable)
        ) setLastNameNotValidHint();
        else {
            userData.setLastName(lastNameEditable.toString());
            setLastNameValidHint();
            if (allDataIsValid()) {
                btnNext.setEnabled(true);
                btnNext.requestFocus();
            } else etPhone.requestFocus();
        }
    }

    private void processPhone(TextView view) {
        CharSequence phoneNumberText = view.getText();
        if (TextUtils.isEmpty(phoneNumberText)) {
            setPhoneNotValidHint();
        } else {
            userData.setPhone(phoneNumberText.toString());
            setPhoneValidHint();
            // The keyboard is hidden only once a phone number is accepted; focus moves only when
            // every value is set.
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(
                            Context.INPUT_METHOD_SERVICE
                    );
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
            if (allDataIsValid()) {
                btnNext.setEnabled(true);
                btnNext.requestFocus();
            }
        }
    }

    /**
     * Checks only that each value is non-empty, not its format, so a phone of "1" passes; the
     * country is not checked.
     */
    private boolean allDataIsValid() {
        return (
                (TextUtils.isEmpty(userData.getFirstName()) == false)
                        && (TextUtils.isEmpty(userData.getLastName()) == false)
                        && (TextUtils.isEmpty(userData.getPhone()) == false)
                        && (TextUtils.isEmpty(userData.getDateOfBirth()) == false)
        );
    }

    private void restoreViews() {
        // Focus starts on the first name field before any stored text is written back.
        requestFocusTo(etFirst);

        if ((TextUtils.isEmpty(userData.getFirstName()) == false)) {
            etFirst.setText(userData.getFirstName());
            // Places the cursor at the end of the restored text, e.g. index 4 for "Anna".
            etFirst.setSelection(
                    userData.getFirstName().length()
            );
        }
        if ((TextUtils.isEmpty(userData.getLastName()) == false)) {
            etLast.setText(userData.getLastName());
            etLast.setSelection(
                    userData.getLastName().length()
            );
        }
        if ((TextUtils.isEmpty(userData.getPhone()) == false)) {
            etPhone.setText(userData.getPhone());
            etPhone.setSelection(
                    userData.getPhone().length()
            );
        }
        // The country is restored from its name code only; the stored English name and dial code
        // are not applied back to the picker.
        if ((TextUtils.isEmpty(userData.getCountryNameCode()) == false))
            ccp.setCountryForNameCode(userData.getCountryNameCode());

        if ((TextUtils.isEmpty(userData.getDateOfBirth()) == false)) {
            // This setText fires the birthday watcher, which stores the same value again and may
            // enable Next if the other three are set.
            etBirthday.setText(userData.getDateOfBirth());
            etBirthday.setSelection(
                    userData.getDateOfBirth().length()
            );
        }
    }

    // ###################################################
    // Hints
    // ###################################################
    private void setFirstNameNotValidHint() {
        // Each hint helper pairs one field's hint view with its message and a flag: false in the
        // not-valid variants and true in the validated ones.
        setValidationHint(
                tvFirstNameHint,
                R.string.not_validated_first_name,
                false
        );
    }

    private void setFirstNameValidHint() {
        setValidationHint(
                tvFirstNameHint,
                R.string.validated_first_name,
                true
        );
    }

    private void setLastNameNotValidHint() {
        setValidationHint(
                tvLastNameHint,
                R.string.not_validated_last_name,
                false
        );
    }

    private void setLastNameValidHint() {
        setValidationHint(
                tvLastNameHint,
                R.string.validated_last_name,
                true
        );
    }

    private void setPhoneNotValidHint() {
        setValidationHint(
                tvPhoneHint,
                R.string.not_validated_phone,
                false
        );
    }

    private void setPhoneValidHint() {
        setValidationHint(
                tvPhoneHint,
                R.string.validated_phone,
                true
        );
    }

    /**
     * Also shown when the birthday holds only its placeholder text.
     */
    private void setBirthdayNotValidHint() {
        setValidationHint(
                tvBirthdayHint,
                R.string.not_validated_date,
                false
        );
    }

    private void setBirthdayValidHint() {
        setValidationHint(
                tvBirthdayHint,
                R.string.validated_date,
                true
        );
    }
}
