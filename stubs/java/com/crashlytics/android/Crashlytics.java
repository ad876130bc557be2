// Stand-in for Crashlytics (a crash-report service): log lines go to Android's own log, nothing is sent.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
