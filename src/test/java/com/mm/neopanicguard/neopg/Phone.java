package com.mm.neopanicguard.neopg;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.Camera;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.solrenex.vsnconnect.Constants;
import com.solrenex.vsnconnect.service.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * The phone's part, for the start and the tests: what a user and the device give the app. Use with
 * {@code @Config(shadows = Phone.GpsStatusLocationManager.class)}.
 */
public final class Phone {
    private Phone() {
    }

    private static Service ble;

    /** The instance Android bound for that service class, which also takes the app's startService calls; else null. */
    public static Service bound(Class<?> cls) {
        return ble != null && ble.getClass() == cls ? ble : null;
    }

    /** Grants what the manifest asks (as a user would), lets the media player play the app's sounds and
     *  creates the content providers and binds the app's bound service as Android would. */
    public static void setUp(Application app) throws Exception {
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (asked != null) shadowOf(app).grantPermissions(asked);
        // Android creates the manifest's content providers at the app's start; Robolectric leaves that to the host.
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo p : providers == null ? new ProviderInfo[0] : providers) {
            Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
        }
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // An hour a sound: the shadow's restart of a looping sound (SoftAlertService's) can spin the main looper.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // Animations off, as the phone's developer setting: Robolectric ends a started animation by moving the clock
        // (a press-and-hold alert came before its countdown).
        android.animation.ValueAnimator.setDurationScale(0f);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ble = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                ble.onBind(new Intent(app, BluetoothLeService.class)));
        shadowOf((SensorManager) app.getSystemService(Application.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** The phone's movement: one accelerometer reading (m/s², 9.8 at rest on z) to every listener. */
    public static void move(float x, float y, float z) {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Application.SENSOR_SERVICE);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, y, z}).build());
    }

    /** The phone's cameras, a back one and a front one, for Robolectric's camera and recorder shadows. */
    public static void cameras() {
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** The gallery or the camera answers the app's last request for a picture with a small solid image: written
     *  where the camera was asked to put it, else handed back as a file:// Uri. */
    public static void pickImage(Host host) throws Exception {
        Uri asked = host.outside.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = asked != null ? new File(asked.getPath()) : new File(Environment.getExternalStorageDirectory(), "DCIM/picked.png");
        file.getParentFile().mkdirs();
        Bitmap image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(host.current).receiveResult(host.outside, Activity.RESULT_OK, asked != null ? null : new Intent().setData(Uri.fromFile(file)));
        host.settle(300);
    }

    /** The phone's GPS gets a fix at that place (the fused-location stand-in reads it from there). */
    public static void fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The phone's media scanner: Android hands a file:// picture address (the camera's output) to it before
     *  starting the camera; it answers with the file's own address. */
    public static class MediaScanner extends ContentProvider {
        @Override public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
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
            org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(40);
        }
    }

    /** Robolectric's legacy image decoder lacks SDK 35's file-descriptor entry (an ImageView showing a file:// Uri):
     *  it reads the file as a stream. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(java.io.FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) throws java.io.IOException {
            return ShadowImageDecoder.nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
        }
    }

    /** The phone's recorder writes its output file from prepare() on, as Android's does. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            super.prepare();
            if (getOutputPath() == null) return;
            try (OutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Android reports a disconnection once, later; Robolectric reports it at once, so an app that disconnects
     *  again in that report would be re-entered without end. */
    @Implements(BluetoothGatt.class)
    public static class OnceDisconnectedGatt extends ShadowBluetoothGatt {
        private boolean disconnecting;

        @Implementation
        @Override
        protected void disconnect() {
            if (disconnecting) return;
            disconnecting = true;
            super.disconnect();
            disconnecting = false;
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

    /** The phone's geocoder, a network service on Android: a lookup gives the address a run or test set for the
     *  phone's area (none while unset), and fails, as without a data connection, while offline. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        public static String address;
        public static boolean offline;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) throws java.io.IOException {
            if (offline) throw new java.io.IOException("no data connection");
            List<Address> found = new ArrayList<>();
            if (address == null) return found;
            Address a = new Address(Locale.getDefault());
            a.setAddressLine(0, address);
            a.setLatitude(lat);
            a.setLongitude(lng);
            found.add(a);
            return found;
        }
    }

    /** A Garmin inReach comes in range: a running discovery finds it (ACTION_FOUND), and it accepts bonding. */
    public static BluetoothDevice inReach(String mac) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName("inReach SE+");
        shadowOf(device).setCreatedBond(true);
        if (BluetoothAdapter.getDefaultAdapter().isDiscovering())
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        return device;
    }

    /**
     * The Bluetooth panic button, played through Robolectric's Bluetooth shadows: it answers LE scans, accepts a GATT
     * connection and offers the services of {@link Constants} (its own service, device information, immediate alert).
     * Reads, writes and notifications land on its characteristics, so their values show what the app wrote.
     */
    public static final class PanicButton {
        public final BluetoothDevice device;
        public final BluetoothGattService service = service(Constants.SERVICE_VSN_SIMPLE_SERVICE, Constants.CHAR_APP_VERIFICATION,
                Constants.CHAR_DETECTION_CONFIG, Constants.CHAR_DETECTION_NOTIFY, Constants.STEALTH_MODE_CONFIG, Constants.URGENT_ALERT_CONFIG);
        public final BluetoothGattService info = service(Constants.DEVICE_INFORMATION_SERVICE, Constants.DEVICE_MODEL_STRING, Constants.DEVICE_SERIAL_STRING);
        public final BluetoothGattService alert = service(Constants.IMMEDIATE_ALERT_SERVICE, Constants.IMMEDIATE_ALERT_ALERT_LEVEL);
        public BluetoothGatt gatt;

        public PanicButton(String mac, String model, String serial) {
            // Implicit at the app's target SDK (28); Robolectric at SDK 35 asks for them.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            shadowOf(device).setName("Panic button");
            info.getCharacteristic(Constants.DEVICE_MODEL_STRING).setValue(model);
            info.getCharacteristic(Constants.DEVICE_SERIAL_STRING).setValue(serial);
            BluetoothGattCharacteristic presses = service.getCharacteristic(Constants.CHAR_DETECTION_NOTIFY);
            presses.addDescriptor(new BluetoothGattDescriptor(Constants.CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            // Each connection the app opens is accepted a moment later, as a button in range does.
            shadowOf(device).setGattConnectionInterceptor(g -> {
                gatt = g;
                ShadowBluetoothGatt s = shadowOf(g);
                s.addDiscoverableService(service);
                s.addDiscoverableService(info);
                s.addDiscoverableService(alert);
                s.allowCharacteristicNotification(presses);
                new Handler(Looper.getMainLooper()).post(() -> {
                    BluetoothManager m = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
                    shadowOf(m).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
                    s.notifyConnection(device.getAddress());
                });
            });
        }

        /** The button shows up in every LE scan that is running. */
        public void advertise() {
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                scan.onLeScan(device, -40, new byte[0]);
            }
        }

        /** The button goes down (true) or up (false), notified to a subscribed app. */
        public void press(boolean down) {
            BluetoothGattCharacteristic presses = service.getCharacteristic(Constants.CHAR_DETECTION_NOTIFY);
            presses.setValue(new byte[]{(byte) (down ? 1 : 0)});
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, presses);
        }

        /** The button goes out of range: the phone drops it from its connected devices (it is the only one). */
        public void leave() {
            ShadowBluetoothManager.reset();
            // The lost link reports once; the app's own disconnect() and close() on it report nothing more.
            BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
            shadowOf(gatt).setGattCallback(null);
            shadowOf(gatt).notifyDisconnection(device.getAddress());
            app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        }

        private static BluetoothGattService service(UUID uuid, UUID... characteristics) {
            BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (UUID c : characteristics) {
                s.addCharacteristic(new BluetoothGattCharacteristic(c, BluetoothGattCharacteristic.PROPERTY_READ
                        | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
            }
            return s;
        }
    }
}
