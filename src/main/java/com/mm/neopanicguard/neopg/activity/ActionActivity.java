/*
 * Runs the main signed-in screen, which handles timed meetings, journeys, alerts, logout and
 * avatar changes. Lifecycle callbacks start the location, contacts, mandown and accelerometer
 * services and select the home or meeting menu item from the launching intent. readExtras then
 * reacts to an "arrived" journey message or a pending meeting request. Dialogs and fragments
 * report back through the listener methods: onUserAnswer takes yes/no answers keyed by an action
 * id and mostly opens a pin fragment, and onPinListener carries the action out once the pin has
 * been checked. Meeting and journey state live in static Session fields shared with the services,
 * while the meeting timer intent and the journey no-response timer are held here so that later
 * calls can update or cancel them.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.api.GetDirectionsFromGoogle;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.flic.FlicManagerPG;
import com.mm.neopanicguard.neopg.fragment.HomeFragment;
import com.mm.neopanicguard.neopg.fragment.MeetingNoteFragment;
import com.mm.neopanicguard.neopg.fragment.dialogs.CancelMeetingTimeDialog;
import com.mm.neopanicguard.neopg.fragment.dialogs.ChosePhoneFragment;
import com.mm.neopanicguard.neopg.fragment.dialogs.SetPasswordDialog;
import com.mm.neopanicguard.neopg.fragment.dialogs.SetPasswordListener;
import com.mm.neopanicguard.neopg.fragment.dialogs.StartAlertFragment;
import com.mm.neopanicguard.neopg.fragment.dialogs.UploadProfileDialog;
import com.mm.neopanicguard.neopg.fragment.dialogs.UploadProfilePhotoListener;
import com.mm.neopanicguard.neopg.objects.AvatarResponse;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.Mandown;
import com.mm.neopanicguard.neopg.objects.login.LoginResponse;
import com.mm.neopanicguard.neopg.service.ContactsService_;
import com.mm.neopanicguard.neopg.service.LocationService_;
import com.mm.neopanicguard.neopg.service.MeetingTimerService;
import com.mm.neopanicguard.neopg.util.L;
import com.mm.neopanicguard.neopg.util.Utils;
import com.mm.neopanicguard.neopg.view.VideoWebView;
import com.soundcloud.android.crop.Crop;
import com.solrenex.vsnconnect.service.BluetoothLeService;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@EActivity(resName = "activity_action")
public class ActionActivity extends MainActivity implements MeetingNoteFragment.OnMeetingStart,
        ChosePhoneFragment.OnPhoneChooseListener, HomeFragment.AvatarChangeListener, MainActivity.OnMenuChangePhoto, UploadProfilePhotoListener, SetPasswordListener {
    private static final String TAG = ActionActivity.class.getSimpleName();

    /**
     * Extra keys written by newIntent; FROM_NOTIFICATION is also read in onCreate and onNewIntent
     * to open the meeting item instead of home.
     */
    private static final String STOP_MEETING = "STOP_MEETING";
    public static final String FROM_NOTIFICATION = "FROM_NOTIFICATION";
    private static final String STOP_JOURNEY = "STOP_JOURNEY";
    private static final String UPDATE_EVENT = "UPDATE_EVENT";

    private FlicManagerPG flicManagerPG;
    GetDirectionsFromGoogle getDirectionsFromGoogle;
    ServerApiErrorHandler myErrorHandler;

    /**
     * Last "LocationServiceMessage" extra; readExtras acts on the value "arrived" and resets it to
     * empty so it is handled only once.
     */
    String messageString = "";
    boolean phoneCheck = false;
    /**
     * True while a pin fragment opened from here is expected on top of the back stack;
     * onBackPressed pops that entry and onPinListener clears the flag.
     */
    boolean pinShown = false;

    @ViewById(R.id.check_phone)
    TextView checkPhoneMessage;

    /**
     * Intent that started MeetingTimerService for the current meeting; it is reused to send the
     * "update" and "updateMandown" modes and to stop the service, so it stays null until this
     * instance creates a meeting.
     */
    Intent meetingTimerService;

    /**
     * Repeating timer armed when the arrival check is shown; it is cancelled on any yes answer to
     * action 21, in startAlert and in onDestroy.
     */
    private Timer journeyNotRespondedTimer;

    /**
     * Routes REST errors from both the directions client and the main API client to the same
     * handler.
     */
    void setExceptionHandler() {
        getDirectionsFromGoogle.setRestErrorHandler(myErrorHandler);
        apiAction.setRestErrorHandler(myErrorHandler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this runs ahead of
        // super.onCreate; a failure is only logged and the activity carries on without the
        // overlay.
        try {
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        } catch (Exception e) {
            Log.e(TAG, "requestWindowFeature", e);
        }
        super.onCreate(savedInstanceState);
        // A "LocationServiceMessage" extra overwrites messageString; without one the field keeps
        // its empty default.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("LocationServiceMessage") != null) {
                messageString = getIntent().getExtras().getString("LocationServiceMessage");
            }
        }

        // Registered here and unregistered in onDestroy, so the receiver lives as long as this
        // activity.
        registerTimeOverReceiver();

        activeFragmentId = -1;
        // A launch from a notification opens the meeting item; every other launch opens home.
        // readExtras runs after the selection, so its dialog or new meeting comes on top of the
        // chosen screen.
        if (getIntent().getBooleanExtra(FROM_NOTIFICATION, false)) {
            Log.d("TAGG", "select 1");
            selectItem(sideMenuAdapter.getMeetingIndex());
        } else {
            selectItem(sideMenuAdapter.getHomeIndex());
        }
        readExtras(getIntent());

        setChangePhoneFromDrawerListener(this);
        setNewPasswordIfNeeded();
    }

    private void setNewPasswordIfNeeded() {
        // Any non-null, non-zero passwordUpdate flag in the stored login data asks for a new
        // password; the dialog reports back through onPasswordSet.
        Integer passwordUpdate = Session.getInstance().getLoginResponse().getLoginData().passwordUpdate;
        if (passwordUpdate != null && passwordUpdate != 0) {
            new SetPasswordDialog().show(getSupportFragmentManager(), "");
        }
    }

    @Override
    public void onPasswordSet(String password) {
        // Sends the new password as form field "password" and saves it in local Storage only when
        // the server reports success, so a failed request leaves the stored password unchanged.
        // The request blocks whichever thread invokes this listener.
        MultiValueMap<String, String> data = new LinkedMultiValueMap<>();
        data.add("password", password);
        if (apiAction.setPassword(data).isSuccess()) {
            Storage.getInstance(getApplicationContext()).setPass(password).save();
        }
    }

    @UiThread
    void hideActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Click(R.id.profile_photo)
    public void uploadProfilePhotoDialog() {
        new UploadProfileDialog().show(getSupportFragmentManager(), "");
    }

    @Override
    public void onJourneyCancel() {
        // Set before the dialog so that a back press after confirming pops the pin fragment; both
        // actions lead to a pin check in onUserAnswer and are carried out in onPinListener.
        pinShown = true;
        // 6: cancel journey together with its meeting, 2: cancel journey only
        if (Session.isJourneyMeetingRunning()) {
            showNewAreYouSafeDialog(6);
        } else {
            showNewAreYouSafeDialog(2);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        hideCancelFragment();
        if (intent.getExtras() != null) {
            if (intent.getExtras().getString("LocationServiceMessage") != null) {
                messageString = intent.getExtras().getString("LocationServiceMessage");
            }
        }
        activeFragmentId = -1;
        if (intent.getBooleanExtra(FROM_NOTIFICATION, false)) {
            Log.d("TAGG", "select 2");
            selectItem(sideMenuAdapter.getMeetingIndex());
        } else {
            selectItem(sideMenuAdapter.getHomeIndex());
        }
        readExtras(intent);
    }

    void doStopJourneyAction() {
        // Blocking server call; a failed stop is logged and not shown to the user.
        DefaultJsonResponse response = apiAction.stopJourney();
        if (!response.isSuccess()) {
            L.e("Stop journey error:" + response.flatError());
        }
    }

    void doCancelJourneyAction() {
        // Blocking server call; a failed cancel is only logged, and callers clear the journey in
        // Session either way.
        DefaultJsonResponse response = apiAction.cancelJourney();
        if (!response.isSuccess()) {
            L.e("Cancel journey error:" + response.flatError());
        }
    }

    @Background
    void doLogout() {
        apiAction.doLogout();

        if (Session.getInstance().getButtonEnabled()) {
            final Context context = getApplicationContext();
            Intent intent = new Intent(this, BluetoothLeService.class);
            intent.setAction("com.solrenex.vsnconnect.ACTION_LOGOUT");
            Utils.startForegroundService(context, intent);
        }

        // Cleanup goes back to the main thread. The process kill is posted 200 ms ahead, so
        // setAutologin(false) below still runs before the process ends.
        runOnUiThread(() -> {
            cancelMeetingIfNeeded();
            cancelJourneyIfNeeded();

            stopLocationService();
            Handler handler = new Handler();
            handler.postDelayed(() -> android.os.Process.killProcess(android.os.Process.myPid()), 200);

            setAutologin(false);
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Global settings are refreshed on every start, and the update flag is cleared afterwards.
        updateGlobalAppSettings();
        onCrash();
        setShouldUpdateGlobalSettings(false);

        super.startLocationService();

        // Shake detection follows the profile setting on each start; onStop always stops it.
        if (Session.PROFILE_SHAKE_TO_ACTIVATE) {
            startAccelerometerTracking(false);
        } else {
            stopAccelerometerTracking();
        }

        // Route points are fetched only for a started journey whose cached directions list is
        // empty.
        if (Session.isJourneyStart) {
            if (Session.googleDirectionsCoords.size() == 0) {
                getRoutPointsFromGoogle();
            }
        }

        // The mandown service runs only when the settings offer mandown and the user enabled it in
        // local storage; cancelMeetingIfNeeded uses the same test to restart it.
        if (Mandown.hasMandownInSettings() && Storage.getInstance(this).getMandownEnabled()) {
            startMandownService();
        }
        // The contacts service is started as a foreground service on every start.
        Intent contactsIntent = new Intent();
        contactsIntent.setClass(this, ContactsService_.class);
        Utils.startForegroundService(getApplicationContext(), contactsIntent);

        if (getSupportActionBar() == null) return;
    }

    private void checkPhoneNumber() {
        Intent intent = new Intent();
        intent.setClass(this, ConfirmNumberActivity_.class);
        startActivity(intent);
    }

    @Override
    public void onPhoneChoose(String number) {
        // Only records that a number was chosen; the number itself is not kept.
        phoneCheck = true;
    }

    @Override
    public void onMeetingStartEvent(int hours, int minutes, boolean needMandown, String notes) {
        sendCreateMeetingToServer(hours, minutes, needMandown, notes);

        if (needMandown) {
            stopMandownService();
        }
    }

    void sendCreateMeetingToServer(int newHours, int newMinutes, boolean needMandown, String notes) {
        // The server takes the timer in seconds: 1 hour 30 minutes gives 90 minutes, sent as
        // "5400".
        int timerMinutes = newHours * 60 + newMinutes;
        LinkedMultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>() {
            {
                add("notes", notes);
                add("timer", String.valueOf(timerMinutes * 60));
            }
        };
        // Blocking call. Only on success is the timer service started with the original hours and
        // minutes and the meeting fragment shown; otherwise the flattened error is displayed.
        DefaultJsonResponse response = apiAction.createMeeting(values);
        if (!response.isSuccess()) {
            showErrorDialog(response.flatError());
        } else if (response.isSuccess()) {
            meetingTimerService = MeetingTimerService.newTimerService(getApplicationContext(), newHours, newMinutes, needMandown);
            Utils.startForegroundService(getApplicationContext(), meetingTimerService);
            startMeetingFragment(newHours, newMinutes, needMandown);
        } else if (response.message != null) {
            showErrorDialog(response.message);
        } else {
            showErrorDialog(getString(R.string.lost_data_connection));
        }
    }

    public void updateTimerServiceMandown() {
        // Resends the stored timer intent with mode "updateMandown" so the service rereads the
        // mandown state; nothing happens if this instance never started a meeting.
        if (Session.isMeetingRunning) {
            if (meetingTimerService != null) {
                meetingTimerService.putExtra("mode", "updateMandown");
                Utils.startForegroundService(getApplicationContext(), meetingTimerService);
            }
        }
    }

    @Override
    public void onTimerUpdate(int timerMinutes) {
        if (Session.isMeetingRunning) {
            if (meetingTimerService != null) {
                meetingTimerService.putExtra("mode", "update");
                meetingTimerService.putExtra("mins", timerMinutes);
                Utils.startForegroundService(getApplicationContext(), meetingTimerService);
                updateTimer(String.valueOf(timerMinutes * 60));
            }
        }
    }

    @Background
    void updateTimer(final String newTimer) {
        DefaultJsonResponse response = apiAction.updateMeeting(new LinkedMultiValueMap<String, String>() {
            {
                add("timer", String.valueOf(newTimer));
            }
        });

        if (!response.isSuccess()) {
            L.e("Failed to cancel meeting: " + response.flatError());
            showErrorDialog(response.flatError());
        }
    }

    void cancelMeetingAction() {
        // Blocking call; a failure is logged and shown, but callers still clear the meeting
        // locally.
        DefaultJsonResponse response = apiAction.cancelMeeting();

        if (!response.isSuccess()) {
            L.e("Failed to cancel meeting: " + response.flatError());
            showErrorDialog(response.flatError());
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            if (pinShown) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Removes only the topmost entry, because popping by its own id with
                // POP_BACK_STACK_INCLUSIVE stops at that entry.
                fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                pinShown = false;
            }
            String fragmentName = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            String fragmentNameNext = "";
            if (!"HomeFragment".equals(fragmentName)) {
                try {
                    // Reads the entry below the top; if this throws
                    // ArrayIndexOutOfBoundsException, fragmentNameNext stays empty and no home
                    // fallback follows.
                    fragmentNameNext = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).getName();
                } catch (ArrayIndexOutOfBoundsException ignore) {
                }
            } else {
                if ("HomeFragment".equals(fragmentName)) {
                    // 3: exit app
                    showNewAreYouSafeDialog(3);
                    return;
                }
            }
            if ("MeetingFragment".equals(fragmentName) || "meetingstart".equals(fragmentName) || "ReportsFragment".equals(fragmentName)) {
                selectItem(sideMenuAdapter.getHomeIndex());
            } else if (!"HomeFragment".equals(fragmentName)) {
                if ("HomeFragment".equals(fragmentNameNext)) {
                    selectItem(sideMenuAdapter.getHomeIndex());
                }
            }
        }
    }

    @Background
    void confirmNumber() {
        checkPhoneNumber();
    }


    @UiThread
    void sendShowConfirmDialog() {

        // Shows the current-number banner at most once per session: the first call fills in the
        // text and marks it shown, and later calls hide the view. Without a login response it
        // falls back to onCrash.
        if (Session.getInstance().getLoginResponse() != null) {
            String fragmentString = null;
            if (!Session.getInstance().isCurrentNumberWarningShown()) {
                // A missing mobile number gives the setup prompt instead of the number followed by
                // the confirmation text.
                if (Session.getInstance().getLoginResponse().getLoginData().getMobileNumber() == null)
                    fragmentString = getString(R.string.setup_emergency_phone);
                else
                    fragmentString = Session.getInstance().getLoginResponse().getLoginData().getMobileNumber() + " " + getString(R.string.is_your_current_number);
                checkPhoneMessage.setText(fragmentString);
                Session.getInstance().setCurrentNumberWarningShown(true);
                delayToHide();
            } else {
                findViewById(R.id.check_phone).setVisibility(View.GONE);
            }

        } else {
            onCrash();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // initHearBeat, the danger zones and the timer service's mandown state are refreshed on
        // every resume, and the Flic manager gets the application context rather than the
        // activity.
        initHearBeat();

        getDangerZones();

        updateTimerServiceMandown();

        FlicManagerPG.INSTANCE.setContext(getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopAccelerometerTracking();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerTimeOverReceiver in onCreate; the journey timer is also cancelled so
        // it cannot fire after the activity is gone.
        unregisterTimerOverReceiver();
        if (journeyNotRespondedTimer != null) {
            journeyNotRespondedTimer.cancel();
            journeyNotRespondedTimer = null;
        }
    }

    @Background
    void getDangerZones() {
        // Runs on a background thread: the response is stored in a static Session field before its
        // coordinates are parsed, and any exception is logged at debug level, leaving whatever was
        // assigned.
        try {
            Session.dangerZonesResponseJson = apiAction.getDangerZones();
            Session.dangerZonesResponseJson.parseCoords();
        } catch (Exception ex) {
            Log.d(TAG, "getDangerZones: " + ex.getMessage());
        }
    }

    @Background
    void updateAvatar(MultiValueMap<String, Object> params) {
        // On success the URL goes to three places: Storage, the avatar in the Session login data,
        // and a local copy downloaded by saveNewAvatarImage. A null or failed response changes
        // nothing.
        AvatarResponse response = apiAction.uploadNewAvatar(params);
        if (response != null && response.isSuccess()) {
            if (response.url.startsWith("/"))
                response.url = "http:" + response.url;

            Storage.getInstance(getApplicationContext()).setUrlAvatarPath(response.url).save();
            LoginResponse loginResponse = Session.getInstance().getLoginResponse();
            loginResponse.getLoginData().setAvatar(response.url);
            Session.getInstance().setLoginResponse(loginResponse);
            saveNewAvatarImage(response.url);
        }
    }

    @Override
    public void avatarChose(Intent intent) {
        // The bitmap comes from the "data" extra when present, else from the crop output URI. It
        // is saved to storage and its path is handed to prepareAvatar; an intent without extras is
        // ignored.
        Bitmap bmp = null;
        if (intent != null && intent.getExtras() != null) {
            bmp = intent.getExtras().getParcelable("data");
            // try get bitmap from output
            if (bmp == null) {
                try {
                    bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), Crop.getOutput(intent));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            String avatarFile = Utils.saveBitmapSdCard(bmp, this);
            prepareAvatar(avatarFile);
        }
    }

    @Background
    void prepareAvatar(String imagePath) {
        File avatarFile = new File(imagePath);
        MultiValueMap<String, Object> map = new LinkedMultiValueMap<>();
        map.add("file", new FileSystemResource(avatarFile));
        updateAvatar(map);
    }

    @UiThread
    void saveNewAvatarImage(String newPathUrl) {
        String file = Utils.DownloadFromUrlAndSaveOnSD(newPathUrl, this);
        Storage.getInstance(getApplicationContext()).setAvatarPath(file).save();
        HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("HomeFragment");
        if (homeFragment != null)
            homeFragment.updAvatar(file);
    }

    /**
     * Builds an explicit intent to ActionActivity_ with the three flags. FROM_NOTIFICATION is put
     * only when true, and its absence reads as false in onCreate and onNewIntent.
     */
    public static Intent newIntent(Context context, boolean stopJourney, boolean stopMeeting, boolean updateEvent) {
        return newIntent(context, stopJourney, stopMeeting, updateEvent, false);
    }

    public static Intent newIntent(Context context, boolean stopJourney, boolean stopMeeting, boolean updateEvent, boolean fromNotification) {
        Intent result = new Intent();
        result.setClass(context, ActionActivity_.class);
        result.putExtra(STOP_MEETING, stopMeeting);
        result.putExtra(STOP_JOURNEY, stopJourney);
        result.putExtra(UPDATE_EVENT, updateEvent);
        if (fromNotification) {
            result.putExtra(FROM_NOTIFICATION, true);
        }
        return result;
    }

    @Override
    public void onUserAnswer(boolean isYes, int id_action) {
        if (isYes) {
            if (id_action == 1) {
                pinShown = true;
                showNewPinCodeFragment(id_action);
            } else if (id_action == 6) {
                pinShown = true;
                showNewPinCodeFragment(id_action);
            } else if (id_action == 2) {
                pinShown = true;
                showNewPinCodeFragment(id_action);
            } else if (id_action == 3) {
                // exit app is confirmed through the logout pin action
                pinShown = true;
                showNewPinCodeFragment(5);
            } else if (id_action == 21) {
                // The answer came in time, so the alert timer is dropped before the journey state
                // is cleared.
                if (journeyNotRespondedTimer != null) {
                    journeyNotRespondedTimer.cancel();
                    journeyNotRespondedTimer = null;
                }
                if (Session.isJourneyMeetingRunning()) {
                    // Shown before the clearing below, while Session still reports a journey
                    // meeting.
                    new CancelMeetingTimeDialog().show(getSupportFragmentManager(), "");
                }
                Session.clearJourneyStatus();
                Session.clearJourneyMeeting();
                activeFragmentId = -1;
                selectItem(sideMenuAdapter.getHomeIndex());

                stopAlarmTracking();
            }
        } else {
            if (21 == id_action) {
                showStartAlertDialog();
            }
        }
    }

    @Override
    public void onPinListener(boolean isInvalidPin, boolean isYesNo, int id_action) {
        pinShown = false;

        if (isInvalidPin) {
            cancelMeetingIfNeeded();
            cancelJourneyIfNeeded();

            Intent intent = new Intent();
            intent.putExtra("ALARM", true);
            intent.setClass(this, LoggedOutActivity_.class);
            startActivity(intent);
        } else {
            // logout
            if (id_action == 5) {
                doLogout();
            }
            // exit app
            if (id_action == 3) {
                cancelMeetingIfNeeded();
                cancelJourneyIfNeeded();
                finish();
            }

            // cancel journey together with its meeting
            if (id_action == 6) {
                mLastFragment = null;
                // The meeting is cancelled first, so its timer stops and mandown is restored
                // before the journey is cancelled and cleared.
                cancelMeetingIfNeeded();
                doCancelJourneyAction();

                Session.clearJourneyStatus();
                stopAlarmTracking();
                Session.clearJourneyMeeting();
                selectItem(sideMenuAdapter.getHomeIndex());
            }
            // cancel journey
            if (id_action == 2) {
                mLastFragment = null;

                doCancelJourneyAction();
                Session.clearJourneyStatus();
                selectItem(sideMenuAdapter.getHomeIndex());

                stopAlarmTracking();
            }
            // stop meeting
            if (id_action == 1) {
                mLastFragment = null;

                // Without a network connection nothing is cancelled and the current screen stays.
                if (isNetworkAvailable()) {
                    cancelMeetingIfNeeded();
                    selectItem(sideMenuAdapter.getHomeIndex());
                }
            }
        }
    }

    private void stopAlarmTracking() {
        // Sends LocationService_ an UPDATE_LOCATION_REQUEST; if no explicit intent can be
        // resolved, nothing is sent.
        Intent serviceIntent = new Intent(this, LocationService_.class);
        serviceIntent = BaseActivity.createExplicitFromImplicitIntent(this, serviceIntent);
        if (serviceIntent == null) {
            return;
        }
        serviceIntent.putExtra("UPDATE_LOCATION_REQUEST", true);
        Utils.startForegroundService(getApplicationContext(), serviceIntent);
    }

    public void cancelMeetingIfNeeded() {
        // Acts only while Session reports a running meeting. The timer service is stopped only if
        // this instance holds its intent, and mandown is restarted under the same setting test as
        // in onStart. The server cancel, the status clear and the event id update run either way.
        if (Session.isMeetingRunning) {
            if (meetingTimerService != null) {
                stopService(meetingTimerService);
                if (Mandown.hasMandownInSettings() && Storage.getInstance(this).getMandownEnabled()) {
                    startMandownService();
                }
            }
            cancelMeetingAction();
            Session.clearMeetingStatus();
            Session.updateEventID();
        }
    }

    public void cancelJourneyIfNeeded() {
        // Acts only while a journey is started: cancels it on the server, clears Session and
        // restarts the location service in stop-journey mode before moving to a new event id.
        if (Session.isJourneyStart) {
            doCancelJourneyAction();
            Session.clearJourneyStatus();

            startLocationServiceWithStopJourney(true);
            Session.updateEventID();
        }
    }

    @Override
    public void startAlert(boolean needToAlarm) {

        // The no-response timer is cancelled first so that a scheduled run cannot fire again. Both
        // journey and meeting are ended; true raises the alert and false returns home.
        if (journeyNotRespondedTimer != null) {
            journeyNotRespondedTimer.cancel();
            journeyNotRespondedTimer = null;
        }

        cancelJourneyIfNeeded();
        cancelMeetingIfNeeded();

        if (needToAlarm) {
            Utils.startAlert(getApplicationContext());
        } else {
            selectItem(sideMenuAdapter.getHomeIndex());
        }
    }

    private void showStartAlertDialog() {
        StartAlertFragment startAlertFragment = StartAlertFragment.newInstance();
        startAlertFragment.show(getSupportFragmentManager(), "");
    }

    private void readExtras(Intent resultIntent) {
        // An arrival reported by the location service stops the journey on the server and clears
        // the message so it is handled once. All notifications are then removed and the arrival
        // check, action 21, is shown. A null NotificationManager returns early, skipping the
        // dialog, the timer and the meeting extras.
        if (messageString != null && messageString.equals("arrived")) {
            doStopJourneyAction();
            messageString = "";
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) return;
            notificationManager.cancelAll();


            showNewAreYouSafeDialog(21);
            // no answer within five minutes raises the alert
            if (journeyNotRespondedTimer != null) {
                journeyNotRespondedTimer.cancel();
            }
            // Any earlier timer is cancelled first, so only one arrival timer runs. The first run
            // comes after 5 * 60 * 1000 = 300000 ms and repeats every 300000 ms until cancelled.
            // On the Timer's own thread it dismisses the dialog tagged "NewAreYouSafeNowDialog",
            // if present, and calls startAlert(true), which cancels this timer.
            journeyNotRespondedTimer = new Timer();
            journeyNotRespondedTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("NewAreYouSafeNowDialog");
                    if (fragment != null) {
                        ((DialogFragment) fragment).dismiss();
                    }
                    startAlert(true);
                }
            }, 5 * 60 * 1000, 5 * 60 * 1000);
        }
        if (resultIntent.getExtras() != null) {
            // A "meetingExtra" flag creates a meeting from the bundle's hours, minutes, mandown
            // flag and notes; missing ints read as 0.
            if (resultIntent.getExtras().getBoolean("meetingExtra", false)) {
                Bundle meetingInfoBundle = resultIntent.getExtras();
                if (meetingInfoBundle == null) return;
                int newHours = meetingInfoBundle.getInt("meetingExtraTimeHours");
                int newMinutes = meetingInfoBundle.getInt("meetingExtraTimeMinutes");
                boolean needMandown = meetingInfoBundle.getBoolean("meetingExtraMandown");
                String notes = meetingInfoBundle.getString("meetingExtraNotes");
                sendCreateMeetingToServer(newHours, newMinutes, needMandown, notes);
            }
        }
    }

    @UiThread
    public void pickAvatar() {
        Crop.pickImage(this);
    }

    void onAvatarChoose(int resultCode, Intent result) {
        // Passes the chosen files to the WebView file chooser callback and clears it so the same
        // callback is not answered twice; with no pending callback the result is dropped.
        if (resultCode == Activity.RESULT_OK) {
            if (VideoWebView.uploadMessage == null)
                return;
            VideoWebView.uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, result));
            VideoWebView.uploadMessage = null;
        }
    }

    void onPicChoose(int resultCode, Intent result) {
        // Crops the picked image to a square stored as "cropped" in the cache directory.
        if (resultCode == Activity.RESULT_OK) {
            Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
            Crop.of(result.getData(), destination).asSquare().start(this);
        }
    }

    void cropResult(int resultCode, Intent result) {
        // Hands a successful crop to HomeFragment when it is present under its tag.
        if (resultCode == Activity.RESULT_OK) {
            HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("HomeFragment");
            if (fragment != null)
                fragment.cropResult(result);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Camera result: the source is the returned data URI, or else the file path saved by
        // startPhotoIntent, and it is cropped square into the cache. Every other request goes to
        // the superclass.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Uri sourceUri = null;
            Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
            if (result == null || result.getData() == null) {
                if (avatarFileName != null)
                    sourceUri = Uri.fromFile(new File(avatarFileName));
            } else
                sourceUri = result.getData();

            Crop.of(sourceUri, destination).asSquare().start(this);
        } else {
            super.onActivityResult(requestCode, resultCode, result);
        }
    }

    @Override
    public void onClick() {
        pickAvatar();
    }

    @Override
    public void upload(UploadPhotoType uploadPhotoType) {
        // A null type is ignored; GALLERY opens the picker and CAMERA starts a camera capture.
        if (uploadPhotoType == null) return;
        switch (uploadPhotoType) {
            case GALLERY:
                pickAvatar();
                break;
            case CAMERA:
                startPhotoIntent();
                break;
        }
    }

    /**
     * Path of the camera output file, kept so onActivityResult can find the photo when the camera
     * returns no data URI.
     */
    String avatarFileName = null;
    private static final int REQUEST_IMAGE_CAPTURE = 2;

    private void startPhotoIntent() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Intent callCameraApplicationIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The photo goes to avatar_src under the external storage directory's avatar/<package
        // name> folder, and the folders are created when missing.
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath() + "/avatar/" + getPackageName());
        if (!dir.exists()) {
            dir.mkdirs();
        }

        Uri avatarTmp = Uri.fromFile(new File(dir, "avatar_src"));
        avatarFileName = avatarTmp.getPath();

        callCameraApplicationIntent.putExtra(MediaStore.EXTRA_OUTPUT, avatarTmp);
        startActivityForResult(callCameraApplicationIntent, REQUEST_IMAGE_CAPTURE);
    }

    @Override
    public void avatarIsReady(boolean needToAlarm) {

    }

    @Background
    void getRoutPointsFromGoogle() {
    }
}
