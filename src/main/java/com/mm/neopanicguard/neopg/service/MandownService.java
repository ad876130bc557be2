/*
 * Runs a no-movement watchdog. Accelerometer readings go to a MandownSensorEvent listener,
 * movement broadcasts reach mandownShakeReceiver, and a one-second countdown built from the
 * Mandown settings raises the alarm when it reaches zero. An impact broadcast raises the alarm at
 * once, and any other movement broadcast refills the countdown. startAlarm sends one broadcast and
 * stops the service; onDestroy then unregisters the receiver and the sensor listener and stops the
 * countdown.
 */
package com.mm.neopanicguard.neopg.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.DeterrentAlertActivity_;
import com.mm.neopanicguard.neopg.activity.PersonalStealthAlertActivity_;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.Mandown;
import com.mm.neopanicguard.neopg.receiver.MandownSensorEvent;

import java.util.Timer;
import java.util.TimerTask;

public class MandownService extends BaseForegroundService {

    private static final String TAG = MandownService.class.getSimpleName();

    private static final String MAN_DOWN_PARAM = "MANDOWN_PARAM";

    private static final String HOUR_PARAM = "HOUR_PARAM";
    private static final String MINUTE_PARAM = "MINUTE_PARAM";
    /**
     * A later notify with the same id replaces the notification already shown.
     */
    static int NOTIFICATION_ID = 33;

    private SensorManager sensorManager;
    private MandownSensorEvent mandownSensorListener;

    public static final String MEETING_TIMER_INTENT = "com.mm.neopanicguard.neopg.MEETING_TIMER_INTENT";

    private Mandown mandown;
    private MandownTimerTask mandownTimerTask;

    /**
     * Guards registerReceiver so repeated start commands register once, and lets onDestroy
     * unregister only what was registered.
     */
    boolean isMandownShakeEventRegistred = false;
    /**
     * Set by the first startAlarm call so that later impacts or expiries send no further
     * broadcast.
     */
    boolean alarmAlreadyStarted = false;

    /**
     * The sensor manager and the listener are created lazily and reused across start commands; the
     * listener receives readings at UI rate.
     */
    private void startAccelerometerTracking() {
        if (sensorManager == null)
            sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        if (mandownSensorListener == null)
            mandownSensorListener = new MandownSensorEvent(getApplicationContext());
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(mandownSensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    private void initMandown() {
        if (!isMandownShakeEventRegistred) {
            registerReceiver(mandownShakeReceiver, new IntentFilter("com.mm.panicguard.MOVEMENT_EVENT"));
            isMandownShakeEventRegistred = true;
        }
        // Stops the previous countdown and its Timer before replacing it, so a second start
        // command does not leave two countdowns running.
        if (mandownTimerTask != null) {
            mandownTimerTask.stopTimer();
        }
        mandown = new Mandown(getApplicationContext());
            // The timeout is multiplied by 60 and truncated to whole one-second ticks, e.g. 1.5
            // becomes 90.
            mandownTimerTask = new MandownTimerTask((int) (mandown.nonActivityTimeout * 60), this);
            mandownTimerTask.startTimer();
    }

    private BroadcastReceiver mandownShakeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "impact" extra counts as false, that is, as ordinary movement.
            boolean isShake = intent.getBooleanExtra("impact",false);
            if (isShake) {

                startAlarm();
            } else {


                // Ordinary movement refills the countdown to the full timeout rather than stopping
                // it.
                mandownTimerTask.resetTimer(((int) (mandown.nonActivityTimeout * 60)));
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startAccelerometerTracking();
        initMandown();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isMandownShakeEventRegistred)
            unregisterReceiver(mandownShakeReceiver);
        if (sensorManager != null)
            sensorManager.unregisterListener(mandownSensorListener);

        if (mandownTimerTask != null && mandownTimerTask.isRunning()) {
            mandownTimerTask.stopTimer();
            mandownTimerTask = null;
        }
    }

    /**
     * The countdown owns its Timer, and scheduleAtFixedRate calls run once a second on that
     * Timer's thread, so seconds is only changed under the task's monitor.
     */
    private class MandownTimerTask extends TimerTask {

        private Timer mTimer;
        private volatile boolean mIsRunning;

        private Context mContext;
        private int seconds;

        private MandownTimerTask(int seconds, Context context) {
            this.seconds = seconds;
            this.mContext = context;
            mTimer = new Timer();
        }

        public void startTimer() {
            mTimer.scheduleAtFixedRate(this, 0, 1000);
            mIsRunning = true;
        }

        public void stopTimer() {
            mIsRunning = false;
            // Cancelling both the task and the Timer ends the Timer thread; a cancelled TimerTask
            // cannot be scheduled again, so a restart needs a new instance.
            this.cancel();
            mTimer.cancel();
        }

        /**
         * Only the remaining count changes; the task keeps ticking on its existing schedule.
         */
        public synchronized void resetTimer(int seconds) {
            this.seconds = seconds;
        }

        public boolean isRunning() {
            return mIsRunning;
        }

        @Override
        public synchronized void run() {

            // Skip the tick if disabled
            if (!mandown.nonmovementEnabled)
                return;

            // The first run comes with zero delay, so with 90 seconds and no movement the count
            // reaches 0, and the alarm fires, about 89 s after start.
            seconds--;

            Log.d("MD","MeetingTimerService: ==== mandown seconds tick:" + seconds);
            // cancel() stops future ticks while a meeting is running with mandown enabled in
            // storage, but this tick still goes on to the zero check.
            if (Session.isMeetingRunning && Storage.getInstance(mContext).getMandownEnabled())
                cancel();

                if (seconds == 0) {
                    stopTimer();
                    startAlarm();
                }
        }
    }

    /**
     * The broadcast carries mandown=true on MEETING_TIMER_INTENT, and stopSelf leads to onDestroy,
     * which does the cleanup.
     */
    protected void startAlarm() {
        if (!alarmAlreadyStarted) {
            alarmAlreadyStarted = true;

            Intent intent = new Intent(MEETING_TIMER_INTENT);
            intent.putExtra("mandown", true);

            sendBroadcast(intent);

            stopSelf();
        }
    }

    /**
     * The "mode" extra targets MandownService_; this class's onStartCommand does not read it.
     */
    public static Intent newMandownService(Context context) {
        Intent intent = new Intent(context, MandownService_.class);
        intent.putExtra("mode", "start");
        return intent;
    }

    /**
     * Tapping the notification opens the deterrent alert screen when isDeterrent is true and the
     * personal stealth alert screen otherwise, with from_notification set either way.
     */
    private void triggerAlarmNotification(String title,
                                                 String message,
                                                 boolean isDeterrent) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_action_notification)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        Uri alarmSound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" +R.raw.pan1);
        mBuilder.setSound(alarmSound);
        long[] v = {300, 500, 300};
        mBuilder.setVibrate(v);
        Intent resultIntent = new Intent(getApplicationContext(), DeterrentAlertActivity_.class);
        if (!isDeterrent)
            resultIntent = new Intent(getApplicationContext(), PersonalStealthAlertActivity_.class);
        resultIntent.putExtra("from_notification", true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(resultIntent);
        mBuilder.setAutoCancel(true);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching pending intent has its
        // extras replaced instead of a second one being created.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

}
