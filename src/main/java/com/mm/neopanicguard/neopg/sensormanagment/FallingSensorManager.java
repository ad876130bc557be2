/*
 * Detects a fall from accelerometer readings and starts an alert when one is found. One shared
 * instance listens while the stored mode is ALL_TIME; updateSettings reads the mode, minimum fall
 * duration and sensitivity from Storage and starts or stops the listener. Each reading's magnitude
 * drives a small state machine: a near-zero reading starts a free-fall timer, a reading above
 * sensitivity ends it, and if the span reaches fallingMills the alert starts and a wake lock is
 * taken. Readings are skipped unless man-down is enabled or a running meeting uses it, and
 * progress text goes to the log and to an optional Update listener.
 */
package com.mm.neopanicguard.neopg.sensormanagment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.util.Log;

import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.util.Utils;

public class FallingSensorManager {

    private static FallingSensorManager INSTANCE;
    private Update update;

    private SensorManager sensorManager;
    private FallingEvent fallingEvent;
    /**
     * Set by updateSettings; any mode but ALL_TIME stops the listener.
     */
    WorkingMode workMode = WorkingMode.NOT_WORK;
    boolean isWorking = false;
    /**
     * Both starting values are replaced straight away, because the constructor calls
     * updateSettings.
     */
    private int fallingMills =  500;
    /**
     * Magnitude in m/s² that a reading must exceed to count as the impact ending a fall.
     */
    private int sensitivity = 20;

    /**
     * Reused buffer for the three axis values of the latest event.
     */
    private float[] accelArray = new float[3];
    // Start timestamp!
    private long startTimeFall = -1, endTimeFall = -1;
    private Context context;

    private FallingSensorManager(Context context) {
        Log.d("TAGG"," new FallingSensorManager");
        this.context = context;
        updateSettings();
    }

    /**
     * && binds tighter than ||, so either the stored man-down flag alone, or a running meeting
     * with man-down, turns tracking on.
     */
    public boolean isShouldTrack(){
        return  Storage.getInstance(context).getMandownEnabled() ||
                Session.isMeetingRunning&&Session.isMeetingWithMandown;
    }

    /**
     * Resets the fall timer so the next near-zero reading starts a fresh attempt.
     */
    public void clean() {
        startTimeFall = -1;
        endTimeFall = -1;
    }

    public WorkingMode getWorkMode() {
        return workMode;
    }

    /**
     * synchronized so two first calls cannot build two instances; the context from the first call
     * is kept, and later contexts are ignored.
     */
    public static synchronized FallingSensorManager getInstance(Context context) {

        if (INSTANCE == null) {
            INSTANCE = new FallingSensorManager(context);
        }

        return INSTANCE;
    }


    /**
     * Builds the listener and sensor manager on first use, then registers for the default
     * accelerometer at game rate.
     */
    private boolean startTracking() {

        if (fallingEvent == null) {
            fallingEvent = new FallingEvent();
        }

        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        sensorManager.registerListener(fallingEvent, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        isWorking = true;
        return true;
    }

    private boolean stopTracking() {

        // Unregisters only while marked working, then drops both objects so the next start builds
        // fresh ones.
        if (sensorManager != null && fallingEvent != null && isWorking) {
            sensorManager.unregisterListener(fallingEvent);
        }
        isWorking = false;
        sensorManager = null;
        fallingEvent = null;
        return true;
    }


    public boolean getStatusTracking(){
        return isWorking;
    }


    public void setUpdate(Update update) {
        this.update = update;
    }

    private void showAlert(Context context) {
        Log.d("TAGG","showAlert");
        // Clearing the start time means a new free fall is needed before another alert can fire.
        startTimeFall = -1;
        Utils.startAlert(context,true);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The wake lock is not kept, so it is acquired with a timeout that releases it.
        @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "asdasd");
        wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);

    }


    private class FallingEvent implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Readings are discarded while tracking is not wanted, even though the listener stays
            // registered.
            if (!isShouldTrack()) {
                Log.d("MD","FallingSensorManager - onSensorChanged - SKIP");
                return;
            }
            Log.d("MD"," FallingSensorManager - onSensorChanged - LISTEN");

            System.arraycopy(event.values, 0, accelArray, 0, 3);
            // Vector magnitude, about 9.8 at rest and near 0 in free fall.
            double vector = Math.sqrt(accelArray[0] * accelArray[0] + accelArray[1] * accelArray[1] + accelArray[2] * accelArray[2]);

            // A fall starts when magnitude drops below 0.8 while no fall is being timed; any old
            // end time is cleared for the new attempt.
            if (vector < 0.8 && startTimeFall == -1) {
                endTimeFall = -1;
                sendMessage("Vector  " + vector);
                startTimeFall = System.currentTimeMillis();
                sendMessage("start falling time  = " + startTimeFall);
            } else if (vector > sensitivity && startTimeFall != -1) {
                sendMessage("fall time  " + fallingMills);
                sendMessage("Math  " + vector);
                // check end time;
                if (endTimeFall == -1) {
                    endTimeFall = System.currentTimeMillis();
                    sendMessage(" end Fall Time= " + endTimeFall);
                    // Start at 1000 ms and impact at 1450 ms give 450 ms, which alerts when
                    // fallingMills is 406 but not when it is 500.
                    if (endTimeFall - startTimeFall >= fallingMills) {
                        sendMessage("Final falling time = " + (endTimeFall - startTimeFall));
                        showAlert(context);
                    }
                    // Returning skips the reset below for this reading; if no alert fired, the
                    // next reading above 10 clears both times.
                    return;
                }

            }else if(vector > sensitivity - (sensitivity/3)&&startTimeFall != -1){
                // With sensitivity 20, integer division gives 20 - 20/3 = 14, so readings above 14
                // and up to 20 are only logged.
                sendMessage(vector + " ");

            }
            // Cancels a timed fall on a moderate jolt: with sensitivity 20, a reading of 12 resets
            // both times, while rest at about 9.8 keeps the timer running.
            if (vector > 10 && startTimeFall != -1) {
                sendMessage("start falling time ");
                startTimeFall = -1;
                endTimeFall = -1;
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * Logs every message and forwards it only when a listener is set.
     */
    private void sendMessage(String message){
        Log.d("TAGG",message);
        if(update!=null) {
            update.update(message);
        }
    }

    public void updateSettings() {
        // The stored int code maps through getMode, so any code other than 2 gives NOT_WORK.
        workMode = WorkingMode.getMode(Storage.getInstance(context).isFallinEnable());
        // Fall time for a drop of the stored height, scaled by 900: a stored value of 1000 gives
        // sqrt(2/9.8)≈0.452 and 900×0.452≈406 ms.
        fallingMills = (int) (900 * Math.sqrt((Storage.getInstance(context).getFallingDelay()*2/1000.0)/(double) 9.8));
        sensitivity = Storage.getInstance(context).getSensitivity();
        sendMessage("sendMessage fallingMills = " + fallingMills + " / sensitivity = " + sensitivity);

        // Re-applies tracking to match the new mode; each call in ALL_TIME registers the listener
        // again.
        if (workMode==WorkingMode.ALL_TIME) {
            startTracking();
        } else {
            stopTracking();
        }
    }

    /**
     * The int codes are the values kept in storage; getMode and getID convert both ways, and an
     * unknown code falls back to NOT_WORK.
     */
    public enum WorkingMode {NOT_WORK(0), ALL_TIME(2);
        private int mode;
        WorkingMode(int mode) {
            this.mode = mode;

        }

        public static WorkingMode getMode(int id) {

            switch (id) {
                case 0:
                    return NOT_WORK;
                case 2:
                    return ALL_TIME;
                default:
                    return NOT_WORK;
            }
        }

        public static int getID(WorkingMode mode) {

            switch (mode) {
                case NOT_WORK:
                    return 0;

                case ALL_TIME:
                    return 2;
                default:
                    return 0;
            }
        }
    }

    /**
     * Receives each progress message, such as the on-screen log in TestFallsActivity.
     */
    public interface Update {
        void update(String message);
    }

}
