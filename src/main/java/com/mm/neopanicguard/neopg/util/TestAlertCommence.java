package com.mm.neopanicguard.neopg.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.fragment.dialogs.ShowErrorFragment;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Utility class for working with commence period of the test alert run
 */
public class TestAlertCommence {

    private static final String SP_NAME = "test_alert_commence";
    private static final String KEY = "test_alert_commence";
    private static final String KEY_ALERT_WAS_SHOWN = "test_alert_commence_shown";
    private static final String KEY_ALERT_FEATURE_ENABLED = "test_alert_commence_feature_enabled";

    /**
     * One shared instance; the class holds no fields of its own, so all state lives in the
     * "test_alert_commence" preferences file.
     */
    private static final TestAlertCommence sInstance = new TestAlertCommence();

    public static final TestAlertCommence getInstance() {
        return sInstance;
    }

    public void saveCommenceValue(Context context, long delaySeconds) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        // Stores an absolute end time, now plus the delay in ms; e.g. a delay of 90 s saved at t
        // ms gives t + 90000. A delay of 0 stores "now", so the period counts as already over.
        Date temp = new Date(1000 * delaySeconds + (new Date()).getTime());
        //set new commence delay data
        sp.edit().putLong(KEY, temp.getTime()).apply();
        //if delay > 0 means we plan to run trial alarm for the first time
        //or to change existing once so we must notify user by popup dialog
        if (delaySeconds > 0) {
            //set this flag to let know timer UI part to show that commence period has ended
            sp.edit().putBoolean(KEY_ALERT_WAS_SHOWN, false).commit();
            //set flag to indicate that alert has been scheduled for a first time
            //this is a one-way flag - once set to true - it no longer can be unset
            sp.edit().putBoolean(KEY_ALERT_FEATURE_ENABLED, true).commit();
        }
    }

    public Date getCommenceValue(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        // -1 marks "never saved"; any stored value of 0 or below is also treated as no commence
        // date.
        long ms = sp.getLong(KEY, -1L);
        if (ms > 0) {
            return new Date(ms);
        }
        return null;
    }

    /**
     * Returns milliseconds until the commence time, negative once it has passed, and 0 when
     * nothing is saved.
     */
    public long getCommencePeriodLeft(Context context) {
        Date alertDate = getCommenceValue(context);
        if (alertDate == null) {
            return 0;
        }
        Date currentDate = new Date();
        long diff = alertDate.getTime() - currentDate.getTime();
        return diff;
    }

    public String getCommenceValueText(FragmentActivity activity) {
        long mills = getCommencePeriodLeft(activity);
        // Each unit is taken modulo its next larger unit, so whole days drop out; e.g. 90061000 ms
        // (1 day 1 h 1 min 1 s) shows as 01:01:01.
        long second = TimeUnit.MILLISECONDS.toSeconds(mills) % 60;
        long minute = TimeUnit.MILLISECONDS.toMinutes(mills) % 60;
        long hour = TimeUnit.MILLISECONDS.toHours(mills) % 24;
        // Exactly 0 ms left, or no saved date, gives an empty string without showing the ended
        // dialog.
        if (mills > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d " + activity.getString(R.string.account_not_monitored),
                    hour, minute, second);
        }
        else if (mills < 0) {
           showCommencePeriodEnded(activity);
        }
        return "";
    }

    /**
     * Shows the "monitored" dialog at most once per scheduled period, and only after a delay above
     * 0 has ever been saved.
     */
    void showCommencePeriodEnded(FragmentActivity activity) {
        //check that we already show message to user for the passed commence period
        SharedPreferences sp = activity.getApplicationContext().getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        boolean wasShown = sp.getBoolean(KEY_ALERT_WAS_SHOWN, false);
        boolean booleanValue = sp.getBoolean(KEY_ALERT_FEATURE_ENABLED, false);
        // The shown flag is written before the dialog is shown, so repeated timer ticks cannot
        // stack several dialogs.
        if (!wasShown && booleanValue) {
            //this is the first time when we try to show commence period status
            //so set this flag to true - no more then once
            sp.edit().putBoolean(KEY_ALERT_WAS_SHOWN, true).commit();
            ShowErrorFragment.newInstance(activity.getString(R.string.account_is_monitored))
                    .show(activity.getSupportFragmentManager(), "");
        }
    }
}
