/*
 * Builds a compound password widget that inflates two password fields into itself, each with a
 * show/hide button, a label and an underline view. Focus changes restyle the label and underline.
 * On focus loss, the widget calls the FocusLostListener the host set for that field, and
 * EmailConfirmFragment uses this to validate. isPasswordsMatch lets the host compare both fields
 * without reaching into them.
 */
package com.mm.neopanicguard.neopg.registration.fragment.emailconfirm;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CheckableImageButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.registration.fragment.FocusLostListener;

public class PasswordLayout extends ConstraintLayout {

    private AppCompatEditText etSetPassword;
    private AppCompatEditText etConfirmPassword;
    private CheckableImageButton ibPassSwitcher;
    private CheckableImageButton ibConfirmPassSwitcher;
    /**
     * Both flags are false at start, so the first click on a toggle reveals the text.
     * togglePassVisibility reads the flag before it is flipped.
     */
    private boolean isPassVisible;
    private boolean isConfirmPassVisible;
    /**
     * These are null until the host sets them, and focus loss skips the call while they are null.
     */
    public FocusLostListener blockForPass;
    public FocusLostListener blockForConfirmPass;

    public void setPassFocusLostListener(FocusLostListener blockForPass) {
        this.blockForPass = blockForPass;
    }

    public void setPassConfirmFocusLostListener(FocusLostListener blockForConfirmPass) {
        this.blockForConfirmPass = blockForConfirmPass;
    }

    public PasswordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PasswordLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Passing this as root attaches the inflated children to this layout, so the returned view
        // is this layout itself.
        View view = inflate(context, R.layout.layout_password_layout, this);
        AppCompatTextView tvSetPasswordLabel = view.findViewById(R.id.tvSetPassword);
        View vSetPassword = view.findViewById(R.id.vSetPassword);
        vSetPassword.setBackgroundColor(Color.DKGRAY);
        // The unfocused underline is dark grey and 1 pixel high; focus raises it to 5.
        setLineViewHeight(vSetPassword, 1);
        AppCompatTextView tvConfirmPasswordLabel = view.findViewById(R.id.tvConfirmLabel);
        View vConfirmPassword = view.findViewById(R.id.vConfirmPassword);
        vConfirmPassword.setBackgroundColor(Color.DKGRAY);
        setPassViews(view);
        setConfirmPassViews(view);
        setFocusBehavior(etSetPassword, etConfirmPassword, tvSetPasswordLabel, vSetPassword, tvConfirmPasswordLabel, vConfirmPassword);
    }

    private void setConfirmPassViews(View view) {
        etConfirmPassword = view.findViewById(R.id.etConfirmPassword);
        ibConfirmPassSwitcher = view.findViewById(R.id.ivConfirmPassVisibilitySwitcher);
        // Order matters: the button state flips, then the text mode switches using the old flag,
        // then the cursor is put back at the end of the text, and the flag flips last.
        ibConfirmPassSwitcher.setOnClickListener(v -> {
            ibConfirmPassSwitcher.toggle();
            togglePassVisibility(etConfirmPassword, isConfirmPassVisible);
            if (etConfirmPassword.getText() != null) {
                etConfirmPassword.setSelection(etConfirmPassword.getText().length());
            }
            isConfirmPassVisible = !isConfirmPassVisible;
        });
    }

    private void setPassViews(View view) {
        etSetPassword = view.findViewById(R.id.etSetPassword);
        ibPassSwitcher = view.findViewById(R.id.ivPassVisibilitySwitcher);
        // Uses the same sequence as the confirmation toggle, with its own flag, so the two fields
        // switch independently.
        ibPassSwitcher.setOnClickListener(v -> {
            ibPassSwitcher.toggle();
            togglePassVisibility(etSetPassword, isPassVisible);
            if (etSetPassword.getText() != null) {
                etSetPassword.setSelection(etSetPassword.getText().length());
            }
            isPassVisible = !isPassVisible;
        });
    }

    private void setFocusBehavior(AppCompatEditText etSetPassword,
                                  AppCompatEditText etConfirmPassword,
                                  AppCompatTextView tvSetPasswordLabel,
                                  View vSetPassword,
                                  AppCompatTextView tvConfirmPasswordLabel,
                                  View vConfirmPassword) {
        // On focus the label turns white and the underline turns grey at 5 pixels. On loss both
        // return to dark grey at 1 pixel before the host's check runs.
        etSetPassword.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                tvSetPasswordLabel.setTextColor(Color.WHITE);
                vSetPassword.setBackgroundColor(Color.GRAY);
                setLineViewHeight(vSetPassword, 5);
            } else {
                tvSetPasswordLabel.setTextColor(Color.DKGRAY);
                vSetPassword.setBackgroundColor(Color.DKGRAY);
                setLineViewHeight(vSetPassword, 1);
                if (blockForPass != null) {
                    blockForPass.onFocusLost();
                }
            }
        });
        etConfirmPassword.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                tvConfirmPasswordLabel.setTextColor(Color.WHITE);
                vConfirmPassword.setBackgroundColor(Color.GRAY);
                setLineViewHeight(vConfirmPassword, 5);
            } else {
                tvConfirmPasswordLabel.setTextColor(Color.DKGRAY);
                vConfirmPassword.setBackgroundColor(Color.DKGRAY);
                setLineViewHeight(vConfirmPassword, 1);
                if (blockForConfirmPass != null) {
                    blockForConfirmPass.onFocusLost();
                }
            }
        });
    }

    /**
     * The height is set in raw pixels, not dp. The cast requires the line view's layout params to
     * be ConstraintLayout ones.
     */
    private void setLineViewHeight(View view, int value) {
        ConstraintLayout.LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.height = value;
        view.setLayoutParams(layoutParams);
    }

    /**
     * The comparison is exact and case-sensitive. Two empty fields count as matching, so emptiness
     * is left to the validators.
     */
    public boolean isPasswordsMatch() {
        return etSetPassword.getText() != null &&
                etConfirmPassword.getText() != null &&
                etSetPassword.getText().toString().equals(etConfirmPassword.getText().toString());
    }

    /**
     * isShow is the current state: true means the text is shown now and gets masked again, false
     * means it is masked and gets revealed. Masking sets the text again after changing the method,
     * while revealing only invalidates to redraw. A null text returns with no change.
     */
    private void togglePassVisibility(AppCompatEditText text, boolean isShow) {
        if (text.getText() == null) {
            return;
        }
        if (isShow) {
            String password = text.getText().toString();
            text.setTransformationMethod(PasswordTransformationMethod.getInstance());
            text.setText(password);
        } else {
            text.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            text.invalidate();
        }
    }
}
