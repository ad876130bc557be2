/*
 * Warns the user when GPS is switched off or data connectivity is lost, and builds the app's
 * ongoing notification. subscribe attaches a GPS status listener and one broadcast receiver.
 * Provider-change broadcasts reach onGpsStatusChanged through checkGPS, and connectivity
 * broadcasts reach checkConnectivity. Each warning becomes an alert dialog on the last active
 * activity when the Application reports itself visible, otherwise a system notification. Int flags
 * stop a notification from being posted again until its hide method runs, and one flag keeps at
 * most one alert open. mLocationManager and mContext must be set before subscribe or any show or
 * hide call.
 */
package com.mm.neopanicguard.neopg.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevan.inreachapp.service.InReachManagerPG;
import com.mm.neopanicguard.neopg.Application;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.activity.BaseActivity;
import com.mm.neopanicguard.neopg.activity.SplashActivity;
import com.mm.neopanicguard.neopg.cache.Session;

import java.util.Locale;

public class CheckGPSUtils implements GpsStatus.Listener {

    /**
     * One channel serves the ongoing notification and both warnings; on Android 8+ it is created
     * on first use with low importance and no vibration.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "com.panicguard.channel";
    /**
     * Distinct IDs 18, 12 and 14 let the ongoing, GPS and connection notifications be posted and
     * cancelled independently.
     */
    public static final int PERSISTANT_NOTIFICATION_ID = 18;
    private static final int GPS_NOTIFICATION_ID = 12;
    private static final int CONNECTION_NOTIFICATION_ID = 14;
    /**
     * Same value as the platform's location providers changed broadcast action.
     */
    private static final String ACTION_GPS = "android.location.PROVIDERS_CHANGED";
    private static final String TAG = CheckGPSUtils.class.getName();
    /**
     * Assigned from outside this class; every method that touches it needs it non-null.
     */
    LocationManager mLocationManager;
    /**
     * Three states: -1 at start, 1 after a notification is posted, 0 after it is cancelled.
     * Starting at -1 lets the first show post and the first hide cancel.
     */
    private int noGPSNotificationShown = -1, noConnectionNotificationShown = -1;
    /**
     * Shared by the GPS and connectivity alerts, so while either dialog is open the other is not
     * shown.
     */
    private int noGPSAlertShown = -1;
    private Context mContext;
    private BroadcastReceiver mBroadcastReceiver;

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Replaces mContext, so the receiver is registered on this context and must later be
     * unregistered from it.
     */
    public void subscribe(Context paramContext) {
        mContext = paramContext;
        mLocationManager.addGpsStatusListener(this);
        registerReceiverGPS();
    }

    public void unsubscribe() {
        mLocationManager.removeGpsStatusListener(this);
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that isn't
            // registered, and the catch absorbs it; clearing the field lets the next subscribe
            // register a fresh receiver.
            mContext.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        } catch (IllegalArgumentException e) {
            // do nothing, receiver wasn't registered
        }
    }

    @Override
    public void onGpsStatusChanged(int paramInt) {
        // A stopped event alone is not enough: the warning shows only when the GPS provider is
        // actually disabled. Other events, such as first fix or satellite status, are ignored.
        if (GpsStatus.GPS_EVENT_STARTED == paramInt) {
            hideNoGpsNotification();
        } else if (GpsStatus.GPS_EVENT_STOPPED == paramInt) {
            if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showNoGpsNotification();
            }
        }
    }

    /**
     * Posts the notification only when show is true, but returns it either way so the caller can
     * use it.
     */
    public static Notification addPersistantNotification(boolean show, Context context) {
        NotificationManager mgrNotification = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // only do the following for Android 8+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // use the notification manager to find the channel when it is created later.
            if (mgrNotification != null) {
                // getNotificationChannel returns null until the channel exists, so creation
                // happens once; showNoGpsNotification repeats the same check.
                NotificationChannel mChannel = mgrNotification.getNotificationChannel(NOTIFICATION_CHANNEL_ID);

                // channel is only created once, here is where that occurs
                if (mChannel == null)
                {
                    String channelName = "My Notifications";
                    int channelImportance = NotificationManager.IMPORTANCE_LOW; // no sound
                    mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, channelImportance);
                    mChannel.enableVibration(false);
                    mgrNotification.createNotificationChannel(mChannel);
                }
            }
        }

        // Tapping reopens the class of the last active activity, or SplashActivity when none is
        // recorded; SINGLE_TOP reuses that activity when it is already on top.
        Intent appIntent = new Intent(context, (BaseActivity.lastActiveActivity == null) ? SplashActivity.class
                : BaseActivity.lastActiveActivity.getClass());
        appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its
        // extras instead of creating another.
        PendingIntent startIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Ongoing, so the user can't swipe it away; the {brandname} token in the message is
        // replaced by the app name.
        Notification persistantNotification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_action_notification)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(context.getString(R.string.taskbar_message).replace("{brandname}", context.getString(R.string.app_name)))
                .setOngoing(true)
                .setContentIntent(startIntent)
                .build();

        if (show)
            mgrNotification.notify(PERSISTANT_NOTIFICATION_ID, persistantNotification);
        return persistantNotification;
    }

    /**
     * Uses mContext, so setContext or subscribe must have run.
     */
    public void removePersistantNotification() {

        NotificationManager mgrNotification = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        mgrNotification.cancel(PERSISTANT_NOTIFICATION_ID);
    }

    public void showNoGpsNotification() {
        boolean appVisible = ((Application) mContext.getApplicationContext()).isVisible();
        // The message differs depending on whether the app is visible.
        int gpsWarningId = appVisible ? R.string.gps_warning_active
                : R.string.gps_warning_background;

        // The warning is skipped only when the welcome text differs between English and the
        // default locale while the warning text is the same in both. With an English default
        // locale, both welcome lookups match, so the warning always goes ahead.
        boolean defSameCurr = getLocaleStringResource(Locale.ENGLISH, R.string.tutorial_welcome, mContext)
                .equals(getLocaleStringResource(Locale.getDefault(), R.string.tutorial_welcome, mContext));

        boolean defSameGPSWarning = !getLocaleStringResource(Locale.ENGLISH, gpsWarningId, mContext)
                .equals(getLocaleStringResource(Locale.getDefault(), gpsWarningId, mContext));

        if (!defSameCurr && !defSameGPSWarning)
            return;

        String strCurTitle = getLocaleStringResource(Locale.getDefault(), gpsWarningId, mContext);

        // Once posted, the notification is not posted again until hideNoGpsNotification resets the
        // flag.
        if (noGPSNotificationShown != 1) {
            // A visible app gets an alert with a Settings button instead; the notification flag
            // stays unchanged, so a later call can alert or notify again.
            if (appVisible) {
                showAlert(strCurTitle, false);
                return;
            }

            // only do the following for Android 8+
            NotificationManager mgrNotification = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel may not exist yet when this warning comes before the ongoing
            // notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //register the channel with the system; you can't change the importance
                //or other notification behaviors after this
                if (mgrNotification != null) {
                    NotificationChannel mChannel = mgrNotification.getNotificationChannel(NOTIFICATION_CHANNEL_ID);

                    if (mChannel == null) {
                        String channelName = "My Notifications";
                        int channelImportance = NotificationManager.IMPORTANCE_LOW; // no sound
                        mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, channelImportance);
                        mChannel.enableVibration(false);
                        mgrNotification.createNotificationChannel(mChannel);
                    }
                }
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_action_notification)
                    .setContentTitle(mContext.getResources().getString(R.string.app_name))
                    .setContentText(strCurTitle)
                    .setAutoCancel(true);

            // Here lastActiveActivity must be non-null; there is no SplashActivity fallback as in
            // addPersistantNotification.
            Intent gpsIntent = new Intent(Session.context, BaseActivity.lastActiveActivity.getClass());
            // CLEAR_TOP with SINGLE_TOP brings an existing instance forward and finishes the
            // activities above it, rather than starting a new copy.
            gpsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent gpsPendingIntent = PendingIntent.getActivity(Session.context,
                    0, gpsIntent, 0);
            builder.setContentIntent(gpsPendingIntent);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // Default vibration and sound apply on versions before Android 8; from Android 8 the
            // low-importance channel controls them.
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_SOUND;

            mgrNotification.notify(GPS_NOTIFICATION_ID, notification);
            noGPSNotificationShown = 1;
        }
    }

    public void hideNoGpsNotification() {
        // Skipped only when already cancelled; the initial -1 still leads to a cancel.
        if (noGPSNotificationShown != 0) {
            NotificationManager mgrNotification = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mgrNotification.cancel(GPS_NOTIFICATION_ID);
            noGPSNotificationShown = 0;
        }
    }

    // Use this method to retrieve string resources for a specific locale instead of the current locale
    // (also valid for a single activity, to use strings from another context instead of the current)
    public static String getLocaleStringResource(Locale requestedLocale, int resourceId, Context context) {
        // From API 17 a separate configuration context is built, which leaves the shared Resources
        // untouched. Older versions switch the shared configuration's locale, read the string and
        // restore it, so the two updateConfiguration calls must stay paired.
        String result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // use latest api
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(requestedLocale);
            result = context.createConfigurationContext(config).getText(resourceId).toString();
        } else { // support older android versions
            Resources resources = context.getResources();
            Configuration conf = resources.getConfiguration();
            Locale savedLocale = conf.locale;
            conf.locale = requestedLocale;
            resources.updateConfiguration(conf, null);

            // retrieve resources from desired locale
            result = resources.getString(resourceId);

            // restore original locale
            conf.locale = savedLocale;
            resources.updateConfiguration(conf, null);
        }

        return result;
    }


    /**
     * At most one alert at a time. The flag is cleared when the dialog is dismissed, by a button
     * or any other way.
     */
    public void showAlert(String text, boolean isDataAvailabilityWarning) {
        // Needs a non-null lastActiveActivity to build the dialog. The negative button uses the ok
        // string for the data warning and the cancel string for the GPS warning.
        if (noGPSAlertShown == 1)
            return;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BaseActivity.lastActiveActivity)
                .setMessage(text)
                .setNegativeButton(isDataAvailabilityWarning ? R.string.ok : R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        noGPSAlertShown = 0;
                    }
                });
        // Only the GPS alert gets a button that opens the system location settings.
        if (!isDataAvailabilityWarning) {
            alertDialogBuilder.setPositiveButton(R.string.action_settings, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    BaseActivity.lastActiveActivity.startActivity(myIntent);
                    noGPSAlertShown = 0;
                }
            });
        }
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dismissedDialog) {
                noGPSAlertShown = 0;
            }
        });
        dialog.show();
        noGPSAlertShown = 1;
        ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);

        Button btnPositive = dialog.getButton(Dialog.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(Dialog.BUTTON_NEGATIVE);

        // Both buttons share the positive button's LinearLayout params with weight 10, so when
        // both are shown they split the row equally.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
        layoutParams.weight = 10;
        btnPositive.setLayoutParams(layoutParams);
        btnNegative.setLayoutParams(layoutParams);
    }

    private void registerReceiverGPS() {
        // Registers at most once while the field holds a receiver.
        if (mBroadcastReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_GPS);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        if (action != null) {
                            if (action.equals(ACTION_GPS)) {
                                checkGPS();
                            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                                Bundle extras = intent.getExtras();
                                if (extras != null) {
                                    // EXTRA_NO_CONNECTIVITY is true only when no network is left;
                                    // a missing extra reads as false and counts as connected.
                                    // Broadcasts without extras are ignored.
                                    checkConnectivity(extras.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY));
                                }
                            }
                        }
                    }
                }
            };

            mContext.registerReceiver(mBroadcastReceiver, filter);
        }
    }

    private void checkConnectivity(boolean isNoConnectivity) {
        // InReachManagerPG is told of the new state before any warning is shown or hidden.
        InReachManagerPG.INSTANCE.setDataConnectionAvailable(!isNoConnectivity);
        if (isNoConnectivity) {
            showNoConnectionNotification();
        } else {
            hideNoConnectionNotification();
        }
    }

    /**
     * Uses the same locale gate as showNoGpsNotification, with the data_loss string; a visible app
     * gets an OK-only alert, and the notification flag stays unchanged.
     */
    public void showNoConnectionNotification() {
        boolean defSameCurr = getLocaleStringResource(Locale.ENGLISH, R.string.tutorial_welcome, mContext)
                .equals(getLocaleStringResource(Locale.getDefault(), R.string.tutorial_welcome, mContext));

        boolean defSameNoConWarning = !getLocaleStringResource(Locale.ENGLISH, R.string.data_loss, mContext)
                .equals(getLocaleStringResource(Locale.getDefault(), R.string.data_loss, mContext));

        if (!defSameCurr && !defSameNoConWarning)
            return;

        String strCurTitle = getLocaleStringResource(Locale.getDefault(), R.string.data_loss, mContext);

        if (noConnectionNotificationShown != 1) {
            boolean appVisible = ((Application) mContext.getApplicationContext()).isVisible();

            if (appVisible) {
                showAlert(strCurTitle, true);
            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_action_notification)
                        .setContentTitle(mContext.getResources().getString(R.string.app_name))
                        .setContentText(strCurTitle)
                        .setAutoCancel(true);

                NotificationManager mgrNotification = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // As in showNoGpsNotification, lastActiveActivity must be non-null.
                Intent connIntent = new Intent(Session.context, BaseActivity.lastActiveActivity.getClass());
                connIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent connPendingIntent = PendingIntent.getActivity(Session.context,
                        0, connIntent, 0);
                builder.setContentIntent(connPendingIntent);
                Notification notification = builder.build();

                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_SOUND;
                mgrNotification.notify(CONNECTION_NOTIFICATION_ID, notification);
                noConnectionNotificationShown = 1;
            }
        }
    }

    public void hideNoConnectionNotification() {
        // Cancels unless already cancelled, so the -1 start state still cancels.
        if (noConnectionNotificationShown != 0) {
            NotificationManager mgrNotification = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mgrNotification.cancel(CONNECTION_NOTIFICATION_ID);
            noConnectionNotificationShown = 0;
        }
    }

    /**
     * Turns the current provider state into a synthetic started or stopped event, so broadcasts
     * and GPS status callbacks share one path; with no mContext it does nothing.
     */
    private void checkGPS() {
        if (mContext != null) {
            if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
            else
                onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
        }
    }
}
