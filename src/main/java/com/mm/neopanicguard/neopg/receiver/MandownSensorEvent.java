/*
 * Sends a plain MOVEMENT_EVENT broadcast, without the "impact" extra, whenever the accelerometer
 * residual changes by more than minMovementForce between events. It uses the same gravity filter
 * and the same sensitivity preference as ImpactSensorEvent, but its threshold is one fifth of
 * impactForce, so smaller movements trigger it.
 */
package com.mm.neopanicguard.neopg.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

public class MandownSensorEvent implements SensorEventListener {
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
     * Never updated in this class, so events are dropped only during the first five seconds after
     * construction.
     */
    private long lastShake = System.currentTimeMillis();

    private boolean isPause = false;

    public MandownSensorEvent(Context c) {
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


        // gravity tracks each axis with weight 0.8 on the old value, and l_accel is the reading
        // minus that estimate; only indices 0 and 1 are computed, leaving delta[2] at 0.
        for (int i = 0; i < 2; i++) {// high pass filter
            gravity[i] = gravity[i] * alpha + (1 - alpha) * event.values[i];
            l_accel[i] = event.values[i] - gravity[i];

            delta[i] = Math.abs(prev_l_accel[i] - l_accel[i]);
        }

        double magnitude = Math.sqrt(delta[0] * delta[0] + delta[1] * delta[1] + delta[2] * delta[2]);

        //only check on 2 axis
        if (magnitude > minMovementForce) {
            Log.d("TAGG", "movement magnitude = " + magnitude + ", minMovementForce = " + minMovementForce);
            //mandown shake event
            Intent intent = new Intent(ACTION_MOVEMENT_EVENT);
            context.sendBroadcast(intent);
        }

        // Saving the residual makes the next event's delta a change between consecutive readings
        // rather than an absolute level.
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
        impactForce = (6 - sensitivity) * 20;
        minMovementForce = impactForce / 5;
    }
}
