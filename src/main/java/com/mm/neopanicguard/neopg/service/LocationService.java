/*
 * Keeps the device under continuous location tracking through the fused location provider and
 * feeds each fix to the app and the server. Start commands take a wake lock, build and connect a
 * GoogleApiClient, and may swap the shared LocationRequest for a different tracking level;
 * onConnected then registers this service as the listener. Each fix is broadcast and stored in
 * Session, compared against a journey destination, and at most every five seconds sent to the
 * server and tested against danger-zone polygons, which are fetched in the background when absent.
 * A Timer posts device state every twenty seconds, and onDestroy stops the timer, GPS
 * subscription, client and wake lock.
 */
package com.mm.neopanicguard.neopg.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.mm.neopanicguard.neopg.Application;
import com.mm.neopanicguard.neopg.DeviceStateManager;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.ActionActivity;
import com.mm.neopanicguard.neopg.activity.ActionActivity_;
import com.mm.neopanicguard.neopg.api.GetAddressFromGoogle;
import com.mm.neopanicguard.neopg.api.ServerApiAction;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.DangerZoneObject;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.util.L;
import com.mm.neopanicguard.neopg.util.RootUrlUtils;
import com.mm.neopanicguard.neopg.util.Utils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

@EService
public class LocationService extends BaseForegroundService
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    public static final String USE_SERVICE = "use_service";

    /**
     * Broadcast action sent on every fix with "lat" and "lng" double extras.
     */
    public static final String INTENT_GET_INFO_FROM_SERVICE = "com.mm.neopanicguard.neopg.service.LOCATION_UPDATE";

    public static final String ARRIVED_INTENT = "com.mm.neopanicguard.neopg.service.ARRIVED_INTENT";

    private static final int GPS_NOTIFICATION_ID = 12;

    /**
     * Boolean extras read by onStartCommand: the journey alarm forces HIGH tracking, while the
     * update request reloads the level saved in Storage.
     */
    public static final String UPDATE_LOCATION_REQUEST = "UPDATE_LOCATION_REQUEST";
    public static final String UPDATE_LOCATION_JOURNEY_ALARM = "UPDATE_LOCATION_JOURNEY_ALARM";

    /**
     * Interval for the initial REQUEST only; onCreate replaces it through checkLocationRequest.
     */
    private static final int INT_INTERVAL_MILLIS = 10000;

    private PowerManager.WakeLock wakeLockService;

    /**
     * Shared by the danger-zone and arrival notifications, so a new one replaces whichever was
     * shown.
     */
    public static final int NOTIFICATION_ID = 546096;
    /**
     * Supplies the map posted by sendDeviceState.
     */
    DeviceStateManager manager=new DeviceStateManager();

    @Bean CheckGPSUtils mGpsUtils;

    @Bean ServerApiAction apiAction;

    @Bean GetAddressFromGoogle getAddressFromGoogle;

    /**
     * Runs after injection, so myErrorHandler is already set when it is attached to both REST
     * clients.
     */
    @AfterInject
    void setExceptionHandler(){
        apiAction.setRestErrorHandler(myErrorHandler);
        getAddressFromGoogle.setRestErrorHandler(myErrorHandler);
    }
    @Bean ServerApiErrorHandler myErrorHandler;

    /**
     * The id is the value saved in Storage, and the string resource is the label shown to the
     * user.
     */
    public enum TrackingLevel{
        LOW(0,R.string.tracking_level_low),
        NORMAL(1,R.string.tracking_level_normal),
        HIGH(2,R.string.tracking_level_hight);

        private int stringResourse;
        private int idTrackingLevel;

        TrackingLevel(int idTrackingLevel, int stringResourse){
            this.idTrackingLevel = idTrackingLevel;
            this.stringResourse = stringResourse;
        }

        public int getStringResourse() {
            return stringResourse;
        }

        public int getIdTrackingLevel() {
            return idTrackingLevel;
        }

        /**
         * Matches the localized label case-insensitively, for example the text of
         * tracking_level_high gives 2; unknown text falls back to NORMAL's id 1.
         */
        public static int getIdFromString(Context context, String value){
            for(TrackingLevel item : TrackingLevel.values()){
                if(context.getString(item.stringResourse).equalsIgnoreCase(value)){
                    return item.idTrackingLevel;
                }
            }
            return NORMAL.getIdTrackingLevel();
        }
        /**
         * 0 gives LOW and 2 gives HIGH; any other id, including out-of-range values, gives NORMAL.
         */
        public static TrackingLevel getTrakingLevelById(int id) {
            if (id == LOW.idTrackingLevel) {
                return LOW;
            } else if (id == HIGH.idTrackingLevel) {
                return HIGH;
            } else {
                return NORMAL;
            }
        }
    }

    private static final String TAG = LocationService.class.getSimpleName();

    /**
     * Static and reassigned by checkLocationRequest, so every instance and every later
     * subscription uses the most recently chosen request.
     */
    protected static LocationRequest REQUEST = LocationRequest.create()
            .setInterval(INT_INTERVAL_MILLIS)
            .setFastestInterval(160)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    protected GoogleApiClient mGoogleApiClient;
    protected TrackingLevel mCurrentTrackingLevel;

    /**
     * Called on the device-state Timer's thread, not the main thread.
     */
    public void sendDeviceState(){
        apiAction.deviceState(manager.getDeviceStateMap());
    }

    Timer mSendDeviceStateTimer;
    class DeviceStateTimerTask extends TimerTask {
        @Override
        public void run() {
            sendDeviceState();
        }
    }

    /**
     * super.onCreate must come first to enter the foreground. The request is then set from the
     * stored level before any client subscribes, and device state is first posted after 10 s, then
     * every 20 s.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mCurrentTrackingLevel = TrackingLevel.getTrakingLevelById(Storage.getInstance(this).getTrakingLevel());
        checkLocationRequest(mCurrentTrackingLevel);
        RootUrlUtils utils = new RootUrlUtils(this);
        apiAction.setRootUrl(utils.getRootUrl());
        mGpsUtils.subscribe(this);
        mSendDeviceStateTimer = new Timer();
        mSendDeviceStateTimer.schedule(new DeviceStateTimerTask(), 10000, 20000);
    }



    /**
     * When the app's task is swiped away, the persistent notification is removed and the app is
     * restarted.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        CheckGPSUtils_.getInstance_(this).removePersistantNotification();
        Utils.restartApp(this);
    }

    /**
     * Millisecond timestamps that throttle server sends and zone checks; both start at 0, so the
     * first fix always passes.
     */
    private long mLastTimeDzCheck = 0;
    private long mLastTimeLocationSent = 0;
    /**
     * Once true, the arrival alert is suppressed; it is also set from the "journeyStop" extra.
     */
    private boolean mIsNotifySend = false;

    public LocationService() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGpsUtils.unsubscribe();
        mSendDeviceStateTimer.cancel();
        Application app = (Application)getApplicationContext();
        // Also stops the InReach service held by the Application, so both end together.
        app.stopInReachService();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels all of this app's notifications, including danger-zone and arrival ones.
        notificationManager.cancelAll();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        if (wakeLockService != null) {
            wakeLockService.release();
            wakeLockService = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Without a PowerManager the command is abandoned before any tracking starts.
        if(mgr==null){
            return START_NOT_STICKY;
        }
        // One wake lock is taken at the first start command and kept through later ones, so
        // onDestroy releases the only one held.
        if (wakeLockService == null) {
            wakeLockService = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BeaconWakeLock");
            wakeLockService.acquire();
        }

        Bundle extras = null;
        if(intent!=null){
            extras=intent.getExtras();
        }
        // A start with extras but no "journeyStop" key resets the flag to false, re-arming the
        // arrival alert for the next journey.
        if(extras!=null){
            mIsNotifySend = extras.getBoolean("journeyStop", false);
        }


        // Builds and connects the client only on the first command; later commands reuse it.
        setUpGoogleApiClientIfNeeded();
        if(intent!=null){
            // Removing and re-requesting updates applies the new static REQUEST to an already
            // connected client. An unconnected client picks it up in onConnected instead.
            if(intent.getBooleanExtra(UPDATE_LOCATION_JOURNEY_ALARM,false)){
                mCurrentTrackingLevel = TrackingLevel.HIGH;
                checkLocationRequest(mCurrentTrackingLevel);
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);
                }

                if (mGoogleApiClient != null) {
                    mGoogleApiClient.connect();
                } else {
                    L.e("Location client == null");
                }
                // Re-posts the same foreground notification id used in BaseForegroundService.
                startForeground(18,CheckGPSUtils.addPersistantNotification(false,this));
                return START_NOT_STICKY;
            } else   if(intent.getBooleanExtra(UPDATE_LOCATION_REQUEST,false)){
                mCurrentTrackingLevel = TrackingLevel.getTrakingLevelById(Storage.getInstance(this).getTrakingLevel());
                checkLocationRequest(mCurrentTrackingLevel);
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);
                }

                if (mGoogleApiClient != null) {
                    mGoogleApiClient.connect();
                } else {
                    L.e("Location client == null");
                }
                return START_NOT_STICKY;
            }
        }
        // Reached for plain starts; the client exists here because setUpGoogleApiClientIfNeeded
        // ran above.
        mGoogleApiClient.connect();
        return START_NOT_STICKY;

    }

    /**
     * The interval in seconds comes from the session settings for the chosen level, or 1 second
     * when nobody is logged in. For example, HIGH with tracking_level_high = 5 yields a 5000 ms
     * high-accuracy request.
     */
    private void checkLocationRequest(TrackingLevel mCurrentTrackingLevel){
        switch (mCurrentTrackingLevel){
            case LOW:
                REQUEST = getRequest(Session.getInstance().getLoginResponse() != null ?
                        Session.getInstance().getSettingsData().tracking_level_low : 1,
                        LocationRequest.PRIORITY_LOW_POWER);
                break;
            case HIGH:
                REQUEST = getRequest(Session.getInstance().getLoginResponse() != null ?
                        Session.getInstance().getSettingsData().tracking_level_high : 1,
                        LocationRequest.PRIORITY_HIGH_ACCURACY);
                break;
            case NORMAL:
            default:
                REQUEST =   getRequest(Session.getInstance().getLoginResponse() != null ?
                Session.getInstance().getSettingsData().tracking_level_medium : 1,
                        LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                break;
        }
    }

    /**
     * Converts seconds to milliseconds and uses the value for both the normal and fastest
     * interval, so 3 gives updates no more often than every 3000 ms.
     */
    private LocationRequest getRequest(int trackingLevel, int preferredStrategy){
        int trackingLevelMilis = trackingLevel * 1000;
        return LocationRequest.create()
                .setInterval(trackingLevelMilis)
                .setFastestInterval(trackingLevelMilis)
                .setPriority(preferredStrategy);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a fresh binder, but every binder hands back this same service
        // instance.
        LocationServiceBinder mBinder = new LocationServiceBinder();
        return mBinder;
    }

    public class LocationServiceBinder extends Binder {
        public LocationService getService() {
            // Return this instance so clients can call public methods
            return LocationService.this;
        }
    }

    /**
     * Runs after each successful connect and subscribes with whatever REQUEST currently holds.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (mGoogleApiClient == null) {
            L.e("GoogleApiClient == null");
            return;
        }
        if (!mGoogleApiClient.isConnected()) {
            L.e("GoogleApiClient not connected");
            return;
        }
        L.d("Request location updates");
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST,
                this); // LocationListener
    }

    @Override
    public void onConnectionSuspended(int i) {
        L.d("Connection suspended " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        L.e("Connection failed " + connectionResult.toString());
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            L.e("Location == null");
            return;
        }
        L.d( location.toString());
        // During a journey, every fix broadcasts its straight-line distance in metres to the
        // destination stored in Session.
        if (Session.isJourneyStart) {
            LatLng ll = Session.destinationPoint.latLng;
            Location destination = new Location("");
            destination.setLongitude(ll.longitude);
            destination.setLatitude(ll.latitude);

            Intent i = new Intent("com.mm.neopanicguard.neopg.JOURNEY_INTENT");
            i.putExtra("distance", location.distanceTo(destination));
            sendBroadcast(i);
            // Arrival fires once per journey, within 50 m: notification, beep, then the action
            // screen.
            if (location.distanceTo(destination) < 50 && !mIsNotifySend) {
                mIsNotifySend = true;
                triggerNotification();
                Utils.playBeep(getApplicationContext());
                L.d("onLocationChanged");
                startActivity();
            }
        }

        // The current location and broadcast are updated on every fix, unthrottled.
        Session.myCurrentLocation.setLatLng(new LatLng(location.getLatitude(), location.getLongitude()));

        sendBroadcast(new Intent(INTENT_GET_INFO_FROM_SERVICE)
                .putExtra("lat", location.getLatitude())
                .putExtra("lng", location.getLongitude()));

        // Fixes at 0, 3000 and 6000 ms after a send trigger a server send only at 0 and 6000,
        // because 3000 is under the 5000 ms gap.
        long now = Calendar.getInstance().getTimeInMillis();
        if (now - mLastTimeLocationSent >= 5000) {
            mLastTimeLocationSent = now;

            // A logged-out session or a recorded crash stops tracking, but this is only checked on
            // fixes that pass the throttle.
            if (Session.getInstance().getLoginResponse() != null && !this.onCrash()) {
                sendLocationToServer(location);
                if (Session.isJourneyStart) {
                    Session.myRoute.add(new LatLng(location.getLatitude(), location.getLongitude()));
                }
                // Updated together with mLastTimeLocationSent inside the same gate, so zone checks
                // run at the same five-second cadence.
                if (now - mLastTimeDzCheck >= 5000) {
                    mLastTimeDzCheck = now;
                    checkZones(location);
                }
            } else {
                stopSelf();
            }
        }
    }

    /**
     * Maps the current level to Session's update-time constants, with NORMAL as the default.
     */
    protected int getTrackingTime(){
        switch (mCurrentTrackingLevel){
            case LOW:
                return Session.TRACKING_UPDATE_TIME_LOW;
            case HIGH:
                return Session.TRACKING_UPDATE_TIME_HIGH;
            case NORMAL:
            default:
                return Session.TRACKING_UPDATE_TIME_MEDIUM;
        }
    }

    /**
     * Reads the "crash_occured" flag from the private "crash_pref" preferences; false when the
     * flag was never written.
     */
    boolean onCrash(){
        return getSharedPreferences("crash_pref", Context.MODE_PRIVATE).getBoolean("crash_occured", false);
    }

    /**
     * Holds "group - zone" for the zone the device is in, or null when outside all zones.
     */
    private String mCurrentDangerZoneName = null;
    /**
     * Remembers the last checked fix so the background zone fetch can recheck it.
     */
    private Location mLocation;

    /**
     * The first polygon containing the fix wins. An "in" notification is posted only when its
     * label differs from the stored one, and one "out" notification follows when the fix leaves
     * all zones.
     */
    private void checkZones(Location location)
    {
        if (Session.dangerZonesResponseJson == null){
            L.e("Danger zones response xml == null");
            return;
        }

        if (location == null){
            L.e("Location == null");
            return;
        }
        mLocation = location;
        if (Session.dangerZonesResponseJson.danger_zones == null){
            L.e("Danger zones array == null");
            // Fetches zones on a background thread, then rechecks the saved location there.
            sendDangerZoneRequest();
            return;
        }

        try {
            for (DangerZoneObject dz : Session.dangerZonesResponseJson.danger_zones)
            {
                if (Utils.isPointInPolygon(new LatLng(location.getLatitude(), location.getLongitude()), dz.formatedCoords)) {
                    // Moving straight from "A - X" to "A - Y" posts one "in" notice for Y with no
                    // "out" for X. A zone with a null name matches silently and keeps the previous
                    // label.
                    if (dz.name != null && !(dz.group.name + " - " + dz.name).equals(mCurrentDangerZoneName))
                    {
                        mCurrentDangerZoneName = dz.group.name + " - " + dz.name;
                        triggerNotificationDZ(getString(R.string.danger_zone_in), mCurrentDangerZoneName);
                    }

                    return;
                }
            }

            if (mCurrentDangerZoneName != null) {
                triggerNotificationDZ(getString(R.string.danger_zone_out),mCurrentDangerZoneName);
                mCurrentDangerZoneName = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage(), e);
        }
    }

    @Background
    void sendDangerZoneRequest() {
        L.d("Receive danger zones");
        Session.dangerZonesResponseJson = apiAction.getDangerZones();
        // With no answer or no zone array there is nothing to check.
        if (Session.dangerZonesResponseJson == null || Session.dangerZonesResponseJson.danger_zones == null) return;
        // Fills each zone's formatedCoords, which isPointInPolygon needs, before the recheck.
        Session.dangerZonesResponseJson.parseCoords();
        checkZones(mLocation);
    }

    private void triggerNotificationDZ(String goingText){
        triggerNotificationDZ(goingText, "");
    }

    /**
     * The localized text may contain a {zonename} placeholder, which is replaced by the zone
     * label. Tapping the notification opens ActionActivity with message "safe".
     */
    private void triggerNotificationDZ(String goingText, String zoneName)
    {
        goingText = goingText.replace("{zonename}", zoneName);

        NotificationCompat.Builder b = new NotificationCompat.Builder(this,"com.panicguard.channel")
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_action_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(zoneName)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(goingText));

        b.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.panic_notification));
        // No delay, 300 ms on, 500 ms off, 300 ms on.
        b.setVibrate(new long[]{300, 500, 300});

        Intent intent = ActionActivity.newIntent(getApplicationContext(), false, false, false);
        intent.putExtra("message", "safe");
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        stackBuilder.addNextIntent(intent);

        // Request code 0 with FLAG_UPDATE_CURRENT is shared with triggerNotification, so the
        // newest intent's extras replace the earlier ones.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        b.setContentIntent(resultPendingIntent);

        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.notify(NOTIFICATION_ID, b.build());
    }

    private void removeNotificationDZ()
    {
        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.cancel(NOTIFICATION_ID);
    }

    /**
     * Runs on a background thread, so the network call never blocks location callbacks.
     */
    @Background
    void sendLocationToServer(Location location) {

       Utils.sendLocation(apiAction,location);
    }

    /**
     * Arrival notice for the journey destination, posted under the same id as zone alerts.
     */
    private void triggerNotification(){
        NotificationCompat.Builder b = new NotificationCompat.Builder(this,"com.panicguard.channel");
        b.setSmallIcon(R.drawable.ic_action_notification)
         .setAutoCancel(true)
         .setContentTitle(getString(R.string.reach_point))
         .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.reach_point)));

        b.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.panic_notification));
        b.setVibrate(new long[]{300, 500, 300});

        Intent intent = ActionActivity.newIntent(getApplicationContext(), false, false, false);
        intent.putExtra("message", "safe");
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        stackBuilder.addNextIntent(intent);

        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        b.setContentIntent(resultPendingIntent);

        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.notify(NOTIFICATION_ID, b.build());
    }
    /**
     * Connects immediately when created; onConnected then subscribes to updates.
     */
    protected void setUpGoogleApiClientIfNeeded() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            mGoogleApiClient.connect();
        }
    }
    private void startActivity() {
        Intent intent = new Intent();
        intent.setClass(this, ActionActivity_.class);
        // A Service has no task of its own, so NEW_TASK is required; SINGLE_TOP reuses the
        // activity if it is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("LocationServiceMessage","arrived");
        startActivity(intent);
    }

}
