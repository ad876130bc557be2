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
 * Asks for a display name for the panic button; OK hands the non-empty name to the host.
 */
public class NameYourButtonDialog extends DialogFragment {

    private OnUpdateNameListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnUpdateNameListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement " + OnUpdateNameListener.class.getSimpleName());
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
        View root = inflater.inflate(R.layout.fragment_name_your_button, container, false);
        EditText name = root.findViewById(R.id.button_name_edit);
        root.findViewById(R.id.button_name_ok).setOnClickListener(v -> {
            String buttonName = name.getText().toString().trim();
            if (buttonName.isEmpty()) {
                name.setError(getString(R.string.enter_valid_data));
                return;
            }
            dismiss();
            mListener.onUpdateName(buttonName);
        });
        return root;
    }

    public interface OnUpdateNameListener {
        void onUpdateName(String name);
    }
}
