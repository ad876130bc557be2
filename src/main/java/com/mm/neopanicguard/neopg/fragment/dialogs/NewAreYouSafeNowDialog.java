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
 * Asks whether the user is safe and hands the yes or no answer, with the request code it was
 * opened for, to the host activity. Only the two buttons close it.
 */
public class NewAreYouSafeNowDialog extends DialogFragment {

    private static final String REQUEST_CODE = "request_code";
    private OnUserAnswerListener mListener;

    public static NewAreYouSafeNowDialog newInstance(int requestCode) {
        NewAreYouSafeNowDialog dialog = new NewAreYouSafeNowDialog();
        Bundle args = new Bundle();
        args.putInt(REQUEST_CODE, requestCode);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnUserAnswerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement " + OnUserAnswerListener.class.getSimpleName());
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
        View root = inflater.inflate(R.layout.fragment_new_are_you_safe_now, container, false);
        root.findViewById(R.id.safe_yes_button).setOnClickListener(v -> answer(true));
        root.findViewById(R.id.safe_no_button).setOnClickListener(v -> answer(false));
        return root;
    }

    private void answer(boolean yes) {
        dismiss();
        mListener.onUserAnswer(yes, getArguments().getInt(REQUEST_CODE));
    }

    public interface OnUserAnswerListener {
        void onUserAnswer(boolean answer, int requestCode);
    }
}
