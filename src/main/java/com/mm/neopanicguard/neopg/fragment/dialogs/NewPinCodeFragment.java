package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;

/**
 * PIN screen laid over the activity's content. The app PIN from the settings, or the stored
 * default PIN when the settings have none, passes as a normal answer; the duress PIN from the
 * settings passes too but is reported as duress. Any other PIN shows an error and the screen
 * stays. The host gets (duress, needFinish, mode), needFinish and mode as it opened the screen.
 */
public class NewPinCodeFragment extends DialogFragment {

    private static final String MODE = "mode";
    private static final String NEED_FINISH = "need_finish";
    private static final String DEFAULT_PIN = "default_pin";

    private OnPinEnterListener mListener;
    private EditText pinEditText;
    private TextView errorTextView;

    public static NewPinCodeFragment newInstance(int mode, boolean needFinish, String defaultPin) {
        NewPinCodeFragment fragment = new NewPinCodeFragment();
        Bundle args = new Bundle();
        args.putInt(MODE, mode);
        args.putBoolean(NEED_FINISH, needFinish);
        args.putString(DEFAULT_PIN, defaultPin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnPinEnterListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement " + OnPinEnterListener.class.getSimpleName());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_new_pin_code, container, false);
        pinEditText = root.findViewById(R.id.pin_code_edit);
        errorTextView = root.findViewById(R.id.pin_code_error);
        root.findViewById(R.id.pin_code_ok).setOnClickListener(v -> checkPin());
        return root;
    }

    private void checkPin() {
        String pin = pinEditText.getText().toString();
        Session session = Session.getInstance();
        boolean hasSettings = session.getSettingsData() != null;
        String appPin = hasSettings && !TextUtils.isEmpty(session.getAppPin())
                ? session.getAppPin() : getArguments().getString(DEFAULT_PIN);
        boolean duress = hasSettings && pin.matches("\\d{1,9}")
                && Integer.valueOf(pin).equals(session.getDuressPin());
        if (!pin.equals(appPin) && !duress) {
            pinEditText.setText("");
            errorTextView.setVisibility(View.VISIBLE);
            return;
        }
        getFragmentManager().popBackStack();
        mListener.onPinListener(!pin.equals(appPin), getArguments().getBoolean(NEED_FINISH), getArguments().getInt(MODE));
    }

    public interface OnPinEnterListener {
        void onPinListener(boolean duress, boolean needFinish, int mode);
    }
}
