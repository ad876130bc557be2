/*
 * A registration screen that collects gender from three radio buttons and hair colour, eye colour,
 * build and height from spinners filled with the session's registration settings. All choices are
 * written into the AboutUser passed to setData, which outlives the view, so returning to the
 * screen restores the radio choice and spinner labels from it. Next sets sendData and moves to
 * vehicle details; skip and the vehicle-details header move on without setting it, and the
 * medical-info header moves to that screen, each recording gender first.
 */
package com.mm.neopanicguard.neopg.registration.fragment.aboutyou;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettings;
import com.mm.neopanicguard.neopg.registration.fragment.BaseRegistryFragment;

import java.util.List;

public class AboutYouFragment extends BaseRegistryFragment {

    public static final String TAG = "AboutYouFragment";

    private AppCompatRadioButton[] radioButtons;
    private AboutUser aboutYou;

    private AppCompatTextView tvHairColorSpinner, tvpEyeColorSpinner, tvBuildSpinner, tvHeightSpinner, tvSkip;
    private AppCompatSpinner spHairColor, spEyeColor, spBuild, spHeight;

    private AppCompatButton btnNext;

    /**
     * Call this before the view is created: findViews restores from it, and the click and spinner
     * listeners write into it without null checks.
     */
    public void setData(AboutUser aboutYou) {
        this.aboutYou = aboutYou;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_you, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first, because setSpinners and setViewListener use the views it
        // assigns.
        findViews(view);
        setSpinners();
        setViewListener();
    }

    private void setViewListener() {
        btnNext.setOnClickListener(view -> {
            // Only Next sets sendData; skip leaves whatever value it already had.
            aboutYou.sendData = true;
            toggleFragment();
        });
        tvSkip.setOnClickListener(view -> toggleFragment());
    }

    private void toggleFragment() {
        // Gender is read from the buttons when the screen is left, not on each radio change.
        aboutYou.gender = checkRadioBtn(radioButtons);
        nextFragmentListener.onVehicleDetailsFragment(aboutYou);

    }

    private String checkRadioBtn(AppCompatRadioButton... radioButtons) {
        // If no button is checked, gender becomes an empty string and rbCheckedPosition keeps its old
        // value.
        String text = "";
        for (int i = 0; i < radioButtons.length; i++) {
            if (radioButtons[i].isChecked()) {
                text = radioButtons[i].getText().toString();
                aboutYou.rbCheckedPosition = i;
            }
        }
        return text;
    }


    private void setSpinners() {
        // With no settings, the spinners get no adapter and AboutUser keeps its placeholder texts.
        RegistrationSettings settings = Session.getInstance().getRegistrationSettings();
        if (settings != null) {

            // With no AboutUser, -1 is passed so nothing is restored.
            setSpinner(tvHairColorSpinner, spHairColor, aboutYou != null ? aboutYou.spHairColorPosition : -1,
                    settings.getHairColor(), (hColor, position) -> {
                        aboutYou.hairColor = hColor;
                        aboutYou.spHairColorPosition = position;
                    });

            setSpinner(tvpEyeColorSpinner, spEyeColor, aboutYou != null ? aboutYou.spEyeColorPosition : -1,
                    settings.getEyeColor(), (eColor, position) -> {
                        aboutYou.eyeColor = eColor;
                        aboutYou.spEyeColorPosition = position;
                    });

            setSpinner(tvBuildSpinner, spBuild, aboutYou != null ? aboutYou.spBuildPosition : -1,
                    settings.getBuild(), (build, position) -> {
                        aboutYou.build = build;
                        aboutYou.spBuildPosition = position;
                    });

            setSpinner(tvHeightSpinner, spHeight, aboutYou != null ? aboutYou.spHeightPosition : -1,
                    settings.getHeight(), (height, position) -> {
                        aboutYou.height = height;
                        aboutYou.spHeightPosition = position;
                    });
        }
    }

    private void setSpinner(AppCompatTextView textView, AppCompatSpinner spinner,
                            int aboutSpPosition, List<String> data, SpinnerBlock block) {
        // Tapping the text label opens the spinner's dropdown.
        textView.setOnClickListener(view -> spinner.performClick());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(),
                android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Attach the listener later so the initial adapter selection is not reported
        spinner.postDelayed(() -> spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The label shows the chosen item, and the callback stores both its text and its
                // position in AboutUser.
                textView.setText(data.get(position));
                block.setText(data.get(position), position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        }), 500);

        // The restore updates the label and AboutUser but does not move the spinner's own
        // selection; for position 2 the label shows data.get(2), so the list must still hold that
        // index.
        if (aboutSpPosition != -1) {
            textView.setText(data.get(aboutSpPosition));
            block.setText(data.get(aboutSpPosition), aboutSpPosition);
        }
    }


    @SuppressLint("CutPasteId")
    private void findViews(View view) {
        // The array order (male, female, not set) is what rbCheckedPosition indexes.
        radioButtons = new AppCompatRadioButton[]{
                view.findViewById(R.id.rbMale),
                view.findViewById(R.id.rbFemale),
                view.findViewById(R.id.rbNotSet)
        };

        // Behaves like skip: gender is recorded but sendData is not touched.
        view.findViewById(R.id.tvVehicleDetails).setOnClickListener(view1 -> toggleFragment());
        view.findViewById(R.id.tvMedicalInfo).setOnClickListener(view1 -> {
            aboutYou.gender = checkRadioBtn(radioButtons);
            nextFragmentListener.onMedicalInfoFragment(null);
        });

        tvHairColorSpinner = view.findViewById(R.id.tvHairColorSpinner);
        spHairColor = view.findViewById(R.id.spHairColor);
        tvpEyeColorSpinner = view.findViewById(R.id.tvpEyeColorSpinner);
        spEyeColor = view.findViewById(R.id.spEyeColor);
        tvBuildSpinner = view.findViewById(R.id.tvBuildSpinner);
        spBuild = view.findViewById(R.id.spBuild);
        tvHeightSpinner = view.findViewById(R.id.tvHeightSpinner);
        spHeight = view.findViewById(R.id.spHeight);
        btnNext = view.findViewById(R.id.btnNext);
        tvSkip = view.findViewById(R.id.tvSkip);

        // Without AboutUser, no radio button is checked by default.
        if (aboutYou == null) return;

        if (aboutYou.rbCheckedPosition != -1) {
            radioButtons[aboutYou.rbCheckedPosition].setChecked(true);
        } else {
            // The first button (male) is the default, matching AboutUser's initial "Male" gender.
            radioButtons[0].setChecked(true);
        }
    }

    /**
     * Callback through which setSpinner reports the chosen text and its index to the caller.
     */
    interface SpinnerBlock {
        void setText(String text, int position);
    }


}
