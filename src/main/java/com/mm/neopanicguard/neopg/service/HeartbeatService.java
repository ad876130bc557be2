/*
 * Pulses the vibrator with a short pattern every four seconds while active. It holds a partial
 * wake lock so the Timer keeps firing with the screen off. A start intent without stopPulse=true
 * begins the pulse once. A null intent, or one with stopPulse=true, cancels the timer and task and
 * releases the lock. onDestroy repeats that cleanup in case no stop intent arrived.
 */
package com.mm.neopanicguard.neopg.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;

import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatService extends BaseForegroundService {


    public HeartbeatService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

  Vibrator v;
    Timer hearbeat;
    TimerTask timerTask;
    /**
     * Vibrator pattern: the first value is the delay before starting, then alternating on and off
     * durations in milliseconds.
     */
    long[] pattern  = {300, 30, 100, 30, 300};
    /**
     * Set when the pulse starts, so repeated start commands do not create a second timer and wake
     * lock.
     */
    boolean isstart =false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent!=null && !intent.getBooleanExtra("stopPulse",false)){
            if(!isstart){
            PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLockService = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BeaconWakeLock");
            wakeLockService.acquire();
            isstart=true;
            hearbeat = new Timer();
            v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            timerTask = new TimerTask() {
                @Override
                public void run() {

                    // Repeat index -1 plays the pattern once per timer tick instead of looping it.
                    v.vibrate(pattern,-1);
                }
            };

                // First pulse after 4000 ms, then every 4000 ms on the Timer's own thread.
                hearbeat.schedule(timerTask,4000,4000);
        }
        // Returned for every non-stop start, including repeats while already pulsing, so the
        // system may restart the service after killing it.
        return START_STICKY;
        } else {
            isstart=false;
            if(hearbeat!=null){
                hearbeat.cancel();
                hearbeat=null;
                timerTask.cancel();
                timerTask=null;

            }
            try {
                if(wakeLockService!=null){
                    wakeLockService.release();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        return START_NOT_STICKY;
    }
    private PowerManager.WakeLock wakeLockService;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(hearbeat!=null){
            hearbeat.cancel();
        }
        try {
            if(wakeLockService!=null){
                wakeLockService.release();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }
}
