/*
 * Base activity shared by the app's screens. On resume it loads the active profile's settings into
 * static Session fields and starts or stops the matching foreground services. It also turns shake
 * and impact broadcasts from accelerometer listeners into UI feedback. A shake broadcast shows
 * progressLayout and starts a Timer that fills shakeProgressWheel. Once broadcasts stop for over
 * 400 ms, revertProgress drains the wheel at a rising speed. When the wheel fires its state
 * listener, stateChanged moves the app from TRACK to ALARM, reports the trigger, opens the
 * profile's alert activity and finishes this one.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendevan.inreachapp.service.InReachManagerPG;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.ThreadExceptionHandler;
import com.mm.neopanicguard.neopg.api.ServerApiAction;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.dialogs.NewAreYouSafeNowDialog;
import com.mm.neopanicguard.neopg.fragment.dialogs.NewPinCodeFragment;
import com.mm.neopanicguard.neopg.fragment.dialogs.ShowErrorFragment;
import com.mm.neopanicguard.neopg.receiver.BackgroundSensorEventListener;
import com.mm.neopanicguard.neopg.receiver.ImpactSensorEvent;
import com.mm.neopanicguard.neopg.service.HeartbeatService;
import com.mm.neopanicguard.neopg.service.LocationService_;
import com.mm.neopanicguard.neopg.service.MandownService_;
import com.mm.neopanicguard.neopg.service.ShakeService_;
import com.mm.neopanicguard.neopg.service.SoftAlertService_;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils;
import com.mm.neopanicguard.neopg.util.L;
import com.mm.neopanicguard.neopg.util.RootUrlUtils;
import com.mm.neopanicguard.neopg.util.TestAlertCommence;
import com.mm.neopanicguard.neopg.util.Utils;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Besides the Session statics, state is kept in instance fields shared by the receivers and Timer
 * threads: the shake flags and timestamps, the revert counters and the registration flags.
 */
public class BaseActivity extends AppCompatActivity {
    public static final String PIN_FRAGMENT_TAG = "PIN_FRAGMENT_TAG";
    private static final String TAG = "BaseActivity";
    /**
     * Preference file and key behind shouldAutoLogin and setAutologin; an absent key reads as
     * false.
     */
    private static final String AUTO_LOGIN_PREFS_NAME = "auto-login-prefs-name";
    private static final String AUTO_LOGIN_KEY_NAME = "auto-login-key-name";
    // Most recently resumed activity.
    public static BaseActivity lastActiveActivity;
    /**
     * Passed to Utils.sendEvent when an alarm starts; onCreate sets its root URL from
     * RootUrlUtils.
     */
    ServerApiAction apiAction;
    protected ImpactSensorEvent impactListener;
    CheckGPSUtils mGpsUtils;
    protected RemoteConfig mRemoteConfig;
    private RootUrlUtils mRootUrlUtils;
    protected SensorManager mSensorManager;
    MediaPlayer mediaPlayer;
    protected MeetingTimeOverReceiver meetingTimeOverReceiver;
    TextView profileNameTextView;
    ProgressDialog progressDialog;
    RelativeLayout progressLayout;
    protected BackgroundSensorEventListener sensorListener;
    ProgressWheelWithAlarm shakeProgressWheel;
    /**
     * When true, which is the default, every onResume reloads the profile settings and restarts
     * the soft alert and shake services. Subclasses can turn this off through
     * setShouldUpdateGlobalSettings.
     */
    private boolean mShouldUpdateGlobalSettings = true;
    /**
     * Wall-clock time in milliseconds of the latest shake broadcast, compared against the current
     * time by the timer tasks.
     */
    long lastTimeStamp = 0;
    /**
     * True while a shake gesture is in progress. The shake receiver sets it; the timers clear it
     * after a gap in broadcasts, and stateChanged clears it.
     */
    boolean isShake = false;
    /**
     * Each run advances the wheel by one step. If more than 300 ms have passed since the last
     * shake broadcast, the run ends the gesture, resets the listener's shake state, cancels itself
     * and zeroes the wheel.
     */
    TimerTask ts = new TimerTask() {
        @Override
        public void run() {
            shakeProgressWheel.incrementProgress();

            long miliis = Calendar.getInstance().getTimeInMillis();

            if (miliis-lastTimeStamp > 300){
                isShake = false;
                sensorListener.resetShakeParameters();
            }
            if (!isShake){
                cancel();
                shakeProgressWheel.resetCount();
            }

        }
    };

    /**
     * Registered by startImpactTracking and unregistered in onPause. An "impact" extra of true
     * opens AlarmActivity_ with mandown set to false.
     */
    protected BroadcastReceiver mImpactEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.mm.panicguard.MOVEMENT_EVENT")){
                boolean impact = intent.getBooleanExtra("impact", false);
                if (impact) {
                    startAlarm(false);
                }

            }

        }
    };

    public RemoteConfig getRemoteConfig(){
        return mRemoteConfig;
    }

    /**
     * Every shake broadcast refreshes lastTimeStamp, which keeps the startTimer task running. Only
     * the first broadcast of a gesture sets up the UI and starts the timer.
     */
    protected BroadcastReceiver mShakeEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            lastTimeStamp = Calendar.getInstance().getTimeInMillis();

            if (!isShake){
                // The profile name is written and then hidden, so it takes up layout space without
                // being seen while the wheel shows.
                profileNameTextView.setText(Session.PROFILE_CURRENT);
                profileNameTextView.setVisibility(View.INVISIBLE);
                // Other screens always show the wheel. PersonalStealthAlertActivity_ shows it only
                // when the profile's alarm setting is on, keeping the stealth screen unchanged
                // otherwise.
                if (!(BaseActivity.this instanceof PersonalStealthAlertActivity_)){
                    progressLayout.setVisibility(View.VISIBLE);
                } else{
                    if (Session.PROFILE_ALARM){
                        progressLayout.setVisibility(View.VISIBLE);
                    } else {
                        progressLayout.setVisibility(View.GONE);
                    }
                }
                isShake = true;
                lastTimeStamp = Calendar.getInstance().getTimeInMillis();
                // Started only while isShake was false, so a gesture runs a single fill timer.
                startTimer();
            }

            long miliis = Calendar.getInstance().getTimeInMillis();

            if (miliis-lastTimeStamp > 400){
                isShake = false;
                progressLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * setAutologin runs at once. The posted kill runs about 200 ms later, after this runnable has
     * returned, so auto-login is cleared before the process ends.
     */
    public void forcedLogout(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 200);
                setAutologin(false);
            }
        });
    }

    public void setAutologin(boolean autologin) {
        // apply() writes to disk in the background; readers in this process see the new value at
        // once.
        getSharedPreferences(AUTO_LOGIN_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(AUTO_LOGIN_KEY_NAME, autologin)
                .apply();
    }

    /**
     * Returns quietly when the toolbar or its inner view is absent from the layout. The height is
     * written into the toolbar's existing LayoutParams object in place.
     */
    protected void changeToolbarHeight() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);
        if (toolbar == null)
            return;

        View logo = toolbar.findViewById(R.id.toolbar_view);
        if (logo == null)
            return;
        logo.setBackgroundColor(getResources().getColor(R.color.primary_header_color));
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.main_toolbar_height);
    }

    public void setShouldUpdateGlobalSettings(boolean shouldUpdateGlobalSettings) {
        mShouldUpdateGlobalSettings = shouldUpdateGlobalSettings;
    }

    /**
     * Replaces the action bar's home button and title with a custom view inflated from
     * R.layout.base. The logo is filled only when the remote config reports a logo URL, and it is
     * loaded from a bundled drawable.
     */
    void tuneSupportActionBar(){
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
        View actionBar = LayoutInflater.from(this).inflate(R.layout.base, null);
        ImageView logo=(ImageView)actionBar.findViewById(R.id.iv_logo);
        if (mRemoteConfig.getLogoUrl() != null) {
            Log.d(TAG, "tuneSupportActionBar: logo " + mRemoteConfig.getLogoUrl());
            Picasso.get()
                    .load(R.drawable.pg_panicguard_banner)
                    .into(logo);

        }
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setCustomView(actionBar, layoutParams);
        // After setCustomView the inflated view's parent is the Toolbar. Zeroing its content
        // insets lets the custom view use the full width.
        Toolbar parent=(Toolbar)actionBar.getParent();
        parent.setContentInsetsAbsolute(0,0);

    }

    /**
     * Returns false and shows an error dialog when there is no active network. internetIsConnected
     * returns true in this class, so the second check can fail only in a subclass that overrides
     * it.
     */
    protected boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        if (activeNetwork == null){
            showNoNetworkError();
            return false;
        }

        if (!internetIsConnected()){
            showNoNetworkError();
            return false;
        }

        return true;
    }

    /**
     * If an earlier run stored crash_occured as true in crash_pref, the user is signed out and the
     * process ends; exitFromAppForgetData also resets the flag.
     */
    void onCrash(){
        SharedPreferences crash_pref = getSharedPreferences("crash_pref", Context.MODE_PRIVATE);
        boolean crash=crash_pref.getBoolean("crash_occured",false);
        if(crash){
            exitFromAppForgetData();
        }
    }

    /**
     * The null check lets screens without a shake wheel call this. A full wheel counts as a Shake
     * trigger with mandown off.
     */
    void addAppStateListener(){
        if (shakeProgressWheel != null){
            shakeProgressWheel.setOnAppStateListener(new ProgressWheelWithAlarm.OnAppStateListener() {
                @Override
                public void appStateChange() {
                    stateChanged(false, Storage.TriggerType.Shake);
                }
            });
        }
    }

    /**
     * The order matters. Pulse and shake tracking stop before any new activity starts, so no
     * further shake broadcasts reach this screen. An InReach SOS is sent whenever it is enabled,
     * whatever the app state.
     */
    void stateChanged(boolean isMandiwn, Storage.TriggerType triggerType){
        Session.MANDOWN_FLAG = isMandiwn;
        isShake = false;
//      disable pulse
        stopPulse();

        // Stop shake tracking
        stopAccelerometerTracking();

        if (Session.getInstance().getInReachEnabled())
            InReachManagerPG.INSTANCE.sendSos();

        // From TRACK the state becomes ALARM and the profile picks the screen: "deterrent" opens
        // DeterrentAlertActivity_, while "personal" and "stealth" open
        // PersonalStealthAlertActivity_. Any other profile name opens nothing.
        if (Session.appState == Storage.AppState.TRACK){
            Session.appState = Storage.AppState.ALARM;

            // A man-down flag overrides the caller's trigger; for example, stateChanged(true,
            // Meeting) reports Mandown.
            Storage.TriggerType send = isMandiwn? Storage.TriggerType.Mandown : triggerType;
            Utils.sendEvent(apiAction, Storage.AppState.ALARM, send.value);

            if (Session.PROFILE_CURRENT.equals("deterrent")) {
                startdeterrent(isMandiwn);
            }

            if (Session.PROFILE_CURRENT.equals("personal")) {
                startPersonalStealth(isMandiwn);
            }

            if (Session.PROFILE_CURRENT.equals("stealth")) {
                startPersonalStealth(isMandiwn);
            }

        }
        else{
            // In ALARM the plain alarm screen opens. In any other state nothing opens, but this
            // activity still finishes.
            if (Session.appState == Storage.AppState.ALARM){
                startAlarm(isMandiwn);
            }
        }
        finish();
    }

    private void startdeterrent (boolean isMandown) {
        Intent deterrentIntent = new Intent(this, DeterrentAlertActivity_.class);
        deterrentIntent.putExtra("mandown", isMandown);
        // CLEAR_TOP removes activities above an existing instance of the target. NEW_TASK lets the
        // start work even when it runs from a broadcast callback.
        deterrentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        deterrentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(deterrentIntent);
    }

    private void startPersonalStealth (boolean isMandown) {
        Intent personalIntent = new Intent(this, PersonalStealthAlertActivity_.class);
        personalIntent.putExtra("mandown", isMandown);
        personalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        personalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(personalIntent);
    }

    private void startAlarm(boolean isMandown) {
        Intent alarmIntent = new Intent(this, AlarmActivity_.class);

        // A non-empty commence value from TestAlertCommence switches the state to TEST_ALARM and
        // marks the intent as a test alarm. Otherwise the state set by the caller is left as is.
        TestAlertCommence test = TestAlertCommence.getInstance();
        String phoneNumber = test.getCommenceValueText(this);
        if (phoneNumber.length() > 0) {
            Session.appState = Storage.AppState.TEST_ALARM;
            alarmIntent.putExtra("isTestAlarm", true);
        }

        alarmIntent.putExtra("mandown", isMandown);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(alarmIntent);
    }

    /**
     * Returns false with a dialog when the location mode is battery saving or the GPS provider is
     * off. That mode is checked first so it gets its own low-accuracy message.
     */
    protected boolean isLocationaAvalible(){
        LocationManager lm=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
        if(lm == null)
            return false;

        try {
            int modeGPS= Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            if(modeGPS==Settings.Secure.LOCATION_MODE_BATTERY_SAVING){
                showGPSLowAccuracyError();
                return false;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        boolean gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if(!gps_enabled){
            showGPSUnavalibleError();
            return false;
        }

        return true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Trying to override new Default Exception Handler
        Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Check if we've already set DefaultExceptionHandler
        if (oldHandler == null || !(oldHandler instanceof ThreadExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new ThreadExceptionHandler(
                            this, oldHandler
                    )
            );
        }

        RootUrlUtils rootUrlUtils = new RootUrlUtils(this);
        apiAction.setRootUrl(rootUrlUtils.getRootUrl());
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after the activity has saved its
     * state, for example from a late callback. In that case the dialog can be lost on restore.
     */
    protected void showNoNetworkError(){
        DialogFragment dialog =
                ShowErrorFragment.newInstance(getString(R.string.no_data_connectivity));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog,"");
        ft.commitAllowingStateLoss();
    }

    protected void showIncorrectPasswordError(){
        DialogFragment dialog =
                ShowErrorFragment.newInstance(getString(R.string.incorrect_login));
        // show() commits normally, so this method must run before onSaveInstanceState, unlike the
        // other error helpers here.
        dialog.show(getSupportFragmentManager(),"");
    }

    protected void showErrorDialog(String err){
        DialogFragment dialog =
                ShowErrorFragment.newInstance(err);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog,"");
        ft.commitAllowingStateLoss();
    }

    protected void showErrorDialog(String title, String message){
        DialogFragment dialog = ShowErrorFragment.newInstance(title, message, false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "");
        ft.commitAllowingStateLoss();
    }

    protected void showGPSUnavalibleError(){
        DialogFragment dialog =
                ShowErrorFragment.newInstance(getString(R.string.gps_is_off));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog,"");
        ft.commitAllowingStateLoss();
    }

    protected void showGPSLowAccuracyError(){
        DialogFragment dialog =
                ShowErrorFragment.newInstance(getString(R.string.gps_is_low_accuracy));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog,"");
        ft.commitAllowingStateLoss();
    }

    /**
     * An existing listener is reused and its sensitivity reloaded from settings. The accelerometer
     * is read at UI rate. isImpactEventReceiver tells onPause to unregister the receiver.
     */
    protected void startImpactTracking(){
        if (impactListener == null){
            impactListener = new ImpactSensorEvent(getApplicationContext());
        }else{
            impactListener.updateSENSITIVITY();
        }

        if (mSensorManager == null){
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        }

        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(impactListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        // From Android 13 a runtime receiver must declare whether it is exported; NOT_EXPORTED
        // keeps out broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mImpactEventReceiver, new IntentFilter("com.mm.panicguard.MOVEMENT_EVENT"), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mImpactEventReceiver, new IntentFilter("com.mm.panicguard.MOVEMENT_EVENT"));
        isImpactEventReceiver = true;
    }

    /**
     * True between startAccelerometerTracking and stopAccelerometerTracking, so the stop call
     * unregisters only what was registered.
     */
    boolean isShakeEventReceiver = false;

    /**
     * Registers the shake listener on the accelerometer and the SHAKE_EVENT receiver that drives
     * the wheel. The listener object is created once and kept for later calls.
     */
    public void startAccelerometerTracking(boolean background){
        if (sensorListener == null){
            sensorListener = new BackgroundSensorEventListener(getApplicationContext());
        }

        if (mSensorManager == null){
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        }

        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mShakeEventReceiver, new IntentFilter("com.mm.panicguard.SHAKE_EVENT"), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mShakeEventReceiver, new IntentFilter("com.mm.panicguard.SHAKE_EVENT"));
        isShakeEventReceiver = true;
    }

    boolean isImpactEventReceiver = false;

    @Override
    protected void onPause(){
        super.onPause();

        if (isImpactEventReceiver) {
            unregisterReceiver(mImpactEventReceiver);
            isImpactEventReceiver = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseActivity.lastActiveActivity = this;

        if (mShouldUpdateGlobalSettings) {
            updateGlobalAppSettings();
        }

        mGpsUtils.setContext(getApplicationContext());

        if (!(this instanceof SplashActivity_) && !(this instanceof LoginActivity_)){
            if (this instanceof LoggedOutActivity_){
                if (!((LoggedOutActivity_) this).isFakeExit()) return;
            }

            CheckGPSUtils.addPersistantNotification(true, this);

            Storage storage = Storage.getInstance(getApplicationContext());
            // Impact tracking starts only when the "impact" preference and man-down in Storage are
            // both on.
            boolean impactPresent = this.getSharedPreferences(
                    "pg_mandown_preferences",
                    Context.MODE_PRIVATE
            ).getBoolean("impact", false);
            if (impactPresent && storage.getMandownEnabled()){
                startImpactTracking();
            }
        }
    }

    /**
     * A new Timer starts after 400 ms and ticks every 10 ms, draining the wheel by the current
     * acceleration on each tick. stepsToIncress counts down from 10, so acceleration rises by 1
     * every 11 ticks, about 110 ms. The first 11 ticks drain by 0, the next 11 by 1, and so on.
     * The run ends when the wheel reports empty or a new shake starts, and both counters are reset
     * for the next run.
     */
    protected void revertProgress(){
        Timer t = new Timer();

        t.schedule(new TimerTask() {

            @Override
            public void run() {

                if (shakeProgressWheel.decrementProgress(acceleration)){
                    hideProgrestBar();
                    t.cancel();
                    acceleration = 0;
                    stepsToIncress = 10;
                }

                if (isShake){
                    acceleration = 0;
                    stepsToIncress = 10;
                    t.cancel();
                }

                if (stepsToIncress>0){
                    stepsToIncress--;
                }else{
                    acceleration++;
                    stepsToIncress = 10;
                }

            }

        }, 400, 10);

    }

    /**
     * Counters shared with revertProgress runs, reset to 0 and 10 whenever a run ends.
     */
    int acceleration = 0;
    int stepsToIncress = 10;

    protected void hideProgrestBar(){
        progressLayout.setVisibility(View.GONE);
    }

    protected void startTimer(){
        // The tick period is the shake length divided into 360 steps, using integer division. For
        // example, a stored "2" becomes a length of 3, and 3000 / 360 gives 8 ms. A length of 0
        // gives a period of 0, which Timer.schedule rejects.
        int delay = (Session.PROFILE_SHAKE_LENGTH * 1000) / 360;

        final Timer t = new Timer();

        t.schedule(new TimerTask() {

            @Override
            public void run() {

                shakeProgressWheel.incrementProgress();
                // Once the gesture has ended, the wheel hands over to revertProgress and this
                // timer stops.
                if (!isShake){
                    revertProgress();
                    t.cancel();
                }

                long miliis = Calendar.getInstance().getTimeInMillis();

                // No shake broadcast for 400 ms ends the gesture. The next tick then sees isShake
                // as false and starts the revert.
                if (miliis-lastTimeStamp > 400){
                    isShake = false;
                }

            }

        }, delay, delay);
    }

    /**
     * Does nothing unless the receiver was registered. An IllegalArgumentException from either
     * unregister call is logged and does not stop the rest. Clearing the flag makes repeated calls
     * harmless.
     */
    public void stopAccelerometerTracking(){
        if (mShakeEventReceiver != null && isShakeEventReceiver){
            try {
                unregisterReceiver(mShakeEventReceiver);
            }catch(IllegalArgumentException e){
                L.e(e.getMessage());
            }
            if (mSensorManager != null){
                try {
                    mSensorManager.unregisterListener(sensorListener);
                }catch(IllegalArgumentException e){
                    L.e(e.getMessage());
                }
            }
            isShakeEventReceiver = false;
        }
    }

    /**
     * Preferences come from "<profile>_profile". Each missing key falls back to a string resource
     * named with the profile prefix. Numeric values go through Integer.parseInt, so a non-numeric
     * stored value throws NumberFormatException.
     */
    protected void updateGlobalAppSettings(){
        Storage storage = Storage.getInstance(getApplicationContext());
        String profile = storage.getProfile();


        SharedPreferences profilePrefs = getProfilePreference(profile);

        Session.PROFILE_CURRENT = profile;
        // For example, profile "deterrent" and key "alarm" read resource d_alarm, which counts as
        // true only if its text is exactly "on".
        Session.PROFILE_ALARM = profilePrefs.getBoolean("alarm",getDefaultBooleanSetting(profile,"alarm"));
        Session.PROFILE_SHAKE_TO_ACTIVATE = profilePrefs.getBoolean("shake_active", getDefaultBooleanSetting(profile,"shake_active"));
        Session.USE_FRONT_CAMERA=profilePrefs.getBoolean("use_front_camera", getDefaultBooleanSetting(profile,"use_front_camera"));
        Session.PROFILE_PULSE = profilePrefs.getBoolean("pulse",getDefaultBooleanSetting(profile,"pulse"));
        Session.PROFILE_HEARTBEAT = profilePrefs.getBoolean("heartbeat",getDefaultBooleanSetting(profile,"heartbeat"));
        Session.PROFILE_VIDEORECORDING = profilePrefs.getBoolean("video",getDefaultBooleanSetting(profile,"video"));
        Session.PROFILE_SHAKE_STRENGTH = Integer.parseInt(profilePrefs.getString("shake_strength",getDefaultStringSetting(profile,"shake_strength")));
        // Both lengths are stored one lower than used: a stored "2" becomes 3.
        Session.PROFILE_SHAKE_LENGTH = Integer.parseInt(profilePrefs.getString("shake_length",getDefaultStringSetting(profile,"shake_length")))+1;
        Session.PROFILE_TOUCH_AND_HOLD_LENGTH = Integer.parseInt(profilePrefs.getString("press_and_hold_length",getDefaultStringSetting(profile,"press_and_hold_length")))+1;
        Session.PROFILE_NUMBERS_OF_VIDEO = Integer.parseInt(profilePrefs.getString("video_number",getDefaultStringSetting(profile,"video_number")));
        Session.PROFILE_LENGTH_OF_VIDEO = Integer.parseInt(profilePrefs.getString("video_length",getDefaultStringSetting(profile,"video_length")));

        Session.SOFT_ALERT = Storage.getInstance(getApplicationContext()).getSoftAlertStatus();
        // The fake desktop screen name has no resource default; it falls back to an empty string.
        Session.PROFILE_ALERT_SCREEN_NAME = profilePrefs.getString("fake_desktop","");

        startSoftAlertService();
        startShakeService();
    }

    protected void setPhoneNo() {
    }

    /**
     * Reads shake_active from the preferences again rather than from Session. When on, it starts
     * ShakeService_ with the shake length plus one as "timer"; when off, it stops the service.
     */
    public void startShakeService() {
        Intent intent = new Intent();
        intent.setClass(this, ShakeService_.class);

        Storage storage = Storage.getInstance(getApplicationContext());
        String profile = storage.getProfile();

        SharedPreferences profilePrefs = getProfilePreference(profile);
        boolean shakeToActivate = profilePrefs.getBoolean("shake_active", getDefaultBooleanSetting(profile,"shake_active"));
        if (shakeToActivate) {
            int profileShakeLength = Integer.parseInt(profilePrefs.getString("shake_length", getDefaultStringSetting(profile, "shake_length"))) + 1;
            intent.putExtra("timer", profileShakeLength);

            intent = createExplicitFromImplicitIntent(this, intent);

            Utils.startForegroundService(getApplicationContext(), intent);

        } else {
            stopService(createExplicitFromImplicitIntent(this, intent));
        }
    }

    public boolean shouldAutoLogin() {
        return getSharedPreferences(AUTO_LOGIN_PREFS_NAME, Context.MODE_PRIVATE).getBoolean(AUTO_LOGIN_KEY_NAME, false);
    }


    void stopShakeService(){
        Intent intent = new Intent();
        intent.setClass(this, ShakeService_.class);
        stopService(createExplicitFromImplicitIntent(this, intent));
    }

    void startLocationService(){
        Intent intent = new Intent(this, LocationService_.class);
        intent = createExplicitFromImplicitIntent(this, intent);

        Utils.startForegroundService(getApplicationContext(), intent);
    }

    public void startMandownService(){
        Intent intent = new Intent(this, MandownService_.class);
        intent = createExplicitFromImplicitIntent(this, intent);

        Utils.startForegroundService(getApplicationContext(), intent);
    }

    public void stopMandownService(){
        Intent intent = new Intent(this, MandownService_.class);
        intent = createExplicitFromImplicitIntent(this, intent);

        stopService(intent);
    }

    /**
     * The "journeyStop" extra is delivered through another start, which reaches an already running
     * service as a new start command.
     */
    void startLocationServiceWithStopJourney(boolean kill) {
        Intent intent = new Intent(this, LocationService_.class);
        intent.putExtra("journeyStop", kill);

        intent = createExplicitFromImplicitIntent(this, intent);
        Utils.startForegroundService(getApplicationContext(), intent);
    }

    void stopLocationService(){
        Intent intent = new Intent(this, LocationService_.class);
        intent = createExplicitFromImplicitIntent(this, intent);
        stopService(intent);
    }

    /**
     * Does nothing when soft alert is off. Stopping a running service is left to
     * stopSoftAlertSerice.
     */
    void startSoftAlertService(){
        if (Session.SOFT_ALERT) {
            Intent intent = new Intent();
            intent.setClass(this, SoftAlertService_.class);
            intent = createExplicitFromImplicitIntent(this, intent);
            Utils.startForegroundService(getApplicationContext(), intent);
        }
    }

    /**
     * Asks PackageManager for services that match the intent. It returns null unless exactly one
     * matches. Otherwise it returns a copy of the intent, extras included, pinned to that
     * service's package and class.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }

        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);

        return explicitIntent;
    }

    void stopSoftAlertSerice(){
        Intent intent = new Intent();
        intent.setClass(this, SoftAlertService_.class);
        stopService(createExplicitFromImplicitIntent(this, intent));
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getString(0) then throws NotFoundException,
     * which gives false here.
     */
    private boolean getDefaultBooleanSetting(String profile, String name) {
        try {
            int id = getResources().getIdentifier(getPrefix(profile, name), "string", getPackageName());

            boolean defaultSetting = getResources().getString(id).equals("on");

            return defaultSetting;
        }catch(Resources.NotFoundException e){
            Log.w("BaseActivity", String.format("getDefaultBooleanSetting(%s, %s): ", profile, name, e.getMessage()));
            return false;
        }
    }

    /**
     * Unlike the boolean version, this does not catch a missing resource: NotFoundException
     * reaches the caller.
     */
    private String getDefaultStringSetting(String profile, String name) {

        int id = getResources().getIdentifier(getPrefix(profile, name), "string", getPackageName());

        return getResources().getString(id);
    }

    /**
     * "personal", "deterrent" and "stealth" add p_, d_ or s_; for example ("stealth", "video")
     * gives "s_video". Any other profile leaves the name unchanged.
     */
    private String getPrefix(String profile, String name) {
        if (profile.equals("personal")) {
            name = "p_" + name;
        }

        if (profile.equals("deterrent")) {
            name = "d_" + name;
        }

        if (profile.equals("stealth")) {
            name = "s_" + name;
        }

        return name;
    }

    /**
     * Example: profile "personal" opens the private file "personal_profile" through the
     * application context.
     */
    protected SharedPreferences getProfilePreference(String profile) {
        String profileName = profile + "_profile";
        Context context = this.getApplicationContext();
        return context.getSharedPreferences(profileName, Context.MODE_PRIVATE);
    }

    /**
     * A non-null field marks the receiver as registered, so repeated calls register it only once.
     */
    protected void registerTimeOverReceiver(){
        if (meetingTimeOverReceiver==null) {
            meetingTimeOverReceiver = new MeetingTimeOverReceiver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(meetingTimeOverReceiver, new IntentFilter("com.mm.neopanicguard.neopg.MEETING_TIMER_INTENT"), Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(meetingTimeOverReceiver, new IntentFilter("com.mm.neopanicguard.neopg.MEETING_TIMER_INTENT"));
        }
    }

    /**
     * Nulls the field so registerTimeOverReceiver can register again later.
     */
    protected void unregisterTimerOverReceiver(){
        if (meetingTimeOverReceiver != null) {
            unregisterReceiver(meetingTimeOverReceiver);
            meetingTimeOverReceiver = null;
        }
    }

    /**
     * When the meeting timer broadcast arrives, the alarm starts with a Meeting trigger, or
     * Mandown if the broadcast's "mandown" extra is true.
     */
    protected class MeetingTimeOverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean md = intent.getBooleanExtra("mandown", false);
            stateChanged(md, Storage.TriggerType.Meeting);
        }
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (mSensorManager != null && impactListener != null) {
            mSensorManager.unregisterListener(impactListener);
        }

        if (shakeProgressWheel != null){
            shakeProgressWheel.setOnAppStateListener(null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void startPulse(){
        Intent intent = new Intent(BaseActivity.this, HeartbeatService.class);
        Utils.startForegroundService(getApplicationContext(), intent);
    }

    /**
     * The pulse is stopped by starting HeartbeatService again with a "stopPulse" extra, leaving
     * the shutdown to the service.
     */
    protected void stopPulse(){
        Intent intent = new Intent(BaseActivity.this, HeartbeatService.class);
        intent.putExtra("stopPulse", true);
        Utils.startForegroundService(this, intent);
    }

    public void showProgressDialog(){
        progressDialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.please_wait), true);
    }

    /**
     * Any exception from dismiss is swallowed, and the field is always nulled, so a later show
     * creates a new dialog.
     */
    public void hideProgressDialog(){
        try {
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        }catch (Exception e){

        }finally {
            progressDialog = null;
        }
    }

    protected void showNewAreYouSafeDialog(int duration_time){
        // For duration 3 while a meeting is running, a logout_meeting error dialog appears instead
        // of the safety prompt.
        if(duration_time==3) {
            if (Session.isMeetingRunning) {

                DialogFragment dialog =
                        ShowErrorFragment.newInstance(getString(R.string.logout_meeting));
                dialog.show(getSupportFragmentManager(), "");
            }
            else {
                NewAreYouSafeNowDialog newareyousafe = NewAreYouSafeNowDialog.newInstance(duration_time);
                newareyousafe.show(getSupportFragmentManager(), "NewAreYouSafeNowDialog");
            }
        }
        else {
            NewAreYouSafeNowDialog newareyousafe = NewAreYouSafeNowDialog.newInstance(duration_time);
            newareyousafe.show(getSupportFragmentManager(), "NewAreYouSafeNowDialog");
        }
    }

    /**
     * The PIN fragment goes over the whole content view with PIN_FRAGMENT_TAG and is added to the
     * back stack, so Back removes it. The second argument is true only for mode 4.
     */
    protected void showNewPinCodeFragment(int mode){
        String defaultPin = Storage.getInstance(getApplicationContext()).getPin();
        Fragment fragment =
                NewPinCodeFragment.newInstance(mode, mode == 4 ? true : false, defaultPin);
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.pin_animation, R.anim.abc_fade_out)
                .add(android.R.id.content, fragment, PIN_FRAGMENT_TAG)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Toggles the same HeartbeatService as initPulse, but based on the heartbeat setting instead
     * of the pulse setting.
     */
    protected void initHearBeat(){
        if (Session.PROFILE_HEARTBEAT){
            startPulse();
        }
        else{
            stopPulse();
        }
    }

    protected void initPulse(){
        if (Session.PROFILE_PULSE){
            startPulse();
        }else{
            stopPulse();
        }
    }

    public boolean internetIsConnected() {
        return true;
    }

    protected boolean isExternalStorageSpaceAvailable(){
        return true;
    }

    /**
     * commit() writes the crash flag synchronously, so the reset is on disk before the process is
     * killed on the next line.
     */
    void exitFromAppForgetData() {
        Session.getInstance().signOut();
        stopLocationService();

        SharedPreferences crash_pref = getSharedPreferences("crash_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor put=crash_pref.edit();
        put.putBoolean("crash_occured", false);
        put.commit();

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    protected void startAlarmSound(){
        // The flag stops a second call from creating a second looping player.
        if(isSoundStart)return;
        isSoundStart=true;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if(audioManager!=null) {
            mediaPlayer = MediaPlayer.create(this, R.raw.alarm);
            // Sets the music stream to index 30 before playback starts.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 30, 0);
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        }
    }

    /**
     * Clears the flag first, so the sound can start again even if no player exists. The player is
     * released and nulled, and startAlarmSound then creates a new one.
     */
    protected void stopAlarmSound(){
        isSoundStart=false;
        if(mediaPlayer==null)return;

        if(mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer=null;
    }
    boolean isSoundStart=false;
}
