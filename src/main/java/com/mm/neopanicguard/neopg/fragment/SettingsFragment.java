/*
 * Shows and edits the settings screen: alarm profile, phone number, soft alert, mandown, tracking
 * level, distance units and tutorial reset. Values are read from Storage and Session into the
 * bound views. User changes are written back to Storage, and to Session for soft alert, before the
 * affected service is started or stopped. SettingsFragment_ binds the view fields and click
 * handlers, then calls the load and visibility methods once the view exists. onResume re-runs
 * loadSettings, so the labels and the mandown service are re-synced on every resume.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.AlarmActivity_;
import com.mm.neopanicguard.neopg.activity.BaseActivity;
import com.mm.neopanicguard.neopg.activity.ConfirmNumberActivity_;
import com.mm.neopanicguard.neopg.activity.EditAlarmProfileActivity_;
import com.mm.neopanicguard.neopg.activity.MainActivity;
import com.mm.neopanicguard.neopg.activity.MandownSettingsActivity_;
import com.mm.neopanicguard.neopg.activity.PanicButtonSettingsActivity_;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.Mandown;
import com.mm.neopanicguard.neopg.service.LocationService;
import com.mm.neopanicguard.neopg.service.LocationService_;
import com.mm.neopanicguard.neopg.service.SoftAlertService_;
import com.mm.neopanicguard.neopg.util.TutorialHelper;
import com.mm.neopanicguard.neopg.util.Utils;

public class SettingsFragment extends Fragment {
    /**
     * These view fields stay null until SettingsFragment_ assigns them in onViewChanged, and are
     * nulled again in its onDestroyView. Methods that touch them must only run while the view
     * exists.
     */
    View mandown;
    TextView your_phone_row_textview;
    View panic_button_settings;
    CheckBox soft_alert_check_box;
    Button test_alert_button;
    View uom_row;
    ToggleButton mandown_active_button;
    View facebook;
    View twitter;
    View softalert;
    View tutorial_reset;
    TextView profileTextView;
    TextView trackingLevel;
    TextView uomSettings;

    /**
     * Id of the stored tracking level, set by loadSettings. The tracking dialog uses it directly
     * as the index of the preselected row.
     */
    int trakingLevelId;
    /**
     * Set to 1 when metric units are stored and 0 otherwise. It doubles as the preselected row in
     * the units dialog, whose rows are imperial at 0 and metric at 1.
     */
    int uomIsMetrix;

    /**
     * Builds the ViewTag extra from the stored profile name. For example, profile "personal" gives
     * "edit_personal".
     */
    void goToAlarmProfilesList() {
        Intent intent = new Intent();
        intent.setClass(getActivity().getApplicationContext(), EditAlarmProfileActivity_.class);
        String profile = Storage.getInstance(getActivity()).getProfile();
        String name = "edit_" + profile;
        intent.putExtra("ViewTag", name);
        startActivity(intent);
    }

    void goToPhoneConfirm() {
        Intent intent = new Intent();
        intent.setClass(getActivity().getApplicationContext(), ConfirmNumberActivity_.class);
        startActivity(intent);
    }

    void goToMandown() {
        Intent intent = new Intent();
        intent.setClass(getActivity().getApplicationContext(), MandownSettingsActivity_.class);
        startActivity(intent);
    }

    void hideTestAlertIfNeeded() {
    }

    void hideManDownIfNeeded() {
    }

    void hideSoftAlertIfNeeded() {
    }

    void hideUOM(){
    }

    /**
     * Refuses a test alarm while a journey or a meeting is active and shows an error dialog
     * instead. Otherwise it opens the alarm screen with isTestAlarm set to true.
     */
    void startTestAlert() {
        if (Session.isJourneyStart || Session.isMeetingRunning) {
            Utils.showErrorDialog(getActivity(), getActivity().getString(R.string.test_alert_error));
        } else {
            Intent intent = new Intent();
            intent.putExtra("isTestAlarm", true);
            intent.setClass(getActivity().getApplicationContext(), AlarmActivity_.class);
            startActivity(intent);
        }
    }

    /**
     * Clears the stored tutorial state, then sends the host back home. The cast requires the host
     * to be a MainActivity.
     */
    void resetTutorial() {
        TutorialHelper.resetTutorials(getActivity());
        ((MainActivity) getActivity()).goToHome();
    }

    /**
     * Session.SOFT_ALERT is written first because startSoftAlertService decides on that field, not
     * on the checkbox. The value is then persisted and the service started or stopped to match.
     */
    void updSoftAlertStatus() {
        Session.SOFT_ALERT = soft_alert_check_box.isChecked();

        Storage.getInstance(getActivity().getApplicationContext()).setSoftAlertStatus(soft_alert_check_box.isChecked())
                .save();
        startSoftAlertService();
    }

    /**
     * When soft alert is on, SoftAlertService_ is started through Utils.startForegroundService.
     * Otherwise it is stopped via the application context.
     */
    void startSoftAlertService(){
        if(Session.SOFT_ALERT){
            Intent intent = new Intent();
            intent.setClass(getActivity(), SoftAlertService_.class);
            Utils.startForegroundService(getActivity().getApplicationContext(), intent);
        }
        else{
            Intent intent = new Intent();
            intent.setClass(getActivity(), SoftAlertService_.class);
            getActivity().getApplicationContext().stopService(intent);
        }
    }

    /**
     * Expects Session to already hold a login response with login data, since the number is read
     * through that chain.
     */
    void loadPhone(){
        String phone = Session.getInstance().getLoginResponse().getLoginData().getMobileNumber();
        your_phone_row_textview.setText(phone);
    }

    /**
     * Restores the checkbox from Storage without updating Session.SOFT_ALERT, then refreshes the
     * mandown toggle and service.
     */
    void loadSoftAlertStatus() {
        soft_alert_check_box.setChecked(Storage.getInstance(getActivity().getApplicationContext()).getSoftAlertStatus());
        loadMandownState();
    }

    /**
     * Shows the toggle only when settings include mandown, sets it from the stored flag and syncs
     * the service to that flag. For example, with mandown in settings, a stored flag of true and
     * no meeting with mandown running, startMandownService is called. A stored false calls
     * stopMandownService. Without mandown in settings, the service is left alone. The host must be
     * a BaseActivity.
     */
    void loadMandownState() {
        mandown_active_button.setVisibility(Mandown.hasMandownInSettings() ? View.VISIBLE : View.GONE);
        boolean enabled = Storage.getInstance(getActivity().getApplicationContext()).getMandownEnabled();
        mandown_active_button.setChecked(enabled);
        BaseActivity activity = (BaseActivity)getActivity();
        // A running meeting with mandown manages the service itself
        boolean startIfNeed = !(Session.isMeetingRunning && Session.isMeetingWithMandown);
        if (startIfNeed && Mandown.hasMandownInSettings()) {
            if (enabled) {
                activity.startMandownService();
            }
            else {
                activity.stopMandownService();        
            }
        }
    }

    /**
     * Flips the stored flag rather than reading the toggle's checked state, then reloads so the
     * toggle and service follow it. For example, a stored true becomes false and the service is
     * stopped.
     */
    void onMandownActiveButton() {
        boolean enabled = Storage.getInstance(getActivity().getApplicationContext()).getMandownEnabled();
        Storage.getInstance(getActivity().getApplicationContext()).setMandownEnabled(!enabled);
        loadMandownState();
    }

    void updateResetTutorialVisibility()
    {
        tutorial_reset.setVisibility(View.VISIBLE);
    }

    void hideSocialIfNeeded()
    {
        facebook.setVisibility(View.GONE);
        twitter.setVisibility(View.GONE);
    }

    /**
     * The panic-button row is shown, with a click that opens its settings, only when one of the
     * Session button flags is enabled. The whole mandown section is hidden when remote config
     * lacks the "mandown" feature. This needs the fragment's view to exist and assumes the host
     * has a support action bar.
     */
    void initView()
    {
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.hide();
        if (Session.getInstance().getButtonEnabled()||Session.getInstance().getFlicEnabled()||Session.getInstance().getFlicEnabled()){
            panic_button_settings.setVisibility(View.VISIBLE);
            panic_button_settings.setOnClickListener((c)->{
                startActivity(new Intent(getActivity(), PanicButtonSettingsActivity_.class));
            });
        }
        else{
            panic_button_settings.setVisibility(View.GONE);
        }
        if(!RemoteConfig_.getInstance_(getContext()).hasFeature("mandown")){
            getView().findViewById(R.id.mandownRoot).setVisibility(View.GONE);
        }

    }

    /**
     * Fills the profile, tracking and units labels from Storage, then re-syncs mandown. The
     * profile label is set only for stealth, personal or deterrent. For example, a stored metric
     * flag of true gives uomIsMetrix 1 and the uom_metric label.
     */
    void loadSettings() {
        String profile = Storage.getInstance(getActivity().getApplicationContext()).getProfile();
        if (profile.equals("stealth")) {
            profileTextView.setText(R.string.stealth);
        }
        if (profile.equals("personal")) {
            profileTextView.setText(R.string.personal);
        }
        if (profile.equals("deterrent")) {
            profileTextView.setText(R.string.deterrent);
        }

        trakingLevelId = Storage.getInstance(getActivity()).getTrakingLevel();
        trackingLevel.setText(LocationService.TrackingLevel.getTrakingLevelById(trakingLevelId).getStringResourse());

        uomIsMetrix = Storage.getInstance(getActivity()).getUOMIsMetric()? 1 : 0;
        uomSettings.setText(uomIsMetrix == 1 ? R.string.uom_metric : R.string.uom_imperial);
        loadMandownState();
    }

    /**
     * Creates the fragment through SettingsFragment_, since only that subclass binds the view
     * fields and click handlers.
     */
    public static SettingsFragment newInstance() {
        return SettingsFragment_.builder().build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the phone label on every start, not only when the view is first bound.
        loadPhone();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads stored settings on every resume. Through loadMandownState this also starts or
        // stops the mandown service.
        loadSettings();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Lists LOW, NORMAL and HIGH in that order, and the stored id is used directly as the checked
     * row index. On a pick, the new id is stored and LocationService_ is started with
     * UPDATE_LOCATION_REQUEST set to true. The labels are then reloaded and the dialog is closed.
     */
    protected void showDialogTrackingLevel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.tracking_level_select);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add(getString(LocationService.TrackingLevel.LOW.getStringResourse()));
        arrayAdapter.add(getString(LocationService.TrackingLevel.NORMAL.getStringResourse()));
        arrayAdapter.add(getString(LocationService.TrackingLevel.HIGH.getStringResourse()));

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        builder.setSingleChoiceItems(arrayAdapter, trakingLevelId, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Maps the picked label text back to an id through getIdFromString, rather than
                // storing the row index.
                String strName = arrayAdapter.getItem(which);
                Storage.getInstance(getActivity()).setTrakingLevel(
                        LocationService.TrackingLevel.getIdFromString(getActivity(), strName));
                Intent intent = new Intent(getActivity(), LocationService_.class);
                Intent explicitIntent = BaseActivity.createExplicitFromImplicitIntent(getActivity(), intent);
                explicitIntent.putExtra("UPDATE_LOCATION_REQUEST", true);
                getActivity().startService(explicitIntent);
                loadSettings();
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * The row index maps straight to the stored flag because imperial is row 0 and metric is row
     * 1. For example, tapping row 1 stores metric as true, and loadSettings then sets uomIsMetrix
     * to 1 and shows uom_metric.
     */
    protected void showDialogUOM() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.uom_select);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add(getString(R.string.uom_imperial));
        arrayAdapter.add(getString(R.string.uom_metric));

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        builder.setSingleChoiceItems(arrayAdapter, uomIsMetrix, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Storage.getInstance(getActivity()).setUOMIsMetric(which == 1);
                loadSettings();
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Picks the explanation string by the id of the tapped info icon and shows it in a dialog. The
     * OK button only closes the dialog.
     */
    void onInfo(View control){
        int message = 0;
        switch (control.getId()){
            case R.id.info_alert_profile:
                message = R.string.alert_profile_info;
                break;
            case R.id.info_man_down:
                message = R.string.mand_down_info;
                break;
            case R.id.info_tracking_level:
                message = R.string.tracking_level_info;
                break;
            case R.id.info_soft_alert:
                message = R.string.soft_alert_string;
                break;
            case R.id.info_panic_button:
                message = R.string.panic_button_info;
                break;
            case R.id.info_distance_units:
                message = R.string.distance_units_info;
                break;
            case R.id.info_phone_number:
                message = R.string.phone_number;
                break;
            case R.id.info_reset_tutorial:
                message = R.string.tutorial_info;
                break;

        }
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(message);
        alert.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        alert.show();
    }

}
