/*
 * Raises a shake alert when sustained shaking is detected. Accelerometer readings go to a
 * BackgroundSensorEventListener, and shake events reach this service as the
 * com.mm.panicguard.SHAKE_EVENT broadcast. The first event of a burst starts a timer that pushes
 * progress up toward 360. Once no event has arrived for 400 ms, a second timer drains progress at
 * a rising rate. Passing 360 calls showAlert, which picks a test alarm, a profile alert or the
 * alarm screen from Session state. A partial wake lock held from onCreate to onDestroy keeps the
 * CPU awake for all of this.
 */
package com.mm.neopanicguard.neopg.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.AlarmActivity_;
import com.mm.neopanicguard.neopg.activity.BaseAlertActivity;
import com.mm.neopanicguard.neopg.activity.DeterrentAlertActivity_;
import com.mm.neopanicguard.neopg.activity.PersonalStealthAlertActivity_;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.receiver.BackgroundSensorEventListener;
import com.mm.neopanicguard.neopg.util.TestAlertCommence;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ShakeService extends BaseForegroundService {

	/**
	 * Wall-clock time of the latest shake broadcast. It is volatile because the receiver writes it
	 * on the main thread while Timer threads read it.
	 */
	volatile long lastTimeStamp=0l;
	protected SensorManager mSensorManager;
	/**
	 * True while a shake burst is in progress. It is set by the receiver and cleared by the
	 * increment timer after a 400 ms gap.
	 */
	volatile boolean isShake=false;
	/**
	 * Reused across starts because startAccelerometerTracking only creates it when it is null.
	 */
	protected BackgroundSensorEventListener sensorListener;
	/**
	 * Acquired in onCreate and released in onDestroy, so it is held for the whole service
	 * lifetime.
	 */
	private PowerManager.WakeLock wakeLockService;
	
	// speedo variables
	int progress=0;
    /**
     * progress runs from 0 to 360 shake steps, and step is the increment timer period in ms that
     * onStartCommand sets.
     */
    int step=1;
    /**
     * acceleration is how much each drain tick subtracts, and stepsToIncress counts the ticks left
     * until acceleration grows by one.
     */
    int acceleration=0, stepsToIncress=10; 
	/**
	 * Guards against unregistering a receiver that was never registered or is already
	 * unregistered.
	 */
	boolean isShakeEventReceiver = false;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		wakeLockService.release();
		stopAccelerometerTracking();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLockService = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BeaconWakeLock");
		wakeLockService.acquire();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// The "timer" extra is read as seconds and defaults to 1.
		int timeInt = intent.getIntExtra("timer", 1);
		
		// Integer division: a timer of 9 gives 9000/360 = 25 ms, so 361 increments take about 9 s
		// of continuous shaking, while the default of 1 gives 2 ms.
		step=(timeInt*1000)/360; // period of one progress step in ms
		
		startAccelerometerTracking();
		// The service is not restarted after the system kills it.
		return START_NOT_STICKY;
	}

    /**
     * Start accelerometer data tracking and listen for shake events. 
     * 
     * */
    protected void startAccelerometerTracking() {
        // Lazy creation lets repeated onStartCommand calls reuse the same listener and sensor
        // manager.
        if ( sensorListener == null )
        	sensorListener = new BackgroundSensorEventListener(this);
        if ( mSensorManager == null )
        	mSensorManager = ( SensorManager ) getSystemService( SENSOR_SERVICE );

        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);

        // From Android 13 the receiver is registered as not exported, so only broadcasts sent from
        // inside the app reach it.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU )
        	registerReceiver( mShakeEventReceiver, new IntentFilter( "com.mm.panicguard.SHAKE_EVENT" ), Context.RECEIVER_NOT_EXPORTED );
        else
        	registerReceiver( mShakeEventReceiver, new IntentFilter( "com.mm.panicguard.SHAKE_EVENT" ) );
        isShakeEventReceiver=true;
    }
    

	
	/**
	 * Synchronized with decrementProgress because the increment and drain timers run on separate
	 * threads. The 361st increment makes progress 361, which fires the alert and restarts the
	 * count at 0.
	 */
	private synchronized void incrementProgress() {
		progress++;
        Log.d("PANIC_PANIC", "UP "+progress);
        if (progress > 360) {
            progress = 359;
            showAlert(getApplicationContext());
            progress=0;
        }
          
	}
	/**
	 * Subtracts the current drain amount and clamps at 0, returning true once empty; for example,
	 * progress 5 with acceleration 2 goes 3, 1 and then 0 with true.
	 */
	public synchronized boolean decrementProgress(int acceleration) {
		progress=progress-acceleration; 
		Log.d("PANIC_PANIC","DW " + progress);
		if (progress <= 0) { 
			progress = 0; 
			return true;
		} else {
			return false;
		}
	}


	/**
	 * A new Timer is created for each burst, and its first tick comes after one step. Each tick
	 * increments progress; once isShake is false, the tick starts draining and cancels its own
	 * timer.
	 */
	protected void startTimer() {
		final Timer timer = new Timer();        
		timer.schedule(new TimerTask() {          
			@Override
			public void run() {
				incrementProgress();
				if(!isShake) {
					revertProgress();
					timer.cancel();
				}
				// A gap of more than 400 ms since the last broadcast ends the burst, so the next
				// tick hands over to revertProgress.
				if(Calendar.getInstance().getTimeInMillis() - lastTimeStamp > 400 ){
					isShake=false;
				}
			}
		}, step, step);
	}
	
	/**
	 * Draining starts after 400 ms and ticks every 10 ms. acceleration starts at 0 and rises by 1
	 * every 11 ticks: ticks 1 to 10 count stepsToIncress down from 10 to 0, and tick 11 raises it,
	 * so nothing drains for about 510 ms and then ever faster.
	 */
	protected void revertProgress() {
        final Timer timer = new Timer();          
        timer.schedule(new TimerTask() {          
			@Override
			public void run() {
				// When progress is already 0, even an acceleration of 0 ends draining at once.
				if(decrementProgress(acceleration)) {
					timer.cancel();
					acceleration=0;
					stepsToIncress=10;
				}
				// If shaking resumes, draining stops and the ramp resets, while the receiver has
				// already started a new increment timer.
				if(isShake){ 
					acceleration=0;
					stepsToIncress=10;
					timer.cancel();
				}
				if(stepsToIncress>0)
					stepsToIncress--;
				else{
					acceleration++;
					stepsToIncress=10;					
				}				
			}
		}, 400, 10); 
	}
	
    /**
     * The sensor listener is only unregistered inside this branch, together with the receiver.
     */
    protected void stopAccelerometerTracking() {
        if ( mShakeEventReceiver != null && this.isShakeEventReceiver )
        {
            unregisterReceiver( mShakeEventReceiver );
            isShakeEventReceiver = false;
	       	 if ( mSensorManager != null )
	       		 mSensorManager.unregisterListener( sensorListener );
        }
    }

	
	
    /**
     * Every broadcast refreshes lastTimeStamp, but only the first one of a burst starts the
     * increment timer. Broadcasts are ignored while BaseAlertActivity.TRACK_SHAKE_SERVICE is
     * false.
     */
    protected BroadcastReceiver mShakeEventReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (BaseAlertActivity.TRACK_SHAKE_SERVICE) {
				lastTimeStamp = Calendar.getInstance().getTimeInMillis();  
				
				if(!isShake){
					isShake=true;
					lastTimeStamp = Calendar.getInstance().getTimeInMillis();  
					startTimer();
				} 	

				if (Calendar.getInstance().getTimeInMillis() - lastTimeStamp > 400 ){
					isShake=false;
				}
				
			}
		}
    };

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * While a test-alert commence period is running, a test alarm is opened instead of a real
	 * alert.
	 */
	private void showAlert(Context context) {
        long commencePeriodLeft = TestAlertCommence.getInstance().getCommencePeriodLeft(context);
        if (commencePeriodLeft > 0) {
            startAlarm(true);
            return;
        }
        // In TRACK state the state becomes ALARM and the profile chooses the screen: "deterrent"
        // opens the deterrent alert, while "personal" and "stealth" both open the personal/stealth
        // alert. Any other profile changes the state but starts no activity.
        if (Session.appState == Storage.AppState.TRACK){
            Session.appState = Storage.AppState.ALARM;
            if (Session.PROFILE_CURRENT.equals("deterrent")) {
                startdeterrent();
            }
            if (Session.PROFILE_CURRENT.equals("personal")) {
                startPersonalStealth();
            }
            if (Session.PROFILE_CURRENT.equals("stealth")) {
                startPersonalStealth();
            }

        } else {
            // Outside TRACK state, the plain alarm screen opens without the test flag.
            startAlarm(false);
        }
	}

    /**
     * Tags the alarm with the Shake trigger type, and for a test alarm also sets TEST_ALARM state
     * and the isTestAlarm extra.
     */
    private void startAlarm(boolean isTestAlarm) {
        Intent i = new Intent(this, AlarmActivity_.class);
        if (isTestAlarm) {
            Session.appState = Storage.AppState.TEST_ALARM;
            i.putExtra("isTestAlarm", true);
        }
        i.putExtra("TRIGGER_TYPE", Storage.TriggerType.Shake.value);
		// NEW_TASK is required to start an activity from a service context, and CLEAR_TOP removes
		// activities above an existing instance.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    private void startdeterrent() {
        Intent i = new Intent(this, DeterrentAlertActivity_.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("TRIGGER_TYPE", Storage.TriggerType.Shake.value);
        startActivity(i);
    }

    private void startPersonalStealth() {
        Intent i = new Intent(this, PersonalStealthAlertActivity_.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("TRIGGER_TYPE", Storage.TriggerType.Shake.value);
        startActivity(i);
    }
}
