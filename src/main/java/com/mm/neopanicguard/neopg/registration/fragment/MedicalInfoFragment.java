/*
 * Optional last step that collects free-text medical information. Text equal to the hint string
 * counts as no input: it is cleared on focus and never sent. Next finishes with the typed text,
 * Skip finishes with empty text, and links go back to the about-you or vehicle steps. onPause
 * saves the text in RegistryActivity so it can come back through setData when the step is shown
 * again.
 */
package com.mm.neopanicguard.neopg.registration.fragment;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.registration.RegistryActivity;

public class MedicalInfoFragment extends BaseRegistryFragment {

    public static final String TAG = "MedicalInfoFragment";

    private AppCompatButton btnNext;
    private AppCompatTextView tvSkip;
    private AppCompatEditText etMedicalInfo;

    /**
     * Holds restored text before the view exists and the text to send after Next.
     */
    private String textFromEditText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_medical_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        setListeners();
    }

    private void setListeners() {
        tvSkip.setOnClickListener(view -> nextFragmentListener.onRegistrationFinish(""));

        // Clears the field on focus only when it still holds the hint, so real input is never
        // erased.
        etMedicalInfo.setOnFocusChangeListener((view, b) -> {
            if (b) {
                String hintText = getString(R.string.medical_information_hint);
                Editable editable = etMedicalInfo.getText();
                if (editable != null && editable.toString().equals(hintText)) {
                    etMedicalInfo.setText("");
                }
            }
        });

        btnNext.setOnClickListener(view -> {
            // If the field shows the hint, textFromEditText keeps its earlier value, either the
            // restored text or empty.
            checkEditText();
            nextFragmentListener.onRegistrationFinish(textFromEditText);
        });
    }

    private void checkEditText() {
        String hintText = getString(R.string.medical_information_hint);
        Editable editable = etMedicalInfo.getText();
        if (editable != null && !editable.toString().equals(hintText)) {
            textFromEditText = editable.toString();
        }

    }

    private void findViews(View view) {
        etMedicalInfo = (AppCompatEditText) view.findViewById(R.id.etMedicalInfo);
        // Restores text given through setData before the view was created.
        if (!textFromEditText.isEmpty()) {
            etMedicalInfo.setText(textFromEditText);
        }
        btnNext = (AppCompatButton) view.findViewById(R.id.btnNext);
        tvSkip = (AppCompatTextView) view.findViewById(R.id.tvSkip);
        view.findViewById(R.id.tvAboutYou).setOnClickListener(view1 -> nextFragmentListener.onAboutYouFragment(true));
        // Null tells the activity to keep its stored about-you answers and send nothing.
        view.findViewById(R.id.tvVehicleDetails).setOnClickListener(view1 -> nextFragmentListener.onVehicleDetailsFragment(null));

    }

    /**
     * Takes effect only if called before the view is built, since findViews reads it once.
     */
    public void setData(String medicalInfo) {
        this.textFromEditText = medicalInfo;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves on every pause, including when leaving for another step, unless the field shows
        // the hint.
        String hintText = getString(R.string.medical_information_hint);
        Editable editable = etMedicalInfo.getText();
        if (editable != null && !editable.toString().equals(hintText) && getActivity() != null) {
            ((RegistryActivity) getActivity()).setMedicalInfo(editable.toString());
        }
    }
}
