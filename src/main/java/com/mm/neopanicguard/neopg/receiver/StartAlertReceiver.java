/*
 * Decides what an incoming alert broadcast starts, based on the shared Session state. While a test
 * commence period is still running, it switches to TEST_ALARM and opens the alarm screen flagged
 * as a test. Otherwise it may send an inReach SOS. It then either escalates a TRACK or TEST_ALARM
 * state to ALARM and opens the screen for the current profile, or, if already in ALARM, reopens
 * the alarm screen when no Bluetooth LE device is paired.
 */
package com.mm.neopanicguard.neopg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zendevan.inreachapp.service.InReachManagerPG;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.AlarmActivity_;
import com.mm.neopanicguard.neopg.activity.DeterrentAlertActivity_;
import com.mm.neopanicguard.neopg.activity.PersonalStealthAlertActivity_;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.util.TestAlertCommence;
import com.solrenex.vsnconnect.service.BluetoothLeService;

public class StartAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(getClass().getSimpleName(), "" + Session.PROFILE_CURRENT);
        if (TestAlertCommence.getInstance().getCommencePeriodLeft(context) > 0) {
            Session.appState = Storage.AppState.TEST_ALARM;
            startAlarm(context, true);
        } else {
            // Once the test period is over, the SOS is sent whatever the app state, before the
            // state checks run.
            if (Session.getInstance().getInReachEnabled()) {
                InReachManagerPG.INSTANCE.sendSos();
            }
            if (Session.appState == Storage.AppState.TRACK || Session.appState == Storage.AppState.TEST_ALARM) {
                Session.appState = Storage.AppState.ALARM;
                // The state becomes ALARM even when the profile matches none of the three names,
                // and then no activity is launched; personal and stealth share one activity.
                if (Session.PROFILE_CURRENT.equals("deterrent")) {
                    startdeterrent(context);
                }

                if (Session.PROFILE_CURRENT.equals("personal")) {
                    startPersonalStealth(context);
                }

                if (Session.PROFILE_CURRENT.equals("stealth")) {
                    startPersonalStealth(context);
                }


            } else if (Session.appState == Storage.AppState.ALARM) {
                // In ALARM the alarm screen opens only while no Bluetooth LE device is paired; any
                // other state launches nothing here.
                if (!BluetoothLeService.isPaired(context)) {

                    startAlarm(context, false);
                }
            }

        }

    }

    private void startdeterrent(Context context) {
        Intent alarmIntent = new Intent(context, DeterrentAlertActivity_.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity;
        // CLEAR_TOP reuses an existing instance by finishing the activities above it.
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alarmIntent);
    }

    private void startPersonalStealth(Context context) {
        Intent alarmIntent = new Intent(context, PersonalStealthAlertActivity_.class);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alarmIntent);
    }

    private void startAlarm(Context context, boolean isTestAlaram) {
        Intent alarmIntent = new Intent(context, AlarmActivity_.class);
        // The isTestAlarm extra is added only for test alarms, so its absence means a real alarm.
        if (isTestAlaram) {
            alarmIntent.putExtra("isTestAlarm", true);
        }

        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alarmIntent);
    }
}
