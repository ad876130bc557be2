/*
 * Alert screen that wakes and unlocks the device, reports the trigger event, sets up camera
 * recording and starts or schedules calls through callErc, which in this class only logs.
 * showCallAgain repeats calls: it waits five seconds, raises a redial count kept in Storage and
 * stops once that count reaches 10 or redial is cleared. Leaving the alert goes through a yes/no
 * dialog and a PIN fragment. onUserAnswer shows the PIN entry or calls again, and onPinListener
 * either closes the alert and returns to tracking or sends a duress event and opens the logged-out
 * screen. The redial and pinShown flags tie these lifecycle and callback methods together.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.zendevan.inreachapp.service.InReachManagerPG;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.erc.DialerUtil;
import com.mm.neopanicguard.neopg.fragment.dialogs.NewAreYouSafeNowDialog;
import com.mm.neopanicguard.neopg.fragment.dialogs.NewPinCodeFragment;
import com.mm.neopanicguard.neopg.service.MeetingTimerService;
import com.mm.neopanicguard.neopg.util.Utils;
import com.mm.neopanicguard.neopg.video.CameraManager;
import com.mm.neopanicguard.neopg.video.RecordingObserver;
import com.solrenex.vsnconnect.service.BluetoothLeService;

import java.util.Timer;
import java.util.TimerTask;

public class BaseAlertActivity extends BaseActivity implements RecordingObserver, NewAreYouSafeNowDialog.OnUserAnswerListener, NewPinCodeFragment.OnPinEnterListener {

    /**
     * Cleared by onResume when the alarm profile is off and set back to true by every onPause, so
     * it can be false only while this screen is resumed.
     */
    public static boolean TRACK_SHAKE_SERVICE = true;

    private static final String TAG = BaseAlertActivity.class.getSimpleName();

    CameraManager cameraManager;
    /**
     * Starts from the Session man-down flag; an intent extra can overwrite it before onStart uses
     * it to pick the trigger type it reports.
     */
    boolean mandown = Session.MANDOWN_FLAG;
    boolean fromReceiver = false;
    boolean fromNotification = false;

    protected String ercNumber;
    protected DialerUtil dialerUtil;

    ServerApiErrorHandler myErrorHandler;

    /**
     * Cleared in onDestroy and when the redial limit is reached; a pending showCallAgain timer
     * checks it before calling again.
     */
    boolean redial = true;
    /**
     * True while the PIN fragment is showing, so the next back press pops it instead of opening
     * the are-you-safe dialog again.
     */
    boolean pinShown = false;

    /**
     * apiAction and myErrorHandler must both be set before this runs.
     */
    void setExceptionHandler() {
        apiAction.setRestErrorHandler(myErrorHandler);
    }

    void afterViews() {
        // Recording is turned off when the screen was opened from a receiver; onStart calls init
        // again with the same check.
        cameraManager.init((SurfaceView) findViewById(R.id.surfaceView), Session.PROFILE_VIDEORECORDING && !fromReceiver);
        // From a receiver, the next call is only scheduled, using the stored count; otherwise the
        // count is reset to 1 and a call starts at once.
        if (fromReceiver) {
            Log.d(TAG, "fromReceiver");
            showCallAgain();
        } else {
            redial = true;
            Storage.getInstance(getApplicationContext()).setRedialCount(1);
            callErc();
        }
        if (!Session.PROFILE_ALARM) {
            stopAccelerometerTracking();
        }
        // getSupportActionBar returns null when the theme has no action bar.
        if (getSupportActionBar()!= null)
            getSupportActionBar().hide();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any new intent to this screen clears every notification this app is showing; without the
        // service nothing is cleared.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null)
            return;
        notificationManager.cancelAll();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Together these keep the alert lit and shown over the lock screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // fromNotification is already filled from the intent extras at this point, so an alert
        // opened from a notification while tracking goes to ActionActivity and closes.
        if ((Session.appState == Storage.AppState.TRACK) && fromNotification) {
            startActivity(ActionActivity.newIntent(getApplicationContext(), false, false, true));
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        onCrash();
        initPulse();
        // Entering the alert clears any journey and meeting status held in Session.
        Session.clearJourneyStatus();
        Session.clearMeetingStatus();
        int trigger = getIntent().getIntExtra("TRIGGER_TYPE", -1);
        // A missing extra gives -1, so nothing is sent; when mandown is true, the man-down value
        // replaces the extra, e.g. trigger 3 with mandown false sends 3.
        if (trigger > 0) {
            Utils.sendEvent(apiAction, Session.appState, mandown ? Storage.TriggerType.Mandown.value : trigger);
        }
        // The observer is set before init so that recordingFinished reaches this activity.
        cameraManager.setObserver(this);
        cameraManager.init((SurfaceView) findViewById(R.id.surfaceView), Session.PROFILE_VIDEORECORDING && !fromReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause stops recording and releases the camera; onStart sets it up again.
        if (cameraManager != null) {
            cameraManager.stopRecording();
            cameraManager.releaseCamera();
        }
        TRACK_SHAKE_SERVICE = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!Session.PROFILE_ALARM) {
            TRACK_SHAKE_SERVICE = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPulse();
        stopAccelerometerTracking();
        stopDialing();
        // Clearing redial makes any pending showCallAgain task stop dialing instead of calling.
        redial = false;
        if (cameraManager != null) {
            cameraManager.stopRecording();
            cameraManager.releaseCamera();
        }
    }

    @Override
    public void onBackPressed() {
        // Every back press stops an ongoing call before the PIN or dialog handling.
        stopDialing();
        if (pinShown) {
            pinShown = false;
            getSupportFragmentManager().popBackStack();
        } else {
            showNewAreYouSafeDialog(0);
        }
    }

    @Override
    public void recordingFinished() {
        Log.d(TAG, "recordingFinished");
    }

    protected void callErc() {
        Log.d(TAG, "callErc");
    }

    void showCallAgain() {
        Log.d(TAG, "showCallAgain");
        // Example: a count of 9 schedules one more call and stores 10; the next showCallAgain sees
        // 10, stops dialing and clears redial.
        int redialCount = Storage.getInstance(getApplicationContext()).getRedialCount();
        Log.d(TAG, "redialCount: " + redialCount);
        if (redialCount < 10) {
            final Timer timerBeforeNextCall = new Timer();
            timerBeforeNextCall.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling the timer from inside its own task makes it one-shot and ends its
                    // background thread after this run.
                    timerBeforeNextCall.cancel();
                    timerBeforeNextCall.purge();
                    // This runs on the Timer's thread, so callErc is called here off the main
                    // thread.
                    if (redial) {
                        Storage.getInstance(getApplicationContext()).setRedialCount(redialCount + 1);
                        Log.d(TAG, "redialCount: " + redialCount);
                        callErc();
                    } else {
                        stopDialing();
                    }
                }
            }, 5000);

        } else {
            stopDialing();
            redial = false;
        }
    }

    private void stopDialing() {
        // dialerUtil may never have been set, in which case this does nothing.
        if (dialerUtil != null) {
            dialerUtil.stop();
        }
    }

    @Override
    public void onPinListener(boolean type, boolean needFinish, int stealthMode) {
        // Any PIN result clears the Session man-down flag first.
        Session.MANDOWN_FLAG = false;
        // type false with needFinish only closes the screen, with no further state changes.
        if (!type && needFinish) {
            finish();
            return;
        }
        if (!type) {
            if (Session.getInstance().getButtonEnabled()) {
                Intent bluetoothIntent = new Intent(this, BluetoothLeService.class);
                // A stealthMode of 3 sends the stealth action; any other value sends the
                // toggle-alert action.
                if (stealthMode == 3) {
                    bluetoothIntent.setAction("com.solrenex.vsnconnect.ACTION_STEALTH_MODE");
                } else {
                    bluetoothIntent.setAction("com.solrenex.vsnconnect.ACTION_TOGGLE_ALERT");
                }
                startService(bluetoothIntent);
            }
            // To close the alert, the state goes back to TRACK, the alert is closed through
            // apiAction, the event id is renewed and the redial count reset before ActionActivity
            // starts.
            Session.appState = Storage.AppState.TRACK;
            Utils.closeAlert(apiAction);
            Session.updateEventID();
            Storage.getInstance(getApplicationContext()).setRedialCount(1);
            startActivity(ActionActivity.newIntent(getApplicationContext(), false, false, true));
            MeetingTimerService.removeNotification(this);

            if (Session.getInstance().getInReachEnabled()) {
                InReachManagerPG.INSTANCE.cancelSos();
            }

            finish();
        } else {
            // type true sends a DANGER_ALARM event with the Duress trigger and opens
            // LoggedOutActivity_ with the ALARM extra set to true.
            Storage.getInstance(getApplicationContext()).setRedialCount(1);
            Intent intent = new Intent();
            intent.putExtra("ALARM", true);
            Utils.sendEvent(apiAction, Storage.AppState.DANGER_ALARM, Storage.TriggerType.Duress.value);
            intent.setClass(this, LoggedOutActivity_.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onUserAnswer(boolean answer, int type) {
        // A true answer shows the PIN fragment for the same type; false calls again at once.
        if (answer) {
            pinShown = true;
            showNewPinCodeFragment(type);
            return;
        }
        callErc();
    }
}
