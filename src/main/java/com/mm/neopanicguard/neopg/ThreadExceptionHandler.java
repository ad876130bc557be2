package com.mm.neopanicguard.neopg;

import android.content.Context;
import android.util.Log;

/**
 * Records in a separate preferences file that a crash happened, then hands the exception on to the
 * handler that was installed before this one.
 */
public class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler previousHandler;
	private Context context;

	public ThreadExceptionHandler(Context context, Thread.UncaughtExceptionHandler previousHandler) {
		this.previousHandler = previousHandler;
		this.context = context;
	}

	public static final String CRASH_OCCURED = "crash_occured";
	public static final String CRASH_OCCURED_PREFS_NAME = "crash_pref";
	private static final String TAG = ThreadExceptionHandler.class.getSimpleName();

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		Log.wtf(TAG, exception);
		android.content.SharedPreferences preferences = context.getSharedPreferences(CRASH_OCCURED_PREFS_NAME, Context.MODE_PRIVATE);
		// commit() rather than apply() so the flag reaches disk before the previous handler runs
		// and the process may be killed.
		preferences.edit().putBoolean(CRASH_OCCURED, true).commit();
		// With no previous handler the exception stops here and the default termination behaviour
		// is not invoked by this class.
		if (previousHandler != null)
			previousHandler.uncaughtException(thread, exception);
	}

}
