package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mm.neopanicguard.neopg.R;

/**
 * Asks for the account's email and hands it to the host, which asks the server to reset the
 * password.
 */
public class PasswordResetDialog extends DialogFragment {

    private OnResetPassword mListener;

    public static PasswordResetDialog newInstance() {
        return new PasswordResetDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnResetPassword) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement " + OnResetPassword.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_password_reset, container, false);
        EditText email = root.findViewById(R.id.reset_email_edit);
        root.findViewById(R.id.reset_send_button).setOnClickListener(v -> {
            dismiss();
            mListener.resetPassword(email.getText().toString().trim());
        });
        root.findViewById(R.id.reset_cancel_button).setOnClickListener(v -> dismiss());
        return root;
    }

    public interface OnResetPassword {
        void resetPassword(String email);
    }
}
