/*
 * Runs the registration step that collects an email, a password typed twice and consent to the
 * terms, then hands them on as a UserData. Each field is checked when its keyboard action fires or
 * when it loses focus. A passing check records the value and moves focus onward through
 * switchFocus. Once isAllDataValid passes, switchFocus instead enables and focuses the confirm
 * button. onCreateView has to run before the listeners wired in onViewCreated fire, because they
 * use the validator composers it builds. The confirm click checks the stored values again before
 * calling nextFragmentListener.
 */
package com.mm.neopanicguard.neopg.registration.fragment.emailconfirm;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.registration.UserData;
import com.mm.neopanicguard.neopg.registration.fragment.BaseRegistryFragment;
import com.mm.neopanicguard.neopg.registration.fragment.RegistryField;
import com.mm.neopanicguard.neopg.registration.fragment.vehicle.HelpDialog;
import com.mm.neopanicguard.neopg.registration.validator.EmailValidator;
import com.mm.neopanicguard.neopg.registration.validator.NonEmptyValidator;
import com.mm.neopanicguard.neopg.registration.validator.PasswordValidator;
import com.mm.neopanicguard.neopg.registration.validator.ValidatorsComposer;

public class EmailConfirmFragment extends BaseRegistryFragment {
    public static final String TAG = "EmailConfirmFragment";
    private PasswordLayout passwordLayout;
    private AppCompatButton btnConfirm;
    private ValidatorsComposer<String> emailComposer;
    private ValidatorsComposer<String> passwordComposer;
    private AppCompatEditText etSetPassword;
    private AppCompatEditText etConfirmPassword;
    private AppCompatCheckBox chTerms;
    private AppCompatCheckBox cbPromoContent;
    /**
     * These are set by the email and confirmation checks and reset to the empty string when those
     * checks fail. They live on the fragment instance, so they outlast a rebuilt view.
     */
    private String email = "";
    private String password = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The composers are built before the view exists because the field listeners call them.
        // After isValid returns false, getErrorMessage supplies the text shown in the hint.
        emailComposer = new ValidatorsComposer<>(new NonEmptyValidator(getResources()), new EmailValidator(inflater.getContext()));
        passwordComposer = new ValidatorsComposer<>(new NonEmptyValidator(getResources()), new PasswordValidator(inflater.getContext().getResources()));
        return inflater.inflate(R.layout.fragment_email_confirm, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must come first, because every later setup step reads the fields it assigns.
        findViews(view);
        setTvHelp();
        setEmailView(view);
        setPasswordView();
        setConfirmPasswordView();
        setTermSwitcherListener();
    }

    /**
     * Clicking the password hint text opens a help popup positioned from that same view. It has 24
     * margin on each side and is dismissed by a touch outside.
     */
    private void setTvHelp() {
        AppCompatTextView tvValidationHint = passwordLayout.findViewById(R.id.tvValidationHint);
        tvValidationHint.setOnClickListener(view -> {
            Context context = view.getContext();
            new HelpDialog(context).setLayoutResourceId(R.layout.layout_tip_help_horizontal)
                    .setBackgroundColor(context.getResources().getColor(R.color.white))
                    .setLocationByAttachedView(tvValidationHint)
                    .setGravity(Gravity.CENTER_HORIZONTAL)
                    .setTouchOutsideDismiss(true)
                    .setMatchParent(false)
                    .setMarginLeftAndRight(24, 24)
                    .setOutsideColor(context.getResources().getColor(R.color.outside_color_trans))
                    .show();
        });
    }

    private void findViews(View view) {
        passwordLayout = view.findViewById(R.id.passwordLayout);
        btnConfirm = view.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(v -> confirmAndGoNextFragment());
        etSetPassword = passwordLayout.findViewById(R.id.etSetPassword);
        etConfirmPassword = passwordLayout.findViewById(R.id.etConfirmPassword);
        chTerms = view.findViewById(R.id.cbTerms);
        cbPromoContent = view.findViewById(R.id.cbPromoContent);
    }

    /**
     * The stored email and password were already validated. termsAccepted is set to true outright
     * because isAllDataValid required chTerms to be checked, so only the promo choice is read from
     * its checkbox.
     */
    private void confirmAndGoNextFragment() {
        if (isAllDataValid()) {
            UserData dataPack = new UserData();
            dataPack.setEmail(this.email);
            dataPack.setPassword(this.password);
            dataPack.setTermsAccepted(true);
            dataPack.setContentReceiveAccepted(cbPromoContent.isChecked());
            nextFragmentListener.onCompletingFragment(dataPack);
        }
    }

    /**
     * Refills the field from an email kept on this instance and gives it focus. It validates on
     * the Done key or when the RegistryField reports focus loss.
     */
    private void setEmailView(View view) {
        RegistryField rfEmailField = view.findViewById(R.id.rfEmail);
        AppCompatEditText etEmail = rfEmailField.findViewById(R.id.etField);
        AppCompatTextView tvEmailValidationHint = rfEmailField.findViewById(R.id.tvValidationHint);
        if (!this.email.isEmpty()) {
            etEmail.setText(this.email);
        }
        requestFocusTo(etEmail);
        // Returning true only for Done consumes that action. Any other action returns false, so
        // the editor keeps its default handling.
        etEmail.setOnEditorActionListener((textView, actionId, event) -> {
            boolean isResult = false;
            Editable text = etEmail.getText();
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                processEmail(tvEmailValidationHint, text);
                isResult = true;
            }
            return isResult;
        });
        rfEmailField.setFocusLostListener(() -> processEmail(tvEmailValidationHint, etEmail.getText()));
    }

    private void setPasswordView() {
        passwordLayout.setPassFocusLostListener(() -> processPassword(etSetPassword.getText()));
        etSetPassword.setOnEditorActionListener((textView, actionId, event) -> {
            boolean isResult = false;
            Editable password = etSetPassword.getText();
            // Unlike the email field, Next is handled here too, so either key validates and moves
            // focus on.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                processPassword(password);
                isResult = true;
            }
            return isResult;
        });
    }

    private void setConfirmPasswordView() {
        passwordLayout.setPassConfirmFocusLostListener(() -> processPassConfirmation(etConfirmPassword.getText()));
        etConfirmPassword.setOnEditorActionListener((textView, actionId, event) -> {
            boolean isResult = false;
            Editable confirmPass = etConfirmPassword.getText();
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                processPassConfirmation(confirmPass);
                isResult = true;
            }
            return isResult;
        });
    }

    /**
     * A null text counts as invalid, the same as a failed check: it clears the stored email and
     * shows the composer's message.
     */
    private void processEmail(AppCompatTextView tvEmailValidationHint, Editable text) {
        if (text != null && emailComposer.isValid(text.toString())) {
            setValidationHint(tvEmailValidationHint, R.string.valid_email, true);
            // The email is stored before focus moves, so switchFocus sees the new value and can
            // enable the button on this pass.
            this.email = text.toString();
            switchFocus(etSetPassword);
        } else {
            this.email = "";
            setValidationHint(tvEmailValidationHint, emailComposer.getErrorMessage(), false);
        }
    }

    /**
     * Only shows the verdict and moves focus to the confirmation field; the password itself is
     * stored by processPassConfirmation alone. A null text leaves the hint unchanged.
     */
    private void processPassword(Editable password) {
        AppCompatTextView tvPassValidateHint = passwordLayout.findViewById(R.id.tvSetPasswordValidate);
        if (password != null) {
            if (!passwordComposer.isValid(password.toString())) {
                setValidationHint(tvPassValidateHint, passwordComposer.getErrorMessage(), false);
            } else {
                setValidationHint(tvPassValidateHint, getString(R.string.password_field_valid), true);
                switchFocus(etConfirmPassword);
            }
        }
    }

    /**
     * The password is stored only when the confirmation passes the same validators and also equals
     * the first field. For example, a confirmation that passes the validators but differs from the
     * first field by one character clears the stored value and shows the mismatch message.
     */
    private void processPassConfirmation(Editable pass) {
        AppCompatTextView tvConfirmPassValidateHint = passwordLayout.findViewById(R.id.tvConfirmPasswordValidate);
        if (pass != null) {
            if (!passwordComposer.isValid(pass.toString())) {
                this.password = "";
                setValidationHint(tvConfirmPassValidateHint, passwordComposer.getErrorMessage(), false);
            } else {
                // A match check after editing only the first field is not triggered from here;
                // isAllDataValid refuses a stored password that no longer equals the first field.
                if (!passwordLayout.isPasswordsMatch()) {
                    this.password = "";
                    setValidationHint(tvConfirmPassValidateHint, getString(R.string.password_field_error_match), false);
                } else {
                    setValidationHint(tvConfirmPassValidateHint, getString(R.string.password_field_valid), true);
                    this.password = pass.toString();
                    // The keyboard is hidden only after a full match, so it stays up while the
                    // user corrects either field.
                    hideKeyboard(passwordLayout.findViewById(R.id.etConfirmPassword));
                }
            }
        }
    }

    /**
     * Ticking terms tries to finish through switchFocus: if everything is valid the confirm button
     * is enabled, otherwise focus goes to the promo checkbox.
     */
    private void setTermSwitcherListener() {
        chTerms.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                switchFocus(cbPromoContent);
            }
            // Runs the confirmation check that the focus-lost listener would otherwise run, for
            // the case where the field still holds focus after the tick.
            if (etConfirmPassword.hasFocus()) {
                processPassConfirmation(etConfirmPassword.getText());
            }
        });
    }

    /**
     * Focus moves to the button, so the confirm click is the next step.
     */
    private void confirmButtonEnable() {
        btnConfirm.setEnabled(true);
        btnConfirm.requestFocus();
    }

    /**
     * Example: an email is stored and "p" was stored from the confirmation, but the first field
     * has since been edited to "q", so this returns false and the click does nothing.
     * String.valueOf turns a null Editable into "null" instead of throwing.
     */
    private boolean isAllDataValid() {
        return !TextUtils.isEmpty(this.email) &&
                !TextUtils.isEmpty(this.password) &&
                this.password.equals(String.valueOf(etSetPassword.getText())) &&
                chTerms.isChecked();
    }

    /**
     * The argument is where focus goes while something is still missing. It is ignored once all
     * data is valid.
     */
    private void switchFocus(View returnFocusView) {
        if (isAllDataValid()) {
            confirmButtonEnable();
        } else {
            returnFocusView.requestFocus();
        }
    }
}
