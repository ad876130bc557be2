/*
 * Drives the home screen of a safety app: a map centred on the current location, a
 * slide-to-activate bar that raises an alert, shortcuts into a running journey or meeting, the
 * user's avatar, and a status bar for an external alert button. Shared state lives in the Session
 * singleton (location, journey and meeting flags, enabled button types, login data) and in Storage
 * and per-profile SharedPreferences. onResume registers the broadcast receivers, loads the paired
 * device, reconnects it and starts a one-second timer. onPause, onStop and onDestroy undo those
 * steps. The Bluetooth path binds BluetoothLeService, initializes it, then connects to the paired
 * device's MAC.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.gson.Gson;
import com.mm.neopanicguard.neopg.Const;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.ActionActivity;
import com.mm.neopanicguard.neopg.activity.BaseActivity;
import com.mm.neopanicguard.neopg.activity.BluetoothSetupActivity;
import com.mm.neopanicguard.neopg.activity.MainActivity;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.flic.ConnectionListener;
import com.mm.neopanicguard.neopg.flic.FlicManagerPG;
import com.mm.neopanicguard.neopg.objects.login.LoginResponse;
import com.mm.neopanicguard.neopg.util.BluetoothMainBarController;
import com.mm.neopanicguard.neopg.util.BottomBarStateListener;
import com.mm.neopanicguard.neopg.util.L;
import com.mm.neopanicguard.neopg.util.TestAlertCommence;
import com.mm.neopanicguard.neopg.util.TutorialHelper;
import com.mm.neopanicguard.neopg.util.Utils;
import com.mm.neopanicguard.neopg.view.TouchAndHoldLayout;
import com.soundcloud.android.crop.Crop;
import com.solrenex.vsnconnect.adapter.ScannedDevice;
import com.solrenex.vsnconnect.service.BluetoothLeService;
import com.solrenex.vsnconnect.utils.BluetoothStateUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SeekBarProgressChange;
import org.androidannotations.annotations.SeekBarTouchStop;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements BottomBarStateListener so MainActivity can report the bottom bar hiding or showing,
 * which moves the shake label. Implements ConnectionListener so FlicManagerPG can report
 * connection changes, which refresh the Bluetooth bar.
 */
@EFragment(R.layout.fragment_home)
public class HomeFragment extends BaseMapFragment implements BottomBarStateListener, ConnectionListener{
    private static final int GET_CROP_PHOTO = 1002;
    /**
     * Broadcast actions this fragment listens for while resumed. JOURNEY_INTENT is read for a
     * float "distance" extra, MEETING_INTENT for a string "time" extra, and TUTORIAL_INTENT
     * carries no data.
     */
    public static final String JOURNEY_INTENT = "com.mm.neopanicguard.neopg.JOURNEY_INTENT";
    public static final String MEETING_INTENT = "com.mm.neopanicguard.neopg.MEETING_INTENT";
    public static final String TUTORIAL_INTENT = "com.mm.neopanicguard.neopg.TUTORIAL_INTENT";
    private static final String TAG = HomeFragment.class.getSimpleName();
    @ViewById
    protected ImageView avatarImageView;
    @ViewById
    ImageView activationImageView, knightImageView, buttonImageBtn;
    @ViewById
    ViewGroup mHomeScreenBackground;
    @ViewById
    TextView trackingStatusTextView, startTextView, nameTextView, destinationTextView, connectionStateTxt;
    @ViewById
    SeekBar slideToActivateBar;
    @ViewById
    LinearLayout bg_bg, edJourneyContainer;
    @ViewById
    RelativeLayout rlJourneyButton, rlMeetingButton, rlAlert, blank_map;
    @ViewById
    TextView tvJourneyDistance, tvMeetingTime;
    @ViewById
    View shakeToActivateTextView, slider;
    @ViewById
    EditText startEditText;
    @ViewById
    Button startButton;
    @ViewById
    View starSwitcher;
    @ViewById
    TouchAndHoldLayout mTouchAndHoldLayout;
    @ViewById
    RelativeLayout bluetoothBar;
    @ViewById
    ImageView bluetoothSettingsImageBtn;
    @ViewById
    TextView commenceTextView;
    @ViewById
    View commenceRoot;

    /**
     * Tracks whether the receivers are registered, so that onStop only unregisters what onResume
     * registered. The meeting flag also covers tutorialEndReceiver, which is registered and
     * unregistered together with the meeting receiver.
     */
    boolean isJourneyProgressReceiverRegistered = false;
    boolean isMeetingProgressReceiverRegistered = false;

    JourneyProgressReceiver journeyProgressReceiver;
    MeetingProgressReceiver meetingProgressReceiver;
    HomeFragmentInterface homeFragmentInterface;
    TutorialEndReceiver tutorialEndReceiver;
    /**
     * Last accepted slider progress. onChangeTrackingTouch uses it to reject jumps of 30 or more
     * in one event, and it is reset to 0 whenever the bar snaps back to 3.
     */
    private float prevSeekBarProgress = 0;
    AnimationDrawable knightRiderAnimation;
    AvatarChangeListener avatarChangeListener;

    /**
     * Request code compared in onActivityResult to detect that the user declined to enable
     * Bluetooth.
     */
    private int REQUEST_ENABLE_BT = 1;

    //initialized on first OnLocationChanged call to zoom map
    boolean firstTimeZoom = true;

    @Override
    public void onStateChanged(boolean hiden) {
        // Both "End" values read the same dimension, so animateView gets tv_shake_margin_bottom
        // once and tv_shake_margin_bottom_end twice.
        int withMenuMarginEnd = getResources().getDimensionPixelSize(R.dimen.tv_shake_margin_bottom_end);
        int withMenuMarginStart = getResources().getDimensionPixelSize(R.dimen.tv_shake_margin_bottom);
        int withoutMenuMarginEnd = getResources().getDimensionPixelSize(R.dimen.tv_shake_margin_bottom_end);
        // The bottom bar can report a change before the views are bound. With no label there is
        // nothing to move.
        if(shakeToActivateTextView == null) {
            return;
        }
        animateView(hiden, withMenuMarginStart, withMenuMarginEnd, withoutMenuMarginEnd);
    }


    @Override
    public void onConnectionStateChange() {
        updateConnectionState();
    }

    /**
     * Hides the shake label and slider, shows the first name when a login response exists, and
     * hooks FlicManagerPG callbacks to this fragment when that button type is enabled.
     * updateActivationType calls it again after every activation-mode switch.
     */
    @UiThread
    void initLoginTextView(){
        shakeToActivateTextView.setVisibility(View.GONE);
        slider.setVisibility(View.GONE);
        if(Session.getInstance().getLoginResponse() != null) {
            nameTextView.setText(Session.getInstance().getLoginResponse().getLoginData().getFirstname());
        }
        if (Session.getInstance().getFlicEnabled()) {
            FlicManagerPG.INSTANCE.setConnectionListener(this);
            updateConnectionState();
        }
    }

    /**
     * Sets the activation icon, then builds the Bluetooth bar. The bar is hidden when no external
     * button type is enabled. Otherwise its controller is created, and the BLE service is bound
     * when the button type is enabled.
     */
    @UiThread
    void initConnectionState() {
        updateActivationType();
        final Handler handler = new Handler();
        // A zero delay still defers the body to a later pass of the main looper, after the current
        // work. That is why the view and activity are re-checked inside.
        handler.postDelayed(() -> {
            if (!Session.getInstance().getButtonEnabled() && !Session.getInstance().getInReachEnabled() && !Session.getInstance().getFlicEnabled()) {
                if (bluetoothBar != null)
                    bluetoothBar.setVisibility(View.GONE);
            }else{
                if (getActivity() != null && buttonImageBtn != null) {   // the view may have gone (another screen replaced it) before this ran
                    if (Session.getInstance().getButtonEnabled()) {
                        buttonImageBtn.setImageResource(R.drawable.panicbutton_bluetooth_selector);
                    }
                    if (Session.getInstance().getInReachEnabled()) {
                        buttonImageBtn.setImageResource(R.drawable.panicbutton_bluetooth_selector);
                    }
                    if (Session.getInstance().getFlicEnabled()) {
                        buttonImageBtn.setImageResource(R.drawable.panicbutton_bluetooth_selector);
                    }
                    // updateConnectionState does nothing until this controller exists, so
                    // connection callbacks arriving earlier are dropped.
                    mBluetoothBarController = new BluetoothMainBarController(getActivity(), buttonImageBtn);
                }
                updateConnectionState();
                // Binding with BIND_AUTO_CREATE starts the service if needed. Setup continues in
                // mServiceConnection.onServiceConnected.
                if (Session.getInstance().getButtonEnabled() && getActivity() != null) {
                    Intent gattServiceIntent = new Intent(getActivity(), BluetoothLeService.class);
                    getActivity().bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }, 0);
    }

    /**
     * Refreshes the bar from mPairedBluetoothDevice. This may be null when nothing is paired, and
     * it is passed to the controller as is.
     */
    private void updateConnectionState() {
        if (mBluetoothBarController != null) {
            mBluetoothBarController.updateConnectionState(mPairedBluetoothDevice);
        }
    }

    public static Fragment newInstance(){
        return new HomeFragment_();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement both interfaces. Otherwise these casts throw
        // ClassCastException when the fragment is attached.
        homeFragmentInterface = (HomeFragmentInterface) activity;
        avatarChangeListener = (AvatarChangeListener) activity;
        // The SIM warning is shown once. Clearing the static flag stops later attaches from
        // showing it again.
        if (Session.SHOULD_SHOW_SIMSERIAL_WARNING) {
            if (getActivity() != null) {
                if (getActivity() != null) {
                    Utils.showErrorDialog(getActivity(), getString(R.string.sim_is_incorrect));
                    Session.SHOULD_SHOW_SIMSERIAL_WARNING = false;
                }
            }
        }
    }

    /**
     * Turns the overlay into a see-through container. It stops taking focus and clicks, loses its
     * background and hides the avatar, name and animation, and the tracking activation text is
     * cleared.
     */
    void hideTrackingPage(){
        mHomeScreenBackground.setFocusable(false);
        mHomeScreenBackground.setFocusableInTouchMode(false);
        mHomeScreenBackground.setClickable(false);
        mHomeScreenBackground.setBackgroundColor(Color.TRANSPARENT);
        mHomeScreenBackground.findViewById(R.id.avatar_container).setVisibility(View.GONE);
        mHomeScreenBackground.findViewById(R.id.account_name_text_view).setVisibility(View.GONE);
        mHomeScreenBackground.findViewById(R.id.animation_image_view).setVisibility(View.GONE);
        TextView txtView = (TextView) mHomeScreenBackground.findViewById(R.id.tracking_activation_text_view);
        txtView.setText("");
    }

    /**
     * Zooms to the current location at level 15 and sets firstTimeZoom to false. This makes
     * onLocationChanged skip its own first zoom, then shows any journey or meeting shortcuts.
     * During a journey the camera also frames the journey points.
     */
    @UiThread
    void hideMainScreenBG(){
        if(mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Session.myCurrentLocation.latLng, 15f));
        }
        firstTimeZoom = false;
        hideTrackingPage();
        setupUIMeetingJourney();
        if(Session.isJourneyStart){
            animateToPoints();
        }
    }

    /**
     * After the base class handles the fix, the map zooms to level 15 on the first fix only.
     * During a journey it recenters on every fix, then redraws the map overlays.
     */
    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        checkZeroZeroCoordinates();
        // Cleared after the first zoom, so later fixes leave the user's own zoom level alone
        // unless a journey is running.
        if(firstTimeZoom){
            if(mMap != null) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Session.myCurrentLocation.latLng, 15f));
            }
            firstTimeZoom = false;
        }
        if(Session.isJourneyStart){
            if(mMap != null) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Session.myCurrentLocation.latLng, 15f));
            }
        }
        drawOnMap();
    }

    /**
     * A location of exactly (0, 0) is treated as no valid fix. The blank map cover and a
     * bad-coordinates message are shown until a real fix arrives.
     */
    void checkZeroZeroCoordinates() {
        if (Session.myCurrentLocation.latLng.latitude == 0 && Session.myCurrentLocation.latLng.longitude == 0) {
            blank_map.setVisibility(View.VISIBLE);
            trackingStatusTextView.setText(R.string.bad_coordinates);
        } else {
            if(blank_map != null){
                blank_map.setVisibility(View.GONE);
            }

            // The status text is cleared only when no meeting or journey is running, so their
            // status text is not wiped by a good fix.
            if (trackingStatusTextView != null && !Session.isMeetingRunning && !Session.isJourneyStart) trackingStatusTextView.setText("");
        }
    }

    /**
     * Offers the profile photo upload only on the app's first launch. It runs after the main
     * tutorial, either directly from onResume or from TutorialEndReceiver.
     */
    void tryToShowUploadAvatarUI() {
        if(Storage.getInstance(getActivity()).isAppFirstLaunch()){
            if(getActivity() == null){
                return;
            }
            // The first-launch flag is cleared before the dialog opens, so the prompt appears at
            // most once even if the dialog is dismissed.
            Storage.getInstance(getActivity()).setFirstAppLaunch(false).save();
            ((ActionActivity)getActivity()).uploadProfilePhotoDialog();
        }
    }

    /**
     * Order matters here. Receivers are registered before the paired device is loaded. The device
     * is loaded before any reconnect attempt, and the timer is recreated on every resume because
     * onPause cancels it.
     */
    @Override
    public void onResume() {
        super.onResume();
        mTouchAndHoldLayout.registerBroadcastReceiver();
        Log.d(TAG, "onResume: ");
        checkZeroZeroCoordinates();
        // With no external button type enabled, the Bluetooth bar stays hidden.
        if (!Session.getInstance().getButtonEnabled() && !Session.getInstance().getInReachEnabled() && !Session.getInstance().getFlicEnabled()) {
            bluetoothBar.setVisibility(View.GONE);
        }
        if (Session.getInstance().getFlicEnabled()) {
            FlicManagerPG.INSTANCE.connectButton();
        }
        // The camera call is wrapped because it reads Session.myCurrentLocation, and a failure
        // here would otherwise stop the rest of onResume.
        try {
            if(mMap != null) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Session.myCurrentLocation.latLng, 15f));
            }
        } catch (Exception e){
            Log.e(TAG, "onResume", e);
        }


        setupUIMeetingJourney();
        if (journeyProgressReceiver == null) journeyProgressReceiver = new JourneyProgressReceiver();
        if (meetingProgressReceiver == null) meetingProgressReceiver = new MeetingProgressReceiver();
        if (tutorialEndReceiver == null) tutorialEndReceiver = new TutorialEndReceiver();
        // These flags stop a second registration when onResume runs again without an onStop in
        // between. The receivers are created above only when absent, so the registered
        // instances are kept.
        if (!isJourneyProgressReceiverRegistered) {
            if (getActivity() != null)
                getActivity().registerReceiver(journeyProgressReceiver, new IntentFilter(JOURNEY_INTENT));
            isJourneyProgressReceiverRegistered = true;
        }
        if (!isMeetingProgressReceiverRegistered) {
            if (getActivity() != null) {
                getActivity().registerReceiver(meetingProgressReceiver, new IntentFilter(MEETING_INTENT));
                getActivity().registerReceiver(tutorialEndReceiver, new IntentFilter(TUTORIAL_INTENT));
            }
            isMeetingProgressReceiverRegistered = true;
        }

        initLoginTextView();
        if (Session.getInstance().getButtonEnabled() || Session.getInstance().getInReachEnabled()) {
            if (getActivity() != null)
            getActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        }
        // The paired device is stored as JSON under a fixed key and turned back into a
        // ScannedDevice with Gson. When the key is missing, the device is reset to null, so a
        // device unpaired elsewhere is forgotten.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_PREF", Context.MODE_PRIVATE);
        if (!sharedPreferences.contains("com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_EXTRA")) {
            mPairedBluetoothDevice = null;
        } else {
            String currentDeviceStr = getActivity().getSharedPreferences("com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_PREF", Context.MODE_PRIVATE).getString("com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_EXTRA", "");
            mPairedBluetoothDevice = new Gson().fromJson(currentDeviceStr, ScannedDevice.class);
        }
        // Reconnects only when the service is already bound and the device is not connected. On a
        // first resume the service is usually not bound yet, and onServiceConnected handles that
        // case.
        if (mPairedBluetoothDevice != null && mBluetoothLeService != null && !BluetoothStateUtil.checkConnectionState(getContext(), mPairedBluetoothDevice.getDeviceMac())) {
            mBluetoothLeService.connect(mPairedBluetoothDevice.getDeviceMac());
        }
        updateConnectionState();
        // The main tutorial takes priority. When it shows, the avatar prompt waits for
        // TUTORIAL_INTENT.
        if(TutorialHelper.needShowTutorial(getActivity(), TutorialHelper.TutorialType.MAIN)) {
            TutorialHelper helper = new TutorialHelper(getActivity(), TutorialHelper.TutorialType.MAIN);
            helper.showTutorial();
        } else {
            tryToShowUploadAvatarUI();
        }
        // A java.util.Timer cannot be reused after cancel, so each resume creates a new one. It
        // fires at once and then every 1000 ms until onPause.
        testAlertCommenceTimer = new Timer();
        testAlertCommenceTimer.schedule(new UpdateTestAlertCommence(), 0, 1000);

        if (getActivity() == null){
            return;
        }
        ((MainActivity) getActivity()).setBottomBarStateListener(this);
        // Sets the label's starting margin to match the bar's current state:
        // tv_shake_margin_bottom_end when the bar is showing, tv_shake_margin_bottom when hidden.
        if(!((MainActivity) getActivity()).isBottomBarHided()){
            setViewBottomMargin( getResources().getDimensionPixelSize(R.dimen.tv_shake_margin_bottom_end));
        } else{
            setViewBottomMargin(getResources().getDimensionPixelSize(R.dimen.tv_shake_margin_bottom));
        }
    }

    private Timer testAlertCommenceTimer;
    /**
     * Runs on the Timer's background thread, so view changes are posted to the UI thread. The
     * commence row is shown with its text when TestAlertCommence returns non-empty text, and
     * hidden otherwise.
     */
    class UpdateTestAlertCommence extends TimerTask {
        @Override
        public void run() {
            if (getActivity() == null){
                return;
            }

            // getActivity is checked before posting, but the posted block runs later. Each view is
            // therefore null-checked again.
            getActivity().runOnUiThread(() -> {
                String text = TestAlertCommence.getInstance().getCommenceValueText(getActivity());
                if (!TextUtils.isEmpty(text)) {
                    if (commenceRoot != null) commenceRoot.setVisibility(View.VISIBLE);
                    if (commenceTextView != null) commenceTextView.setText(text);
                } else {
                    if (commenceRoot != null) commenceRoot.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Each receiver is unregistered and nulled, and its flag is cleared, so the next onResume
     * creates fresh receivers and registers them again.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            if (journeyProgressReceiver != null && isJourneyProgressReceiverRegistered) {
                if (getActivity() != null)
                    getActivity().unregisterReceiver(journeyProgressReceiver);
                journeyProgressReceiver = null;
                isJourneyProgressReceiverRegistered = false;
            }
        } catch (Exception e) {
            // If unregistering fails, the state is still reset, so the next onResume registers
            // again instead of assuming a registration is in place.
            journeyProgressReceiver = null;
            isJourneyProgressReceiverRegistered = false;
        }
        try {
            // tutorialEndReceiver is checked against the meeting flag because onResume registers
            // it in the same block as the meeting receiver.
            if (tutorialEndReceiver != null && isMeetingProgressReceiverRegistered) {
                getActivity().unregisterReceiver(tutorialEndReceiver);
                tutorialEndReceiver = null;
            }
            if (meetingProgressReceiver != null && isMeetingProgressReceiverRegistered){
                getActivity().unregisterReceiver(meetingProgressReceiver);
                meetingProgressReceiver = null;
                isMeetingProgressReceiverRegistered = false;
            }
        } catch (Exception e) {
            meetingProgressReceiver = null;
            isMeetingProgressReceiverRegistered = false;
        }
    }

    /**
     * Each shortcut is shown only while its Session flag is set. Nothing here hides a shortcut
     * once shown.
     */
    private void setupUIMeetingJourney(){
        if(Session.isJourneyStart){
            setupJourneyUI();
        }
        if(Session.isMeetingRunning){
            setupMeetingUI();
        }
    }

    @Click({R.id.bluetooth_bar,R.id.bluetooth_settings_image_btn})
    void onBluetoothIcon() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(),BluetoothSetupActivity.class);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Opens the journey screen through the host activity only while a journey is running.
     * Otherwise the tap is ignored. gotoMeeting follows the same rule for meetings.
     */
    @Click(R.id.btn_journey)
    void gotoJourney(){
        if(Session.isJourneyStart){
            homeFragmentInterface.openJourneyFragment();
        }
    }

    @Click(R.id.btn_meeting)
    void gotoMeeting(){
        if(Session.isMeetingRunning){
            homeFragmentInterface.openMeetingFragment();
        }
    }

    /**
     * Runs once the views are bound. It starts the frame animation set on knightImageView, shows
     * the action bar without an animation, and starts with the overlay hidden.
     */
    @AfterViews
    void initAnimation(){
        knightImageView.setImageResource(R.drawable.animation_knign_rider);

        knightRiderAnimation = (AnimationDrawable) knightImageView.getDrawable();
        knightRiderAnimation.start();
        if(getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            if(actionBar != null) {
                actionBar.setShowHideAnimationEnabled(false);
                actionBar.show();
            }
        }
        hideTrackingPage();
    }

    /**
     * Checks isAdded before touching the view, because onResume and hideMainScreenBG can reach
     * this while the fragment is detaching.
     */
    private void setupMeetingUI() {
        if (Session.isMeetingRunning) {
            if(isAdded()) {
                rlMeetingButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupJourneyUI() {
        if (Session.isJourneyStart) {
            if(isAdded()) {
                rlJourneyButton.setVisibility(View.VISIBLE);
            }
        }
    }
    @Click(R.id.avatar_image_view)
    void replaceAvatar(){
        if(getActivity() == null){
            return;
        }
        ((ActionActivity)getActivity()).pickAvatar();
    }

    /**
     * Passes the crop result to the host first, then shows the cropped image from the Uri that
     * Crop.getOutput returns. Nothing is shown when there is no Uri.
     */
    public void cropResult(Intent result){
        avatarChangeListener.avatarChose(result);
        Uri uri = Crop.getOutput(result);
        if (uri != null) {
            avatarImageView.setImageURI(uri);
        }
    }

    /**
     * Used for results that return a thumbnail Bitmap in the "data" extra. Any other result code
     * leaves the avatar unchanged, and a missing extras bundle stops after notifying the host.
     */
    void cropResult(int resultCode, Intent data){
        if (resultCode == Activity.RESULT_OK) {
            avatarChangeListener.avatarChose(data);
            if(data.getExtras() == null){
                return;
            }
            Bundle extras = data.getExtras();
            Bitmap image = (Bitmap) extras.getParcelable("data");
            if (image != null) {
                avatarImageView.setImageBitmap(image);
            }
        }
    }

    /**
     * Loads the avatar from a file path. avatarIsReady(true) is reached only if setting the
     * drawable did not throw. A NullPointerException skips it silently.
     */
    public void updAvatar(String avat){
        try {
            avatarImageView.setImageDrawable(Drawable.createFromPath(avat));
            avatarChangeListener.avatarIsReady(true);
        } catch (NullPointerException e){
        }
    }

    /**
     * Runs on the UI thread and defers the avatar work to a later looper pass, so the fragment may
     * be gone by then. Every path ends in a cached file, a download, or the placeholder.
     */
    @UiThread
    void showAvatar(){
        trackingStatusTextView.setGravity(Gravity.CENTER);
        // Without login data the placeholder is shown and the host is told the avatar is not
        // ready.
        new Handler().postDelayed(() -> {
            if(!isAdded() || getActivity() == null){
                return;
            }
            try {
                String urlAvatarPath = Storage.getInstance(getActivity().getApplicationContext()).getUrlAvatarPath();
                if(Session.getInstance().getLoginResponse() == null || Session.getInstance().getLoginResponse().getLoginData() == null){
                    setDefaultUserAvatar();
                    avatarChangeListener.avatarIsReady(false);
                    return;
                }

                // An avatar value that starts with "/" has "http:" put in front of it, and the
                // result is written back to the session. Later comparisons and downloads then use
                // the same string.
                if(Session.getInstance().getLoginResponse().getLoginData().getAvatar().startsWith("/")){
                    LoginResponse response = Session.getInstance().getLoginResponse();
                    response.getLoginData().setAvatar("http:" + Session.getInstance().getLoginResponse().getLoginData().getAvatar());
                    Session.getInstance().setLoginResponse(response);
                }
                // If the stored URL matches the current avatar URL, the cached file from
                // getAvatarPath is shown without downloading. For example, a user whose avatar has
                // not changed since the last download sees the saved file.
                if(urlAvatarPath.equals(Session.getInstance().getLoginResponse().getLoginData().getAvatar())){
                    avatarImageView.setImageDrawable(Drawable.createFromPath(Storage.getInstance(getActivity().getApplicationContext()).getAvatarPath()));
                    avatarChangeListener.avatarIsReady(true);
                } else{
                    downloadAvatar();
                }
            } catch (Exception exx) {
                L.e(exx.getMessage());
                setDefaultUserAvatar();
            }
        }, 0);
    }
    private void setDefaultUserAvatar() {
        avatarImageView.setImageResource(R.drawable.ic_placeholder);
    }

    /**
     * Downloads the avatar and records both the file path and the source URL. showAvatar's
     * comparison can then reuse the file next time. A null path leaves everything unchanged.
     */
    void downloadAvatar() {
        try {
            String pathToAvatar = Utils.DownloadFromUrlAndSaveOnSD(Session.getInstance().getLoginResponse().getLoginData().getAvatar(), getActivity());
            if(pathToAvatar == null){
                return;
            }
            if(getActivity() == null){
                return;
            }
            // The file path is saved before the URL. The URL is what marks the cache as current in
            // showAvatar.
            Storage.getInstance(getActivity().getApplicationContext()).setAvatarPath(pathToAvatar).save();
            Storage.getInstance(getActivity().getApplicationContext())
                    .setUrlAvatarPath(Session.getInstance().getLoginResponse().getLoginData().getAvatar()).save();
            updAvatar(pathToAvatar);
        } catch (Exception e) {
            // The placeholder is posted through the view, so it is applied on the UI thread
            // whatever thread the failure happened on.
            avatarImageView.post(this::setDefaultUserAvatar);
        }
    }

    /**
     * Releasing the slider always snaps it back to 3 and clears the jump tracking, so an alert
     * needs one continuous drag.
     */
    @SeekBarTouchStop(R.id.slide_to_activate_bar)
    void onStopTrackingTouch(SeekBar seekbar) {
        slideToActivateBar.setProgress(3);
        prevSeekBarProgress = 0;
    }

    /**
     * The alert fires only when progress passes 85 without jumping 30 or more since the last
     * accepted value. The bar's width follows the progress either way.
     */
    @SeekBarProgressChange(R.id.slide_to_activate_bar)
    void onChangeTrackingTouch(SeekBar seekbar) {
        if (getActivity() == null){
            return;
        }
        // Example: prevSeekBarProgress 70 and progress 90 gives 90 < 100, so the meeting and
        // journey are cancelled if needed and the alert starts. A tap that jumps from 0 to 90
        // fails 90 < 30 and falls to the reset branch.
        if (seekbar.getProgress() > 85 && seekbar.getProgress()< (prevSeekBarProgress+30f)) {
            ((ActionActivity)getActivity()).cancelMeetingIfNeeded();
            ((ActionActivity)getActivity()).cancelJourneyIfNeeded();
            if (getActivity() != null) {
                Utils.startAlert(getActivity().getApplicationContext());
                slideToActivateBar.setProgress(3);
                prevSeekBarProgress = 0;
            }
        } else if(seekbar.getProgress() < (prevSeekBarProgress + 30f)) {
            // A small forward or backward move is accepted and becomes the new reference for the
            // next event.
            prevSeekBarProgress = seekbar.getProgress();
        } else{
            // A jump of 30 or more snaps the bar back to 3 without updating prevSeekBarProgress.
            slideToActivateBar.setProgress(3);
        }
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_arrow);
        int height = drawable.getBitmap().getHeight();
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = bg_bg.getLayoutParams();
        // The multiplication comes before the integer division, so precision is kept. On a
        // 1080-pixel display at progress 50: (1080 - 30) * 50 / 115 = 52500 / 115 = 456 pixels.
        params.width = (width-30) * seekbar.getProgress()/115;
        params.height = height;
        bg_bg.setLayoutParams(params);
    }

    /**
     * Gives bg_bg the starting size before any slider event. Its height matches the arrow bitmap,
     * and its width matches progress 1.
     */
    @AfterViews
    void init() {
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_arrow);
        int height = drawable.getBitmap().getHeight();
        if (getActivity() == null){
            return;
        }
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = bg_bg.getLayoutParams();
        // On a 1080-pixel display: (1080 - 30) * 1 / 115 = 1050 / 115 = 9 pixels after integer
        // division.
        params.width = (width - 30) * 1 / 115;
        params.height = height;
        bg_bg.setLayoutParams(params);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same condition under which onResume registered the GATT receiver.
        if ((Session.getInstance().getButtonEnabled() || Session.getInstance().getInReachEnabled()) && getActivity() != null) {
            getActivity().unregisterReceiver(mGattUpdateReceiver);
        }
        mTouchAndHoldLayout.unregisterBroadcastReceiver();
        // Stops the one-second commence updates. onResume always creates a new timer.
        testAlertCommenceTimer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only when onServiceConnected completed initialization. When initialization
        // fails, the service was already unbound there.
        if ((Session.getInstance().getButtonEnabled() || Session.getInstance().getInReachEnabled()) && isBLEServiceConnected && getActivity() != null) {
            getActivity().unbindService(mServiceConnection);
            mBluetoothLeService = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the user declines to enable Bluetooth, no pairing is attempted. Every other result
        // triggers a reconnect attempt when a device is paired.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (mPairedBluetoothDevice != null) pair();
        super.onActivityResult(requestCode, resultCode, data);
    }



    private boolean startWizardActivity(Const.BluetoothType bluetoothType) {
        return false;
    }


    /**
     * Turns the distance extra, in metres, into a label in the user's unit system. It uses km or m
     * when metric, mi or ft otherwise.
     */
    public class JourneyProgressReceiver extends BroadcastReceiver {
        public JourneyProgressReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as 0, which shows as "0m" or "0ft".
            float distance = intent.getFloatExtra("distance", 0f);
            String speedString = "";
            if (Storage.getInstance(getActivity()).getUOMIsMetric()) {
                // Math.round gives an int that is cast to float, so 1500 m shows as "2.0km".
                // Values under 1000 are truncated, so 999.7 shows as "999m".
                if (distance >= 1000) {
                    speedString = String.valueOf((float)Math.round(distance / 1000f)) + "km";
                } else{
                    speedString = String.valueOf((int)distance) + "m";
                }
            } else {
                // Miles are truncated. 2000 m gives 1.24, shown as "1mi". 1000 m gives 0.62, which
                // is under 1, so it shows in feet as 1000 * 3.28084, truncated to "3280ft".
                int miles = (int) (0.000621371 * distance);
                if (miles >= 1) {
                    speedString = String.valueOf(miles) + "mi";
                } else {
                    speedString = String.valueOf((int) (distance * 3.28084)) + "ft";
                }
            }
            if (tvJourneyDistance != null) {
                tvJourneyDistance.setText(speedString);
            }
        }
    }

    /**
     * Copies the meeting time text into the shortcut. Broadcasts without a time, or arriving after
     * the meeting ended, are ignored.
     */
    public class MeetingProgressReceiver extends BroadcastReceiver {
        public MeetingProgressReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String time = intent.getStringExtra("time");
            if (tvMeetingTime != null && time != null) {
                if(Session.isMeetingRunning) {
                    tvMeetingTime.setText(time);
                }
            }
        }
    }

    /**
     * Fired when the main tutorial ends, so the first-launch avatar prompt runs after the tutorial
     * rather than over it.
     */
    public class TutorialEndReceiver extends BroadcastReceiver {
        public TutorialEndReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            tryToShowUploadAvatarUI();
        }
    }

    /**
     * Implemented by the host activity, which opens the journey and meeting screens on request
     * from the shortcuts.
     */
    public interface HomeFragmentInterface {
        void openJourneyFragment();
        void openMeetingFragment();
    }

    /**
     * Implemented by the host activity. avatarChose receives each picked or cropped image result,
     * and avatarIsReady reports whether a real avatar is shown.
     */
    public interface AvatarChangeListener {
        void avatarChose(Intent data);
        void avatarIsReady(boolean status);
    }

    /**
     * Created in initConnectionState only when an external button type is enabled. Until then,
     * connection refreshes do nothing.
     */
    private BluetoothMainBarController mBluetoothBarController;

    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection()
    {

        @Override
        public void onServiceConnected(final ComponentName componentName, final IBinder service)
        {
            mBluetoothLeService = ( (BluetoothLeService.LocalBinder) service ).getService();
            // If initialize fails, the service is unbound here; the connected flag stays false,
            // so pair() and onDestroy skip it.
            if (!mBluetoothLeService.initialize()) {
                if (getActivity() != null) getActivity().unbindService(this);
                mBluetoothLeService = null;
                return;
            }

            BluetoothMainBarController controller = mBluetoothBarController;
            isBLEServiceConnected = true;
            // The bar is refreshed either way. A connect is attempted only for a paired device
            // that BluetoothStateUtil reports as not connected.
            if (mPairedBluetoothDevice != null) {
                updateConnectionState();
                if (!BluetoothStateUtil.checkConnectionState(getContext(), mPairedBluetoothDevice.getDeviceMac())) {
                    pair();
                }
            } else {
                updateConnectionState();
            }

        }

        @Override
        public void onServiceDisconnected(final ComponentName componentName)
        {
            // Clearing both fields makes pair and onDestroy skip the service until it is bound
            // again.
            mBluetoothLeService = null;
            isBLEServiceConnected = false;
        }
    };

    /**
     * Set to true only after the service has initialized. pair and onDestroy both depend on it.
     */
    private boolean isBLEServiceConnected = false;

    private BluetoothLeService mBluetoothLeService;

    /**
     * Loaded from SharedPreferences in each onResume. It is null when no device is paired.
     */
    private ScannedDevice mPairedBluetoothDevice;

    // Handles GATT updates; Broadcasting from Service
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            // Both the connected and the disconnected action only redraw the Bluetooth bar. The
            // bar controller reads the current connection state itself.
            final String action = intent.getAction();
            if ("com.solrenex.vsnconnect.ACTION_GATT_CONNECTED".equals(action)) {
                updateConnectionState();
            } else if ("com.solrenex.vsnconnect.ACTION_GATT_DISCONNECTED".equals(action)) {
                updateConnectionState();
            }
        }
    };

    /**
     * Built on each onResume registration. It lists the service's connected, disconnected and
     * battery-level actions.
     */
    private static IntentFilter makeGattUpdateIntentFilter()
    {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrenex.vsnconnect.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.solrenex.vsnconnect.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.solrenex.vsnconnect.ACTION_DATA_BATTERY_LEVEL");
        return intentFilter;
    }

    /**
     * Callers check mPairedBluetoothDevice first. The MAC is read from it, so it must be non-null
     * when the service is connected.
     */
    private void pair() {
        if (isBLEServiceConnected) {
            mBluetoothLeService.connect(mPairedBluetoothDevice.getDeviceMac());
        }
    }

    /**
     * A true flag moves the label to tv_shake_margin_bottom with a slide. A false flag moves it to
     * tv_shake_margin_bottom_end, as passed by onStateChanged.
     */
    private void animateView(boolean isCheckedServer, int withMenuMarginStart, int withoutMenuMarginStart, int withoutMenuMarginEnd) {
        if(isCheckedServer) {
            // The margin is changed at once, and the animation starts from the old position
            // offset. With hypothetical margins of 20 and 80, it starts at -60 and slides to 0, so
            // the label glides to its new place.
            TranslateAnimation slideInFromBottom = new TranslateAnimation(0, 0, withMenuMarginStart - withoutMenuMarginEnd, 0);
            slideInFromBottom.setDuration(500);
            shakeToActivateTextView.startAnimation(slideInFromBottom);
            setViewBottomMargin(withMenuMarginStart);
        } else {
            animateMoveDown(withoutMenuMarginStart, withMenuMarginStart, withoutMenuMarginEnd);
        }
    }

    /**
     * The label sits in a RelativeLayout, so its params are cast to that type. Its bottom margin
     * sets the resting height.
     */
    private void setViewBottomMargin(int value) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shakeToActivateTextView.getLayoutParams();
        layoutParams.bottomMargin = value;
        shakeToActivateTextView.setLayoutParams(layoutParams);
    }

    /**
     * Slides the label by endPoint - endPointOffset, then fixes it in place by setting the margin
     * to startPoint. With hypothetical margins of 20 and 80, it moves -60, then rests at margin
     * 80.
     */
    private void animateMoveDown(int startPoint, int endPoint, int endPointOffset) {
        Log.d("utils", "animateSubmitButton: isChecked = false, startPoint = " + startPoint + ", endPoint = " + endPoint);
        TranslateAnimation slideToBottom = new TranslateAnimation(0, 0, 0, endPoint - endPointOffset);
        slideToBottom.setDuration(500);

        slideToBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation only moves the drawing, so the margin is set and the animation
                // cleared when it ends. The view then stays where the slide left it instead of
                // jumping back.
                setViewBottomMargin(startPoint);
                shakeToActivateTextView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shakeToActivateTextView.startAnimation(slideToBottom);
    }

    /**
     * Maps the profile names "personal", "deterrent" and "stealth" to their own preferences files.
     * Per-profile activation settings such as "shake_active" are read from these files.
     */
    private SharedPreferences getProfileSharedPreferences(String profileName) {
        String name = "";
        if (profileName.equals("personal")) name = "personal_profile";
        if (profileName.equals("deterrent")) name = "deterrent_profile";
        if (profileName.equals("stealth")) name = "stealth_profile";
        Log.d("TAG", "loading prefs for " + name);
        return getActivity().getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Click(R.id.activation_img)
    void onSwitchActivationType() {
        String activeProfileName = Storage.getInstance(getActivity().getApplicationContext()).getProfile();
        SharedPreferences sharedPreferences = getProfileSharedPreferences(activeProfileName);
        // We will be inverting this, but we store this to use for the opposite mode
        boolean oldValue = sharedPreferences.getBoolean("shake_active", getDefaultBooleanSetting("shake_active", activeProfileName));
        // Two separate commits write the flipped shake value and the old value into
        // "slide_activate". This keeps the two modes opposite: if shake was on, shake becomes off
        // and slide becomes on.
        sharedPreferences.edit().putBoolean("shake_active", !oldValue).commit();
        sharedPreferences.edit().putBoolean("slide_activate", oldValue).commit();
        Session.PROFILE_SHAKE_TO_ACTIVATE = sharedPreferences.getBoolean("shake_active", getDefaultBooleanSetting("shake_active", activeProfileName));

        updateActivationType();
    }

    /**
     * Reads the active profile's shake setting to pick the switch icon. It then refreshes the
     * login views and the touch-and-hold layout, starts the shake service, and starts or stops
     * accelerometer tracking.
     */
    void updateActivationType(){
        String profileName = Storage.getInstance(getActivity().getApplicationContext()).getProfile();
        SharedPreferences sharedPreferences = getProfileSharedPreferences(profileName);
        // When the profile has no stored value, the default comes from the profile's string
        // resource through getDefaultBooleanSetting.
        boolean activation_state = sharedPreferences.getBoolean("shake_active", getDefaultBooleanSetting("shake_active", profileName));

        activationImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), activation_state ? R.drawable.switch_press : R.drawable.switch_shake));

        activationImageView.getBackground().setColorFilter(new LightingColorFilter(Color.BLACK, Color.BLACK));
        activationImageView.setColorFilter(Color.WHITE);
        initLoginTextView();
        // The layout and the accelerometer use Session.PROFILE_SHAKE_TO_ACTIVATE rather than the
        // value just read for the icon. onSwitchActivationType sets that field before calling
        // here.
        mTouchAndHoldLayout.updateState(Session.PROFILE_SHAKE_TO_ACTIVATE);
        ((BaseActivity) getActivity()).startShakeService();
        if (Session.PROFILE_SHAKE_TO_ACTIVATE)
            ((BaseActivity) getActivity()).startAccelerometerTracking(false);
        else
            ((BaseActivity) getActivity()).stopAccelerometerTracking();
    }

    /**
     * Prepends the profile's letter to a key, turning "shake_active" for "personal" into
     * "p_shake_active". This names the string resource that holds the default.
     */
    private String getPrefix(String key, String profileName) {
        String prefix = key;
        if (profileName.equals("personal")) prefix = "p_" + prefix;
        if (profileName.equals("deterrent")) prefix = "d_" + prefix;
        if (profileName.equals("stealth")) prefix = "s_" + prefix;
        return prefix;
    }

    /**
     * "pulse" and "heartbeat" defaults come from the session's settings data. Any other key is
     * looked up as a string resource named by getPrefix, and the setting is on only when that
     * resource equals "on".
     */
    private boolean getDefaultBooleanSetting(String preferenceId, String profileName) {
        try {
            switch (preferenceId) {
                case "pulse":
                    return Session.getInstance().getSettingsData().pulse_enabled;
                case "heartbeat":
                    return Session.getInstance().getSettingsData().heartbeat_enabled;
                default:
                    // getIdentifier returns 0 when no such resource exists. getString then throws
                    // Resources.NotFoundException, which is logged, and the method returns false.
                    int resId = getResources().getIdentifier(getPrefix(preferenceId, profileName), "string", getActivity().getPackageName());
                    String resVal = getResources().getString(resId);
                    return resVal.equals("on");
            }
        } catch (Resources.NotFoundException e) {
            Log.w(TAG, String.format("getDefaultBooleanSetting(%s): %s", preferenceId, e.getLocalizedMessage()));
        }
        return false;
    }
}
