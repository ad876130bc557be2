package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.neopanicguard.neopg.R;

/**
 * Shown while the panic button beeps so it can be found. Only its OK button closes it, and OK
 * tells the host, which stops the beeping.
 */
public class FindPanicButtonDialog extends DialogFragment {

    private FindPanicButtonCallBack mCallBack;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallBack = (FindPanicButtonCallBack) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement " + FindPanicButtonCallBack.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_find_panic_button, container, false);
        root.findViewById(R.id.find_button_ok).setOnClickListener(v -> {
            dismiss();
            mCallBack.onFindButtonOkPress();
        });
        return root;
    }

    public interface FindPanicButtonCallBack {
        void onFindButtonOkPress();
    }
}
