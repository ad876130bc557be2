/*
 * Turns accelerometer readings into impact broadcasts. Each event is split into a low-pass gravity
 * estimate and a high-pass residual. The change in that residual since the previous event is
 * measured, and a MOVEMENT_EVENT intent with the boolean extra "impact" set to true is sent when
 * it exceeds impactForce, which comes from the stored sensitivity.
 */
package com.mm.neopanicguard.neopg.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

public class ImpactSensorEvent implements SensorEventListener {
    public static final String TAG = "BackgroundSensor";
    public static final String ACTION_MOVEMENT_EVENT = "com.mm.panicguard.MOVEMENT_EVENT";
    private static double minValueOfHeight = 2.0;
    private static double maxValueOfHeight = 15;
    private final double alpha = 0.8f;
    private double impactForce;
    private double[] gravity = {0, 0, 0};
    private double[] l_accel = {0, 0, 0};
    private double[] prev_l_accel = {0, 0, 0};
    private double[] delta = {0, 0, 0};
    private double minMovementForce = 10.0d;
    private Context context;
    /**
     * Set only here, so the five-second quiet period is counted from construction.
     */
    private long lastShake = System.currentTimeMillis();

    private boolean isPause = false;

    public ImpactSensorEvent(Context c) {
        context = c;
        updateSENSITIVITY();

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (isPause) {
            return;
        }

        // ignore events during the first 5 seconds
        if (System.currentTimeMillis() < (lastShake + 5000)) {
            return;
        }


        // With alpha 0.8, a first x reading of 10 moves gravity from 0 to 2 and leaves l_accel at
        // 8; only indices 0 and 1 are updated, so delta[2] stays 0 and the magnitude is the x/y
        // change.
        for (int i = 0; i < 2; i++) {// high pass filter
            gravity[i] = gravity[i] * alpha + (1 - alpha) * event.values[i];
            l_accel[i] = event.values[i] - gravity[i];

            delta[i] = Math.abs(prev_l_accel[i] - l_accel[i]);
        }

        double magnitude = Math.sqrt(delta[0] * delta[0] + delta[1] * delta[1] + delta[2] * delta[2]);

        //only check on 2 axis
        if (magnitude > impactForce) {
            Log.d("TAGG", "impact magnitude = " + magnitude + ", impactForce = " + impactForce);
            //mandown shake event
            Intent intent = new Intent(ACTION_MOVEMENT_EVENT);
            intent.putExtra("impact", true);
            context.sendBroadcast(intent);
        }

        for (int i = 0; i < 2; i++) {
            prev_l_accel[i] = l_accel[i];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void updateSENSITIVITY() {
        SharedPreferences pref = context.getSharedPreferences("pg_mandown_preferences", Context.MODE_PRIVATE);
        int sensitivity = pref.getInt("sensitivity", 1);
        // Sensitivity defaults to 1, giving impactForce (6-1)*20 = 100 and minMovementForce 20; a
        // sensitivity of 5 gives 20 and 4.
        impactForce = (6 - sensitivity) * 20;
        minMovementForce = impactForce / 5;
    }
}
