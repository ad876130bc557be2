/*
 * Shows a registration step with four text fields for a vehicle's make, model, colour and
 * registration plate, and carries the values in a VehicleData object handed in through setData.
 * When the view is built, findViews binds the widgets and, if data was already set, refills each
 * field that has a stored non-empty value; setHelpView and setViewListener then wire the help icon
 * and the navigation buttons. Non-empty field text is copied into that same VehicleData when Next
 * is pressed and again in onPause, which also passes the object to the hosting RegistryActivity.
 * In this fragment only Next marks the data as needing to be sent.
 */
package com.mm.neopanicguard.neopg.registration.fragment.vehicle;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.registration.RegistryActivity;
import com.mm.neopanicguard.neopg.registration.fragment.BaseRegistryFragment;
import com.mm.neopanicguard.neopg.registration.fragment.RegistryField;

public class VehicleDetailsFragment extends BaseRegistryFragment {

    public static final String TAG = "VehicleDetailsFragment";

    private RegistryField rfVehicleMake;
    private RegistryField rfVehicleModel;
    private RegistryField rfVehicleColor;
    private RegistryField rfRegistrationPlate;

    private AppCompatButton btnNext;
    private AppCompatTextView tvSkip;

    /**
     * Must be set through setData before the view is created for the fields to be refilled, and
     * must be non-null by the time Next is pressed, since that handler calls it directly.
     */
    private VehicleData vehicleData;

    /**
     * Keeps the caller's reference, so field text copied later by checkEditTextsData lands in the
     * object the caller holds.
     */
    public void setData(VehicleData vehicleData) {
        this.vehicleData = vehicleData;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_vehicle_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first, because setHelpView and setViewListener use the fields it
        // assigns.
        findViews(view);
        setHelpView();

        setViewListener();
    }

    private void setViewListener() {
        btnNext.setOnClickListener(v -> {
            // The send flag is set before the fields are copied and the object is forwarded, so
            // the next step receives filled data marked for sending.
            vehicleData.setNeedSendData(true);
            checkEditTextsData();
            nextFragmentListener.onMedicalInfoFragment(vehicleData);
        });
        // Skip forwards the object without reading the fields or setting the send flag; onPause
        // still copies any typed text into it when it runs.
        tvSkip.setOnClickListener(v -> nextFragmentListener.onMedicalInfoFragment(vehicleData));
    }

    /**
     * Copies only non-empty fields, so erasing a field keeps the earlier value: a restored make of
     * "Ford" that the user clears is still "Ford" afterwards.
     */
    private void checkEditTextsData() {
        getTextFromEditText(rfVehicleModel, textFromEditText -> vehicleData.setModel(textFromEditText));
        getTextFromEditText(rfVehicleMake, textFromEditText -> vehicleData.setMake(textFromEditText));
        getTextFromEditText(rfVehicleColor, textFromEditText -> vehicleData.setColour(textFromEditText));
        getTextFromEditText(rfRegistrationPlate, textFromEditText -> vehicleData.setRegistrationPlate(textFromEditText));
    }

    /**
     * Looks up the EditText with id etField inside the given RegistryField and calls block only
     * when its text is non-null with at least one character, so whitespace-only text is passed on.
     */
    private void getTextFromEditText(RegistryField registryField, EditTextBlock block) {
        AppCompatEditText etField = registryField.findViewById(R.id.etField);
        Editable text = etField.getText();
        if (text != null && text.length() > 0) {
            block.processValue(text.toString());
        }
    }

    private void setHelpView() {
        // Only the make field's help icon is made visible and given a click handler.
        AppCompatImageView ivHelp = rfVehicleMake.findViewById(R.id.ivHelp);
        ivHelp.setVisibility(View.VISIBLE);
        ivHelp.setOnClickListener(v -> {
            Context context = v.getContext();
            // A new HelpDialog is built and shown on each tap, anchored to the icon.
            new HelpDialog(context)
                    .setLayoutResourceId(R.layout.layout_tip_help_horizontal)
                    .setBackgroundColor(context.getResources().getColor(R.color.white))
                    .setLocationByAttachedView(ivHelp)
                    .setGravity(Gravity.CENTER_HORIZONTAL)
                    .setTouchOutsideDismiss(true)
                    .setMatchParent(false)
                    .setMarginLeftAndRight(24, 24)
                    .setOutsideColor(context.getResources().getColor(R.color.outside_color_trans))
                    .show();
            });
    }

    private void findViews(View view) {
        rfVehicleMake = view.findViewById(R.id.rfVehicleMake);
        rfVehicleModel = view.findViewById(R.id.rfVehicleModel);
        rfVehicleColor = view.findViewById(R.id.rfVehicleColor);
        rfRegistrationPlate = view.findViewById(R.id.rfRegistrationPlate);

        btnNext = view.findViewById(R.id.btnNext);
        tvSkip = view.findViewById(R.id.tvSkip);

        // Refills only when setData ran before the view was created; otherwise the fields stay as
        // inflated.
        if (vehicleData != null) {
            restoreData();
        }
        // Header links jump between steps: About You asks for its data to be restored, and Medical
        // Info forwards vehicleData like Skip does, without reading the fields.
        view.findViewById(R.id.tvAboutYou).setOnClickListener(v -> nextFragmentListener.onAboutYouFragment(true));
        view.findViewById(R.id.tvMedicalInfo).setOnClickListener(v -> nextFragmentListener.onMedicalInfoFragment(vehicleData));
    }

    /**
     * Writes only non-empty stored values, so a blank stored value leaves the field as inflated;
     * each getter has to return a non-null string because isEmpty is called on it directly.
     */
    private void restoreData() {
        if (!vehicleData.getMake().isEmpty()) {
            ((AppCompatEditText) rfVehicleMake.findViewById(R.id.etField)).setText(vehicleData.getMake());
        }
        if (!vehicleData.getModel().isEmpty()) {
            ((AppCompatEditText) rfVehicleModel.findViewById(R.id.etField)).setText(vehicleData.getModel());
        }
        if (!vehicleData.getColour().isEmpty()) {
            ((AppCompatEditText) rfVehicleColor.findViewById(R.id.etField)).setText(vehicleData.getColour());
        }
        if (!vehicleData.getRegistrationPlate().isEmpty()) {
            ((AppCompatEditText) rfRegistrationPlate.findViewById(R.id.etField)).setText(vehicleData.getRegistrationPlate());
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden first, then the fields are copied so text typed without pressing
        // Next is still kept.
        hideKeyboard(rfVehicleModel);
        checkEditTextsData();
        // getActivity returns null once the fragment is detached, and the hand-off is skipped
        // then; the cast requires the host to be RegistryActivity.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((RegistryActivity) activity).setVehicleData(vehicleData);
        }
    }

    /**
     * Lets checkEditTextsData send each field's text to its own VehicleData setter through one
     * shared reader.
     */
    private interface EditTextBlock {
        void processValue(String value);
    }
}
