/*
 * Counts down a meeting length given in hours and minutes, broadcasts the remaining time each
 * second, and raises an alarm notification and broadcast at zero. A "start" command sets the
 * Session meeting flags and starts MeetingTimerTask. When the mandown flag is set, it also starts
 * a no-movement countdown fed by movement broadcasts. "update" adds minutes to the meeting and
 * "updateMandown" reloads the Mandown settings. Either countdown reaching zero, or an impact,
 * calls startAlarm once, which stops the service; onDestroy then clears the running flag and stops
 * both timers.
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
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.ActionActivity;
import com.mm.neopanicguard.neopg.activity.DeterrentAlertActivity_;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.Mandown;
import com.mm.neopanicguard.neopg.receiver.MandownSensorEvent;
import com.mm.neopanicguard.neopg.util.Utils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MeetingTimerService extends BaseForegroundService {

    private static final String TAG = MeetingTimerService.class.getSimpleName();

    private static final String MAN_DOWN_PARAM = "MANDOWN_PARAM";

    private static final String HOUR_PARAM = "HOUR_PARAM";
    private static final String MINUTE_PARAM = "MINUTE_PARAM";
    /**
     * Used by sendSeconds; e.g. 3725 seconds becomes 01:02:05.
     */
    private static final String timerString = "%02d:%02d:%02d";
    /**
     * The warning and the alarm share this id, so the alarm replaces the one-minute warning, and
     * removeNotification cancels whichever is shown.
     */
    static int NOTIFICATION_ID = 33;

    private SensorManager sensorManager;
    private MandownSensorEvent mandownSensorListener;

    public static final String MEETING_TIMER_INTENT = "com.mm.neopanicguard.neopg.MEETING_TIMER_INTENT";

    private Mandown mandown;
    private MandownTimerTask mandownTimerTask;



    /**
     * Main meeting countdown, created by createTimer on each "start" command and read by updTimer.
     */
    private MeetingTimerTask meetingTimerTask;

    boolean isMandownShakeEventRegistred = false;
    boolean alarmAlreadyStarted = false;
    int hourParam;
    int minuteParam;
    /**
     * Read from the start intent; when false, neither the movement receiver nor the mandown
     * countdown is set up.
     */
    boolean mandownFlag;

    private void startAccelerometerTracking() {
        if (sensorManager == null)
            sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        if (mandownSensorListener == null)
            mandownSensorListener = new MandownSensorEvent(getApplicationContext());
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(mandownSensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    private void initMandown() {
        // When the flag is off no receiver is registered, so onDestroy skips unregistering it as
        // well.
        if (!mandownFlag)
            return;

        if (!isMandownShakeEventRegistred) {
            // From API 33 the export flag is passed; RECEIVER_NOT_EXPORTED keeps other apps'
            // broadcasts away from this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(mandownShakeReceiver, new IntentFilter("com.mm.panicguard.MOVEMENT_EVENT"), Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(mandownShakeReceiver, new IntentFilter("com.mm.panicguard.MOVEMENT_EVENT"));
            isMandownShakeEventRegistred = true;
        }

            mandown = new Mandown(getApplicationContext());
            // The timeout is turned into one-second ticks, e.g. 2.5 gives 150.
            mandownTimerTask = new MandownTimerTask((int) (mandown.nonActivityTimeout * 60));
            mandownTimerTask.startTimer();
    }

    private BroadcastReceiver mandownShakeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isShake = intent.getBooleanExtra("impact",false);
            if (isShake) {

                // fromMandown=true lets listeners of MEETING_TIMER_INTENT tell a man-down alarm
                // from an expired meeting.
                startAlarm(true);
            } else {
                if (mandownFlag)
                    mandownTimerTask.resetTimer(((int) (mandown.nonActivityTimeout * 60)));
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    /**
     * Adds minutes only while the total stays within 24 hours. E.g. with 86000 s left, adding 10
     * min gives 86600 > 86400, so the request is dropped without notice.
     */
    private void updTimer(int mins) {
        int secs = meetingTimerTask.seconds;

        if(secs+(mins*60)>24*3600)
            return;

        meetingTimerTask.addTime(mins*60);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Bundle bundle = intent.getExtras();
        // A command without extras changes nothing.
        if (bundle != null) {
            String operation = bundle.getString("mode");

                // A mode matching none of the cases has no effect.
                switch (operation) {
                    case "start":
                        mandownFlag = bundle.getBoolean(MAN_DOWN_PARAM,false);
                        hourParam = bundle.getInt(HOUR_PARAM, 0);
                        minuteParam = bundle.getInt(MINUTE_PARAM, 0);
                        createTimer();
                        startAccelerometerTracking();
                        initMandown();

                        break;
                    case "update":
                        // The mandown tick and the shake receiver read the mandown field, so they
                        // use the reloaded settings from their next run on.
                        mandown = new Mandown(getApplicationContext());
                        updTimer(bundle.getInt("mins",0));
                        break;
                    case "updateMandown":
                        mandown = new Mandown(getApplicationContext());
                        break;
                }

        }


        return START_NOT_STICKY;
    }

    private void createTimer() {
        // E.g. 1 h 30 min gives 90 minutes, which is a 5400-second countdown.
        int minutes = hourParam * 60 + minuteParam;


        meetingTimerTask = new MeetingTimerService.MeetingTimerTask(minutes * 60);

        // Both timer tasks cancel their own future ticks once isMeetingRunning turns false.
        Session.isMeetingRunning = true;
        Session.isMeetingWithMandown = mandownFlag;

        // The meeting part of a combined journey and meeting is marked only when a journey is
        // already running.
        if (Session.isJourneyMeetingRunning_Journey)
            Session.isJourneyMeetingRunning_Meeting = true;
        meetingTimerTask.startTimer();
    }



    /**
     * Sends the formatted string and the raw count on MEETING_INTENT on every tick except the one
     * that reaches zero.
     */
    private void sendSeconds(int seconds) {

        int h = seconds / 3600;
        int m = (seconds % 3600) / 60;
        int s = seconds % 60;
        String timeString = String.format(Locale.ENGLISH, timerString, h, m, s);
        Intent intent = new Intent("com.mm.neopanicguard.neopg.MEETING_INTENT");
        intent.putExtra("time", timeString);
        intent.putExtra("seconds",seconds);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isMandownShakeEventRegistred)
            unregisterReceiver(mandownShakeReceiver);
        if (sensorManager != null)
            sensorManager.unregisterListener(mandownSensorListener);

        // Cleared before the timers are stopped, so a tick still in progress sees the meeting as
        // over.
        Session.isMeetingRunning = false;

        if (meetingTimerTask != null && meetingTimerTask.isRunning()) {
            meetingTimerTask.stopTimer();
            meetingTimerTask = null;
        }
        if (mandownTimerTask != null && mandownTimerTask.isRunning()) {
            mandownTimerTask.stopTimer();
            mandownTimerTask = null;
        }
    }

    /**
     * Same once-a-second countdown pattern as the meeting timer, with its own Timer thread and the
     * task's monitor guarding seconds.
     */
    private class MandownTimerTask extends TimerTask {

        private Timer mTimer;
        private volatile boolean mIsRunning;
        private int seconds;

        private MandownTimerTask(int seconds) {
            this.seconds = seconds;
            mTimer = new Timer();
        }

        public void startTimer() {
            mTimer.scheduleAtFixedRate(this, 0, 1000);
            mIsRunning = true;
        }

        public void stopTimer() {
            mIsRunning = false;
            this.cancel();
            mTimer.cancel();
        }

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


            // Ticks count down only when the meeting has mandown or the stored mandown setting is
            // on; otherwise the count stays where it is.
            if (!Mandown.hasMandownInMeeting() && !Storage.getInstance(MeetingTimerService.this).getMandownEnabled())
                return;

            Log.d("MD","MandownTimerTask - run");
            seconds--;

            // After the meeting ends, cancel() prevents further ticks, but this tick still reaches
            // the zero check.
            if (!Session.isMeetingRunning)
                cancel();

            if (seconds == 0) {
                stopTimer();
                startAlarm(true);
            }
        }
    }

    protected void startAlarm(boolean fromMandown) {
        if (!alarmAlreadyStarted) {
            alarmAlreadyStarted = true;

            // With the "deterrent" profile the notification omits the from_notification extra;
            // with any other profile it adds it.
            boolean appWasClosed = Session.PROFILE_CURRENT.equals("deterrent");

            triggerAlarmNotification(getString(R.string.app_name), getString(R.string.meeting_time_expired), appWasClosed);

            Intent intent = new Intent(MEETING_TIMER_INTENT);
            intent.putExtra("mandown", fromMandown);

            sendBroadcast(intent);

            // Leads to onDestroy, which stops both timers and unregisters the receiver and the
            // sensor listener.
            stopSelf();
        }
    }

    /**
     * Builds a "start" command for MeetingTimerService_ carrying the hour, minute and mandown
     * extras that onStartCommand reads.
     */
    public static Intent newTimerService(Context context,
                                         int hour,
                                         int minute,
                                         boolean mandown) {
        Intent intent = new Intent(context, MeetingTimerService_.class);
        intent.putExtra("mode", "start");
        intent.putExtra(HOUR_PARAM, hour);
        intent.putExtra(MINUTE_PARAM, minute);
        intent.putExtra(MAN_DOWN_PARAM, mandown);
        return intent;
    }

    /**
     * Static so that other components can clear the meeting notification without a service
     * instance; it cancels by the shared id.
     */
    public static void removeNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    private void triggerNotification(String title,
                                            String message) {
        // Uses the com.panicguard.channel channel; on Android 8 and later a notification is not
        // shown unless that channel exists.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "com.panicguard.channel")
                        .setSmallIcon(R.drawable.ic_action_notification)
                        .setContentTitle(title)
                        .setContentText(message);
        Uri alarmSound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" +R.raw.pan1);
        mBuilder.setSound(alarmSound);
        long[] v = {300, 500, 300};
        mBuilder.setVibrate(v);
        Intent resultIntent = ActionActivity.newIntent(getApplicationContext(),false, false, false, true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Both profiles open DeterrentAlertActivity_; isDeterrent only decides whether the
     * from_notification extra is added.
     */
    private void triggerAlarmNotification(String title,
                                          String message,
                                          boolean isDeterrent) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this,"com.panicguard.channel")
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
            resultIntent.putExtra("from_notification", true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(resultIntent);
        // Tapping the notification removes it.
        mBuilder.setAutoCancel(true);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * The warning flags are fixed at construction, so time added later does not change which
     * warning a meeting gets.
     */
    private class MeetingTimerTask extends TimerTask {

        private Timer mTimer;
        private volatile boolean mIsRunning;

        private volatile int seconds;
        private boolean isAbove2MinutesTask = false;

        private boolean isMinuteTask = false;

        private MeetingTimerTask(int seconds) {
            // E.g. a 300-second meeting gets the 60-second warning notification, a 60-second
            // meeting gets only the 30-second vibration and beep, and a 90-second meeting gets
            // neither.
            if (seconds >= 60 * 2)
                isAbove2MinutesTask = true;

            if (seconds == 60)
                isMinuteTask = true;
            mTimer = new Timer();
            this.seconds = seconds;
        }

        public void startTimer() {
            mTimer.scheduleAtFixedRate(this, 0, 1000);
            mIsRunning = true;
        }

        public void stopTimer() {
            mIsRunning = false;
            this.cancel();
            mTimer.cancel();
        }

        /**
         * Synchronized with run, so an added amount is not lost between run's read and write of
         * seconds.
         */
        public synchronized void addTime(int seconds) {

                this.seconds+=seconds;

        }

        public boolean isRunning() {
            return mIsRunning;
        }

        @Override
        public synchronized void run() {
            // The first tick comes with zero delay, so a 300-second meeting first shows 299 and
            // reaches 0 about 299 s after start.
            seconds--;

            if (!Session.isMeetingRunning)
                cancel();

            Log.d("MD","MeetingTimerTask - onSensorChanged - LISTEN");
            Context context = getApplicationContext();
            // Fires on each tick where exactly 60 seconds remain, so time added below 60 leads to
            // the warning a second time when the count drops past 60 again.
            if (seconds == 60 && isAbove2MinutesTask) {
                String message = getString(R.string.meeting_time_expires).replace("{seconds}","60");
                triggerNotification(getResources().getString(R.string.app_name),
                        message);
                Vibrator vibrator = (Vibrator)context.getSystemService
                        (Context.VIBRATOR_SERVICE);
                vibrator.vibrate(2000);
                Utils.playBeep(context);
            }

            if (seconds == 30 && isMinuteTask) {
                Vibrator vibrator = (Vibrator)context.getSystemService
                        (Context.VIBRATOR_SERVICE);
                vibrator.vibrate(2000);
                Utils.playBeep(context);
            }

            // At zero the alarm is raised instead of a time broadcast, so listeners never receive
            // a 00:00:00 update.
            if (seconds == 0) {
                startAlarm(false);
                stopTimer();
            } else {
                sendSeconds(seconds);
            }
        }
    }

}
