/*
 * Man-down settings. The static checks combine a "mandown" remote feature flag with bit flags for
 * settings and meetings, and the constructor loads sensitivity, the non-movement timeout and its
 * enabled flag from private shared preferences.
 */
package com.mm.neopanicguard.neopg.objects;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.cache.Session;

public class Mandown {

	public static final String SENSITIVITY_FIELD = "sensitivity";
	public static final String NON_MOVEMENT_MINUTES_FIELD = "minutes";
	public static final String NON_MOVEMENT_ENABLED = "nonmovement-enabled";
	public static final String IMPACT = "impact";

	/**
	 * The bit value 1 marks settings and 2 marks meetings; the checks below test each one against
	 * the mask 3.
	 */
	public static int MANDOWN_SETTINGS = 1;// binary digit in service constants
											// is 01, is it Settings
	public static int MANDOWN_MEETING = 2; // binary digit in service constants

	/**
	 * True only when the remote config reports the "mandown" feature and MANDOWN_SETTINGS lies
	 * inside mask 3. With value 1, 1 & 3 is 1, so the bit test passes.
	 */
	public static boolean hasMandownInSettings() {
		return RemoteConfig_.getInstance_(Session.context).hasFeature(
				"mandown")
				&& ((MANDOWN_SETTINGS & 3) ==  MANDOWN_SETTINGS);
	}

	/**
	 * The same test for meetings: 2 & 3 is 2, so the result follows the feature flag.
	 */
	public static boolean hasMandownInMeeting() {
		return RemoteConfig_.getInstance_(Session.context).hasFeature(
				"mandown")
				&& ((MANDOWN_MEETING & 3) ==  MANDOWN_MEETING);
	}

	public int sensetivity;
	public int nonActivityTimeout;
	public boolean nonmovementEnabled;

	/**
	 * Reads the "pg_mandown_preferences" store once. Missing keys give sensitivity 1, timeout 1
	 * and non-movement off, and the IMPACT key is not read here.
	 */
	public Mandown(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"pg_mandown_preferences", Context.MODE_PRIVATE);
		sensetivity = prefs.getInt(SENSITIVITY_FIELD, 1);
		nonActivityTimeout = prefs.getInt(NON_MOVEMENT_MINUTES_FIELD, 1);
		nonmovementEnabled = prefs.getBoolean(NON_MOVEMENT_ENABLED, false);
	}
}
