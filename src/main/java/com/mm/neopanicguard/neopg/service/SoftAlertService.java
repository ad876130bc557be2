/*
 * Uses volume-button presses as a covert alert trigger. On start the service loops the raw empymp3
 * sound and registers SoftAlertReceiver for volume-change broadcasts. The receiver times the gaps
 * between broadcasts, and five spaced presses in TRACK state by a logged-in user open the alert
 * screen for the current profile, or a test alarm during the commence period. onDestroy stops the
 * sound and unregisters the receiver.
 */
package com.mm.neopanicguard.neopg.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.AlarmActivity_;
import com.mm.neopanicguard.neopg.activity.DeterrentAlertActivity_;
import com.mm.neopanicguard.neopg.activity.PersonalStealthAlertActivity_;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.util.TestAlertCommence;

public class SoftAlertService extends BaseForegroundService {
	
	private SoftAlertReceiver softAlertReceiver;
	private PowerManager.WakeLock wakeLockService;
	/**
	 * Makes start and stop of playback idempotent across repeated onStartCommand calls.
	 */
	private boolean isEmptyMp3Playing = false;
	/**
	 * Prevents a second registration on repeated starts and an unregister in onDestroy when
	 * nothing was registered.
	 */
	private boolean isReceiverRegistred = false;

	MediaPlayer playEmpyMp3toSoftAlert;
	
	public void startPlaySoftAlarmMusic() {
		if (isEmptyMp3Playing)
			return;
		isEmptyMp3Playing = true;
		playEmpyMp3toSoftAlert = MediaPlayer.create(this,  R.raw.empymp3); 
		playEmpyMp3toSoftAlert.start();
		// Looping keeps playback going for as long as the service runs.
		playEmpyMp3toSoftAlert.setLooping(true);
	}

	private void stopPlaySoftAlarmMusic() {
		if (!isEmptyMp3Playing)
			return;
        isEmptyMp3Playing = false;
        
		playEmpyMp3toSoftAlert.stop(); 
		playEmpyMp3toSoftAlert.release();
		playEmpyMp3toSoftAlert = null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the MediaPlayer and clears the reference, so a later start creates a new one.
		stopPlaySoftAlarmMusic();
		if (isReceiverRegistred) {
			unregisterReceiver(softAlertReceiver);
			isReceiverRegistred = false;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startPlaySoftAlarmMusic();

		if (!isReceiverRegistred) {
			softAlertReceiver = new SoftAlertReceiver();
			registerReceiver(softAlertReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
			isReceiverRegistred = true;
		}

		// The service is not restarted after the system kills it.
		return START_NOT_STICKY;
	}


	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");	
	}

	/**
	 * Keeps its state across broadcasts: tapCount holds counted presses, and lastTime holds the
	 * time of the previous broadcast.
	 */
	private class SoftAlertReceiver extends BroadcastReceiver {

		/**
		 * The alert fires on the call where tapCount is already 4, which is the fifth counted
		 * press.
		 */
		private final int TAPS_COUNT = 5;

		private int tapCount = 0;
		private long lastTime = 0;
		private long lastStep = 0;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Presses are ignored entirely unless a successful login response is cached in
			// Session.
			if ((Session.getInstance().getLoginResponse() == null) || !Session.getInstance().getLoginResponse().isSuccess()) {
				return;
			}
			long currentTime = System.currentTimeMillis();

			// The first broadcast only records a time, because a gap cannot be measured yet.
			if (lastTime == 0) {
				lastTime = currentTime;
				return;
			}
			long timeStep = currentTime - lastTime;
			// Broadcasts under 100 ms apart are treated as a held key and not counted, but
			// lastTime still advances, so a held key keeps pushing the baseline forward.
			if (timeStep < 100) {
				Log.d("SOFT_ALERT","LONGPRESS");
				lastStep = timeStep;
				lastTime = currentTime;
				return;
			}
			Log.d("SOFT_ALERT","SHORTPRESS");
			// A gap over 10 s resets the count and this press is not counted. For example, presses
			// at 0, 500, 1000, 1500, 2000 and 2500 ms count at 500 through 2000 (tapCount 1 to 4)
			// and fire the alert at 2500.
			if (timeStep > 10000) {
				Log.d("SOFT_ALERT","PAUSE");
				lastStep = timeStep;
				lastTime = currentTime;
				tapCount = 0;
				return;
			}
			letsCheckAlert(context);
			lastStep = timeStep;
			lastTime = currentTime;
		}

		private void letsCheckAlert(Context context) {
			// Outside TRACK state presses are ignored, and the count is left unchanged.
			if (Session.appState != Storage.AppState.TRACK) {
				return;
			}
			if (tapCount == TAPS_COUNT-1) {
				showAlert(context);
				Vibrator vb = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				// A 300 ms vibration confirms the trigger after the alert is started, and the
				// count restarts from 0.
				vb.vibrate(300);
				tapCount = 0;
			} else {
				tapCount++;
			}
		}

		private void showAlert(Context context) {
			long commencePeriodLeft = TestAlertCommence.getInstance().getCommencePeriodLeft(context);
			// A commence period switches to TEST_ALARM state and opens the alarm screen with the
			// isTestAlarm extra instead.
			if (commencePeriodLeft > 0) {
				Session.appState = Storage.AppState.TEST_ALARM;
				Intent i = new Intent(context, AlarmActivity_.class);
				i.putExtra("isTestAlarm", true);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				return;
			}

			// The profile is mapped as in the shake trigger, but both alert screens here are
			// tagged with the Stealth trigger type.
			if (Session.appState == Storage.AppState.TRACK){
	            if (Session.appState == Storage.AppState.TRACK){
	                Session.appState = Storage.AppState.ALARM;
                    if (Session.PROFILE_CURRENT.equals("deterrent")){
                        startdeterrent(context);
                    }
                    if (Session.PROFILE_CURRENT.equals("personal")) {
                        startPersonalStealth(context);
                    }
                    if (Session.PROFILE_CURRENT.equals("stealth")) {
                        startPersonalStealth(context);
                    }
	            }
			}
		}

        private void startdeterrent(Context context){
            Intent i = new Intent(context, DeterrentAlertActivity_.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("TRIGGER_TYPE", Storage.TriggerType.Stealth.value);
            context.startActivity(i);
        }

        private void startPersonalStealth(Context context){
            Intent i = new Intent(context, PersonalStealthAlertActivity_.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("TRIGGER_TYPE", Storage.TriggerType.Stealth.value);
            context.startActivity(i);
        }
	}
}
