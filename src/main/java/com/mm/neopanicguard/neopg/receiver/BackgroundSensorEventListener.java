package com.mm.neopanicguard.neopg.receiver;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import com.mm.neopanicguard.neopg.cache.Session;

/**
 * Turns accelerometer samples into shake broadcasts. A shake is a series of large per-axis jumps
 * that are close together in time.
 */
public class BackgroundSensorEventListener implements SensorEventListener {

    public static final String TAG = "BackgroundEventListener";

    /* common condition */
    // in ms, time to finish a shake
    private static final int MAX_TOTAL_DURATION_OF_SHAKE = 300;
    // shake must have MIN_DIRECTION_CHANGE direction change
    private static final int MIN_DIRECTION_CHANGE = 2;
    // direction change must be in MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE
    private static final int MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE = 200;

    private int minShakeForce = 10;
    private int minMovementForce = 10;

    /**
     * Shake/movement sensor event broadcast actions
     */
    public static final String ACTION_SHAKE_EVENT = "com.mm.panicguard.SHAKE_EVENT";
    public static final String ACTION_MOVEMENT_EVENT = "com.mm.panicguard.MOVEMENT_EVENT";

    private long mFirstDirectionChangeTime = 0;
    private long mLastDirectionChangeTime;
    private int mDirectionChangeCount = 0;

    private float lastX = 0;
    private float lastY = 0;
    private float lastZ = 0;

    private Context context;
    private long lastShake = System.currentTimeMillis();

    private boolean isPause = false;


    public BackgroundSensorEventListener(Context c) {
        context = c;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (isPause) {
            return;
        }

        long curTime = System.currentTimeMillis();

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float deltaX = Math.abs(x - lastX);
        float deltaY = Math.abs(y - lastY);
        float deltaZ = Math.abs(z - lastZ);

        // A jump on any single axis counts as a direction change. After a reset the last values
        // are zero, so the first sample is compared against zero rather than against a real
        // reading.
        if ( (deltaX > getShakeForce()) || (deltaY > getShakeForce()) || (deltaZ > getShakeForce())) {
            // First step is to check if this is the first direction change, or
            // if it has been too long since the last direction change in that case we
            // need to say that this could be the first shake in a series.
            if (mFirstDirectionChangeTime == 0) {
                // Setting the last-change time to now makes the gap check below pass for this
                // first change, so the count starts at 1.
                mFirstDirectionChangeTime = curTime;
                mLastDirectionChangeTime = curTime;
            }

            // we have a direction change, check if it's close enough to the last one
            if (curTime - mLastDirectionChangeTime < MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE) {
                mLastDirectionChangeTime = curTime;
                ++mDirectionChangeCount;
                lastX = x;
                lastY = y;
                lastZ = z;

                // One last step is to check direction change count and
                // the spacing from the first direction change to assume that it is a series of shakes.
                if ((mDirectionChangeCount >= MIN_DIRECTION_CHANGE) && (curTime - mFirstDirectionChangeTime < MAX_TOTAL_DURATION_OF_SHAKE)) {
                    Intent intent = new Intent(ACTION_SHAKE_EVENT);
                    context.sendBroadcast(intent);
                    resetShakeParameters();
                    lastShake = System.currentTimeMillis();
                }

            } else {
                // The gap was too long, so the series is dropped. This sample is not counted
                // toward a new series.
                resetShakeParameters();
            }
        }
    }

    /**
     * Clears the series state and the reference readings, so the next large jump starts a new
     * series.
     */
    public void resetShakeParameters() {
        mFirstDirectionChangeTime = 0;
        mDirectionChangeCount = 0;
        mLastDirectionChangeTime = 0;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * @param value true pauses tracking, false resumes it
     */
    public void pauseTracking(boolean value) {
        // Repeated calls with the same value do nothing, not even log.
        if (isPause == value) {
            return;
        }

        Log.d(TAG, "onSensorChanged::pauseTracking = " + value);
        if (value) {
            // Pausing drops any partial series, so resuming never completes a shake begun before
            // the pause.
            resetShakeParameters();
        }
        isPause = value;
    }

    public double getShakeForce() {
        // A shake strength of 50 gives a threshold of 50 / 10 + 11 = 16.
        return Session.PROFILE_SHAKE_STRENGTH / 10 + 11;
    }

}
