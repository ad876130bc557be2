package com.mm.neopanicguard.neopg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;

import com.solrenex.vsnconnect.service.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.util.HashSet;
import java.util.Set;

/**
 * The phone's part, for the start and the tests: what a user and the device give the app. Use with
 * {@code @Config(shadows = Phone.GpsStatusLocationManager.class)}.
 */
public final class Phone {
    private Phone() {
    }

    /** Grants what the manifest asks (as a user would), lets the media player play the app's sounds and
     *  binds the app's bound service as Android would. */
    public static void setUp(Application app) throws Exception {
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (asked != null) shadowOf(app).grantPermissions(asked);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Service ble = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                ble.onBind(new Intent(app, BluetoothLeService.class)));
        SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** The phone's GPS gets a fix at that place (the fused-location stand-in reads it from there). */
    public static void fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The user presses a volume key: Android tells the apps with its volume-changed broadcast. */
    public static void pressVolumeKey(Host host) throws Exception {
        host.current.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        host.settle(300);
    }

    /** The user shakes the phone for ms: the accelerometer swings hard along x every 50 ms. */
    public static void shake(Host host, long ms) throws Exception {
        SensorManager sensors = (SensorManager) host.current.getApplication().getSystemService(Application.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        float x = 20f;
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; x = -x) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{x, 0f, 9.8f}).setTimestamp(System.nanoTime()).build());
            host.settle(50);
        }
    }

    /** A phone at the app's target SDK (28) still serves GPS status listeners; Robolectric at SDK 35 refuses them. */
    @Implements(LocationManager.class)
    public static class GpsStatusLocationManager extends ShadowLocationManager {
        private final Set<GpsStatus.Listener> gpsListeners = new HashSet<>();

        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            return gpsListeners.add(listener);
        }

        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
            gpsListeners.remove(listener);
        }
    }
}
