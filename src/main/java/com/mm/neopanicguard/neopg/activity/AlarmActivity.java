/*
 * Runs the alarm screen. On each resume it starts the panic sequence: sound, a flashing
 * flashlight, and camera recording and the ALARM app state for real alarms. A test alarm first
 * shows a one-second countdown and then starts the same sequence with the TEST_ALARM state.
 * onStart switches the location service to alarm tracking, and onStop switches it back. Pressing
 * back opens an are-you-safe dialog whose answer can show a PIN fragment. The PIN result then ends
 * the alarm, returns to tracking, or escalates to a danger alarm. A broadcast receiver updates the
 * video status text once an upload is reported.
 */
package com.mm.neopanicguard.neopg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.dialogs.NewAreYouSafeNowDialog;
import com.mm.neopanicguard.neopg.fragment.dialogs.NewPinCodeFragment;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.login.LoginResponse;
import com.mm.neopanicguard.neopg.service.LocationService_;
import com.mm.neopanicguard.neopg.util.L;
import com.mm.neopanicguard.neopg.util.Utils;
import com.mm.neopanicguard.neopg.video.CameraManager;
import com.mm.neopanicguard.neopg.video.FlashlightManager;
import com.mm.neopanicguard.neopg.video.RecordingObserver;
import com.solrenex.vsnconnect.service.BluetoothLeService;

import java.util.Timer;
import java.util.TimerTask;

public class AlarmActivity
    extends BaseActivity
    implements RecordingObserver, NewAreYouSafeNowDialog.OnUserAnswerListener,
    NewPinCodeFragment.OnPinEnterListener {

	private static final String TAG = AlarmActivity.class.getSimpleName();

	TextView account_name_text_view;
	TextView alert_text_view;
	TextView gps_text_view;
	TextView video_text_view;
	TextView countdownText;

	LinearLayout video_text_layout;
	AnimationDrawable bracketsAnimation;
	CameraManager cameraManager;
	FlashlightManager flashlightManager;

	SurfaceView surfaceView;
	ImageView imageView;
	View animationContainer;
	View screenBg;
	View countDownContainer;

	VideoUploaderReceiver uploaderReceiver;
	ServerApiErrorHandler myErrorHandler;
	TextView alertSendingTextView;
	TextView gpsSendingTextView;
	TextView videoSendingTextView;

	/**
	 * Copies the session flag when the activity is constructed; later changes to the session flag
	 * are not reflected here.
	 */
	boolean mandown = Session.MANDOWN_FLAG;

	boolean isTestAlarm = false;
	private Timer panicTimer;
	/**
	 * Seconds left in the test countdown. It is decremented on the main thread and never reset, so
	 * after a pause the countdown resumes where it stopped.
	 */
	private int alertCounter = 5;
	/**
	 * True while the PIN fragment is on the back stack, so back pops it instead of reopening the
	 * dialog.
	 */
	boolean pinShown = false;

	void setExceptionHandler() {
		// Requires apiAction and myErrorHandler to be assigned before it is called.
		apiAction.setRestErrorHandler(myErrorHandler);
	}

	void showCancelDialog() {
		onBackPressed();
	}

	void redrawIcons() {
		Drawable icon =
				getResources().getDrawable(R.drawable.ic_alert_sending_icon);
		icon.clearColorFilter();
		alert_text_view.setCompoundDrawablesWithIntrinsicBounds(icon, null,
				null, null);
		icon = getResources().getDrawable(R.drawable.ic_gps_sending_icon);
		icon.clearColorFilter();
		gps_text_view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null,
				null);
		// The video status row is shown only when video recording is enabled for the profile.
		if (Session.PROFILE_VIDEORECORDING) {
			icon = getResources().getDrawable(R.drawable.ic_video_sending_icon);
			icon.clearColorFilter();
			video_text_view.setCompoundDrawablesWithIntrinsicBounds(icon, null,
					null, null);
			video_text_layout.setVisibility(View.VISIBLE);
		} else {
			video_text_layout.setVisibility(View.GONE);
		}

		Drawable avatarDrawable = Utils.getAvatarDrawable(this);
		// The default image from the layout stays unless both an avatar and the view exist.
		if (avatarDrawable != null && imageView != null) {
			imageView.setImageDrawable(avatarDrawable);
		}
	}

	void hideActionBar() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
	}

	void initViews() {
		Log.d(TAG, "initViews");
		// Without a support action bar the method returns before any of the screen setup below,
		// including the test-alert notification.
		if (getSupportActionBar() == null) {
			return;
		}
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.alarm_actionbar));
		getSupportActionBar().setCustomView(R.layout.actionbar_alarm);
		screenBg.setBackgroundResource(R.drawable.alarm_bg);

		alertSendingTextView.setText(R.string.sending_text);
		gpsSendingTextView.setText(R.string.sending_text);
		videoSendingTextView.setText(R.string.sending_text);

		// Null first or last names are replaced with "" in the session, so later reads of the
		// login data get an empty string instead of null.
		if (Session.getInstance().getLoginResponse().getLoginData()
				.getFirstname() == null) {
			LoginResponse logoutResponse =
					Session.getInstance().getLoginResponse();
			logoutResponse.getLoginData().setFirstname("");
			Session.getInstance().setLoginResponse(logoutResponse);
		}

		if (Session.getInstance().getLoginResponse().getLoginData()
				.getLastname() == null) {
			LoginResponse logoutResponse =
					Session.getInstance().getLoginResponse();
			logoutResponse.getLoginData().setLastname("");
			Session.getInstance().setLoginResponse(logoutResponse);
		}

		// A failure here is swallowed and the name text keeps its previous content.
		try {
			account_name_text_view.setText(Session.getInstance()
					.getLoginResponse().getLoginData().getFirstname());
		} catch (Exception e) {
		}

		if (isTestAlarm) {
			getSupportActionBar().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.test_alarm_actionbar));
			screenBg.setBackgroundResource(R.drawable.test_alarm_bg);
			getSupportActionBar().setTitle(getString(R.string.test_alarm));
			notifyTestAlertStart();
		}
		// The cast works only if the background resource is an animation list; the animation
		// starts right after it is assigned.
		animationContainer
				.setBackgroundResource(R.drawable.alarm_screen_animation);
		bracketsAnimation =
				(AnimationDrawable) animationContainer.getBackground();
		bracketsAnimation.start();
	}

	void notifyTestAlertStart() {
		// A failed test alert is only logged; the alarm screen continues either way.
		DefaultJsonResponse response = apiAction.testAlert();
		if (!response.isSuccess()) {
			L.e("Failed to send test alert: " + response.flatError());
		}
	}

	void notifyTestAlertCancel() {
		DefaultJsonResponse response = apiAction.closeAlert();
		if (!response.isSuccess()) {
			L.e("Failed to close test alert: " + response.flatError());
		}
		// finish is posted to the main thread, so this method can be called from another thread.
		runOnUiThread(() -> {
			finish();
		});
	}

	@Override
	public void onBackPressed() {
		// Back is routed by state: a visible PIN fragment is popped; otherwise the dialog opens
		// with code 4 for a test alarm or 0 for a real one. The code comes back later as cancel.
		if (pinShown) {
			pinShown = false;
			getSupportFragmentManager().popBackStack();
		} else if (isTestAlarm) {
			showNewAreYouSafeDialog(4);
		} else {
			showNewAreYouSafeDialog(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a real alarm reruns startPanic and a test alarm starts a fresh
		// countdown timer.
		if (isTestAlarm) {
			startDelayed();
		} else {
			startPanic();
		}
	}

	private void startDelayed() {
		panicTimer = new Timer();
		// The first tick is immediate, then one tick per second. With alertCounter at 5 the screen
		// shows 5, 4, 3, 2 and 1 at 0 to 4 seconds, and at 5 seconds it hides the countdown and
		// starts the panic.
		panicTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(() -> {
					if (alertCounter != 0) {
						countDownContainer.setVisibility(View.VISIBLE);
						countdownText.setText(String.valueOf(alertCounter));
						alertCounter--;
					} else {
						countDownContainer.setVisibility(View.INVISIBLE);
						startPanic();
						// The check is needed because onPause may have nulled the timer before
						// this posted runnable runs.
						if (panicTimer != null) {
							panicTimer.cancel();
						}
					}
				});
			}
		}, 0, 1000);
	}

	private void startPanic() {
		startAlarmSound();
		flashlightManager.init(this, cameraManager);
		flashlightManager.turnFlashingOn();

		// The receiver is registered at most once, although startPanic can run again on each
		// resume.
		if (Session.PROFILE_VIDEORECORDING && uploaderReceiver == null) {
			uploaderReceiver = new VideoUploaderReceiver();
			registerReceiver(uploaderReceiver,
					new IntentFilter("com.mm.neopanicguard.neopg.service.VIDEO_UPLOADED"));
		}
		if (!isTestAlarm) {
			// The observer is set before the camera is initialised; a test alarm skips the camera
			// entirely.
			cameraManager.setObserver(this);
			cameraManager.init((SurfaceView) findViewById(R.id.surfaceView),
					Session.PROFILE_VIDEORECORDING);
			Session.appState = Storage.AppState.ALARM;
		} else {
			// A test alarm does not start the camera
			Session.appState = Storage.AppState.TEST_ALARM;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The accelerometer is stopped before alarm tracking starts, on every start.
		onCrash();
		stopAccelerometerTracking();
		startAlarmTracking();
	}

	private void startAlarmTracking() {
		// set tracking on map
		Intent i = BaseActivity.createExplicitFromImplicitIntent(this,
				new Intent(this, LocationService_.class));
		// If no explicit intent can be built, the location service is not contacted.
		if (i == null) {
			return;
		}
		i.putExtra("UPDATE_LOCATION_JOURNEY_ALARM", true);
		Utils.startForegroundService(getApplicationContext(), i);
	}

	private void stopAlarmTracking() {
		Intent i = BaseActivity.createExplicitFromImplicitIntent(this,
				new Intent(this, LocationService_.class));
		if (i == null) {
			return;
		}
		i.putExtra("UPDATE_LOCATION_REQUEST", true);
		Utils.startForegroundService(getApplicationContext(), i);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (panicTimer != null) {
			// Cancelling, purging and nulling the timer means the next onResume builds a new one
			// instead of reusing a cancelled Timer.
			panicTimer.cancel();
			panicTimer.purge();
			panicTimer = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopAlarmTracking();
		if (cameraManager != null) {
			cameraManager.setObserver(null);
			cameraManager.stopRecording();
			cameraManager.releaseCamera();
			// The flashlight is turned off only inside the camera check, so it stays on when
			// cameraManager is null.
			if (flashlightManager != null) {
				flashlightManager.turnOff();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when startPanic registered the receiver.
		if (uploaderReceiver != null) {
			unregisterReceiver(uploaderReceiver);
		}
		flashlightManager.pause();
		if (cameraManager != null) {
			cameraManager.releaseCamera();
		}
		stopAlarmSound();
	}

	/*
	 * NewAreYouSafeNowDialog listener
	 */
	@Override
	public void onUserAnswer(boolean isPinRequested, int cancel) {
		// Acts only when a PIN is requested: it marks the fragment as shown, passes the cancel
		// code on, and silences the alarm.
		if (isPinRequested) {
			pinShown = true;
			showNewPinCodeFragment(cancel);
			stopAlarmSound();
		}
	}

	@Override
	public void onPinListener(
			boolean correctPin,
			boolean canceledRequest,
			int cancel) {
		// When the PIN request is cancelled, a test alarm is closed on the server before
		// finishing, while a real alarm just finishes.
		if (!correctPin && canceledRequest) {
			if (isTestAlarm) {
				notifyTestAlertCancel();
			} else {
				finish();
			}
		} else if (!correctPin) {
			final Intent intent =
					new Intent(AlarmActivity.this, BluetoothLeService.class);
			// Code 3 sends the stealth-mode action to BluetoothLeService; any other code sends the
			// toggle-alert action.
			if (cancel == 3) {
				intent.setAction("com.solrenex.vsnconnect.ACTION_STEALTH_MODE");
			} else {
				intent.setAction("com.solrenex.vsnconnect.ACTION_TOGGLE_ALERT");
			}
			startService(intent);
			// Switches to tracking, closes the alert, starts a new event id, and then replaces
			// this screen with ActionActivity.
			Session.appState = Storage.AppState.TRACK;
			Utils.closeAlert(apiAction);
			Session.updateEventID();
			finish();
			startActivity(ActionActivity
					.newIntent(getApplicationContext(), false, false, true));
		} else {
			// Reports DANGER_ALARM to the server and opens LoggedOutActivity_ with both alarm
			// flags set.
			sendChangeTypeToServer(Storage.AppState.DANGER_ALARM);
			Intent intent = new Intent();
			intent.putExtra("ALARM", true);
			intent.putExtra("FROM_ALARM", true);
			intent.setClass(AlarmActivity.this, LoggedOutActivity_.class);
			startActivity(intent);
			finish();
			stopAlarmSound();
		}
	}

	void sendChangeTypeToServer(Storage.AppState state) {
		int triggerType =
				getIntent().getIntExtra("TRIGGER_TYPE", -1);
		Utils.sendEvent(apiAction, state, triggerType);
	}

	/*
	 * VideoUploaderReceiver
	 */
	public class VideoUploaderReceiver
			extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Receivers registered without a handler run on the main thread, so the text can be
			// set directly.
			videoSendingTextView.setText(getResources()
					.getString(R.string.sent_text));
		}
	}

	/**
	 * Nothing happens when recording ends; the video status changes only through the upload
	 * broadcast.
	 */
	@Override
	public void recordingFinished() {
	}

}
