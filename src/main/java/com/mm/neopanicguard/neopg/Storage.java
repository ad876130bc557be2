package com.mm.neopanicguard.neopg;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.neopanicguard.neopg.service.LocationService;

/**
 * Singleton wrapper over one SharedPreferences file. Setters only stage values on a shared editor
 * and return this for chaining; nothing is written until save() or release(), and getters read the
 * stored file, so a staged value is not visible to a getter until it has been saved.
 */
public final class Storage {

	private static final String PREF_KEY_STEP_SA = "step_SA";
	private static final String PREF_KEY_SOFT_ALERT_TIME_START_MILLIS = "soft_alert_time_start";
	private static final String PREF_KEY_SOFT_ALERT_STATUS = "SoftAlertStatus";
	private static final String PREF_KEY_SOFT_ALARM_STATUS = "SoftAlarmStatus";
	private static final String PREF_KEY_FIRST_APP_START = "firstStart";
	private static final String PREF_KEY_SENSITIVITY = "setSensitivity";
	private static final String PREF_KEY_SET_FALLING_FEATTURE = "setfallinfFeature";
	private static final String PREF_KEY_SET_FALLING_DELAY = "setFallingDelay";
	private static final String PREF_KEY_UOM = "uom";
	private static final String PREF_KEY_TRACKING_LEVEL = "trackingLevel";
	private static final String PREF_KEY_REDIAL_COUNT = "setRedialCount";
	private static final String PREF_KEY_USER_AVATAR_PATH = "setAvatarPath";
	private static final String PREF_KEY_USER_AVATAR_URL = "setUrlAvatar";
	private static final String PREF_KEY_LOGIN = "login";
	private static final String PREF_KEY_PASSWORD = "password";
	private static final String PREF_KEY_MAN_DOWN_MEETING = "pref_key_man_down_meeting";
	private static final String PREF_KEY_DESKTOP_PIC_FOR = "desktop_pic_for";
	private static final String PREF_KEY_PIN_DOB = "pin_dob";
	private static final String PREF_KEY_PROFILE_NAME = "profileName";

	private static final String DEFAULT_VALUE_PROFILE_NAME = "deterrent";
	private static final String DEFAULT_VALUE_PIN_DOB = "1111";
	private static final int DEFAULT_VALUE_FALLING_DELAY = 300;
	private static final int DEFAULT_VALUE_FALLING_FEATTURE = 2;
	private static final int DEFAULT_VALUE_SENSITIVITY = 25;
	private static final int DEFAULT_VALUE_STEP_SA = 0;
	private static final int DEFAULT_VALUE_NEW_TIME_START = -1;
	private static final int DEFAULT_VALUE_REDIAL_COUNT = 1;

	public static final int SOFT_ALERT_OFFSET_MILIS = 10000; // ten seconds in milis
	public static final int SOFT_ALERT_VIBRO_OFFSET_MILIS = 3000 ; // first big vibro
	public static final int SOFT_ALERT_VIBRO_DELTA_MILIS = 300 ; // 300 mili second for alert;

	public static final String TRIGGER_TYPE = "TRIGGER_TYPE";
	private static final String APP_STATE_TRACK = "TRACK";
	private static final String APP_STATE_ALARM = "ALARM";
	private static final String APP_STATE_DANGER_ALARM = "DANGER-ALARM";
	private static final String APP_STATE_TEST_ALERT = "TEST-ALERT";

	public enum AppState {

		// Normal mode - tracking
		TRACK(APP_STATE_TRACK, -1),

		// Panic Alarm
		ALARM(APP_STATE_ALARM, 2),

		// Danger Alarm
		DANGER_ALARM(APP_STATE_DANGER_ALARM, 3),

		// Test alert
		TEST_ALARM(APP_STATE_TEST_ALERT, -1);

		private final int value;

		public final int getValue() {
			return value;
		}

		private final String text;

		private AppState(String text, int value) {
			this.text = text;
			this.value = value;
		}

		@Override
		public String toString() {
			return this.text;
		}

		/**
		 * Maps the stored text form back to a state. Unknown text, including null, throws instead
		 * of falling back, so any string persisted for a state must match one of the four
		 * constants exactly.
		 */
		public static AppState valueOF(String state) {
			if (APP_STATE_TRACK.equals(state))
				return TRACK;
			if (APP_STATE_ALARM.equals(state))
				return ALARM;
			if (APP_STATE_DANGER_ALARM.equals(state))
				return DANGER_ALARM;
			if (APP_STATE_TEST_ALERT.equals(state))
				return TEST_ALARM;
			throw new UnsupportedOperationException("Unsupported state '" + state + "'");
		}
	}

	public static enum TriggerType {

		PressAndHold(1), // Press And Hold Button on Device
		Shake(2),
		Mandown(3),
		Button(4),
		Meeting(5),
		Journey(6),
		Duress(7),
		VSN(8),
		Stealth(9);

		public final int value;

		private TriggerType(int val) {
			this.value = val;
		}
	}

	private static final Storage instance = new Storage();
	private static final String SHARED_PREFERENCES_FILE_NAME = "storage_preferences";
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;

	/**
	 * Every call re-initialises the shared instance: pending edits from the previous editor are
	 * committed first, then a fresh editor is opened. Calling this mid-chain from another place
	 * therefore flushes whatever was staged so far.
	 */
	public static Storage getInstance(Context context) {
		instance.init(context);
		return instance;
	}

	private void init(Context context) {
		// Without this commit, values staged by an earlier caller would be dropped when the editor
		// is replaced.
		if (mEditor != null) {
			mEditor.commit();
			mEditor = null;
		}

		mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
	}

	/**
	 * Synchronous write; the editor stays usable for further chained setters.
	 */
	public Storage save() {
		this.mEditor.commit();
		return this;
	}

	/**
	 * Writes asynchronously and clears both fields, so any getter or setter called afterwards
	 * throws NullPointerException until getInstance is called again.
	 */
	public void release() {
		this.mEditor.apply();
		this.mEditor = null;
		this.mSharedPreferences = null;
	}

	public Storage setProfile(String profile) {
		this.mEditor.putString(PREF_KEY_PROFILE_NAME, profile);
		return this;
	}

	public String getProfile() {
		return this.mSharedPreferences.getString(PREF_KEY_PROFILE_NAME, DEFAULT_VALUE_PROFILE_NAME);
	}

	public Storage setPin(String pin) {
		this.mEditor.putString(PREF_KEY_PIN_DOB, pin);
		return this;
	}

	public String getPin() {
		String savedPin = this.mSharedPreferences.getString(PREF_KEY_PIN_DOB, DEFAULT_VALUE_PIN_DOB);
		return savedPin;
	}

	/**
	 * One key per profile, formed by appending the profile name to the prefix, e.g.
	 * "desktop_pic_for" + "deterrent" gives "desktop_pic_fordeterrent". Returns null when nothing
	 * was stored for that profile.
	 */
	public String getWallpaperPath(String profile) {
		return this.mSharedPreferences.getString(PREF_KEY_DESKTOP_PIC_FOR + profile, null);
	}

	public Storage setWallpaperPath(String path, String profile) {
		this.mEditor.putString(PREF_KEY_DESKTOP_PIC_FOR + profile, path);
		return this;
	}

	/**
	 * Returns -1 when no start time has been stored, so callers can tell "never started" from a
	 * real timestamp.
	 */
	public long getNewTimeStart() {
		return this.mSharedPreferences.getLong(PREF_KEY_SOFT_ALERT_TIME_START_MILLIS, DEFAULT_VALUE_NEW_TIME_START);
	}

	public int getStepSA() {
		return this.mSharedPreferences.getInt(PREF_KEY_STEP_SA, DEFAULT_VALUE_STEP_SA);
	}

	public boolean getAlarmStatus() {
		return this.mSharedPreferences.getBoolean(PREF_KEY_SOFT_ALARM_STATUS, false);
	}

	public Storage setAlarmStatus(boolean status) {
		this.mEditor.putBoolean(PREF_KEY_SOFT_ALARM_STATUS, status);
		return this;
	}

	/**
	 * Time and step are staged together so that one save() persists both as a pair.
	 */
	public Storage setNewTimeStart(long timeStart, int newStep) {
		this.mEditor.putLong(PREF_KEY_SOFT_ALERT_TIME_START_MILLIS, timeStart);
		this.mEditor.putInt(PREF_KEY_STEP_SA, newStep);
		return this;
	}

	public Storage resetMandownEnabled() {
		this.mEditor.putBoolean(PREF_KEY_MAN_DOWN_MEETING, false);
		return this;
	}

	public boolean getMandownEnabled() {
		return this.mSharedPreferences.getBoolean(PREF_KEY_MAN_DOWN_MEETING, false);
	}

	public Storage setMandownEnabled(boolean status) {
		this.mEditor.putBoolean(PREF_KEY_MAN_DOWN_MEETING, status);
		return this;
	}

	/**
	 * Defaults to true, so soft alert is on until explicitly turned off.
	 */
	public boolean getSoftAlertStatus() {
		return this.mSharedPreferences.getBoolean(PREF_KEY_SOFT_ALERT_STATUS, true);
	}

	public Storage setSoftAlertStatus(boolean status) {
		this.mEditor.putBoolean(PREF_KEY_SOFT_ALERT_STATUS, status);
		return this;
	}

	public String getLogin() {
		return this.mSharedPreferences.getString(PREF_KEY_LOGIN, "");
	}

	public Storage setLogin(String login) {
		this.mEditor.putString(PREF_KEY_LOGIN, login);
		return this;
	}

	public String getPass() {
		return this.mSharedPreferences.getString(PREF_KEY_PASSWORD, "");
	}

	public Storage setPass(String pass) {
		this.mEditor.putString(PREF_KEY_PASSWORD, pass);
		return this;
	}

	public Storage setUrlAvatarPath(String url) {
		this.mEditor.putString(PREF_KEY_USER_AVATAR_URL, url);
		return this;
	}

	public String getUrlAvatarPath() {
		return this.mSharedPreferences.getString(PREF_KEY_USER_AVATAR_URL, "");
	}

	public Storage setAvatarPath(String path) {
		this.mEditor.putString(PREF_KEY_USER_AVATAR_PATH, path);
		return this;
	}

	public String getAvatarPath() {
		return this.mSharedPreferences.getString(PREF_KEY_USER_AVATAR_PATH, "");
	}

	public Storage setRedialCount(int count) {
		this.mEditor.putInt(PREF_KEY_REDIAL_COUNT, count);
		return this;
	}

	public int getRedialCount() {
		return this.mSharedPreferences.getInt(PREF_KEY_REDIAL_COUNT, DEFAULT_VALUE_REDIAL_COUNT);
	}

	public Storage setTrakingLevel(int level) {
		this.mEditor.putInt(PREF_KEY_TRACKING_LEVEL, level);
		return this;
	}

	/**
	 * Falls back to the NORMAL tracking level id when no level has been stored.
	 */
	public int getTrakingLevel() {
		return this.mSharedPreferences.getInt(PREF_KEY_TRACKING_LEVEL, LocationService.TrackingLevel.NORMAL.getIdTrackingLevel());
	}

	public Storage setUOMIsMetric(boolean isMetric) {
		this.mEditor.putBoolean(PREF_KEY_UOM, isMetric);
		return this;
	}

	public boolean getUOMIsMetric() {
		return this.mSharedPreferences.getBoolean(PREF_KEY_UOM, true); // Metric By Default
	}

	public Storage setFallingDelay(int delay) {
		this.mEditor.putInt(PREF_KEY_SET_FALLING_DELAY, delay);
		return this;
	}

	public int getFallingDelay() {
		return this.mSharedPreferences.getInt(PREF_KEY_SET_FALLING_DELAY, DEFAULT_VALUE_FALLING_DELAY);
	}

	/**
	 * Stored as an int rather than a boolean; the default is 2.
	 */
	public int isFallinEnable() {
		return this.mSharedPreferences.getInt(PREF_KEY_SET_FALLING_FEATTURE, DEFAULT_VALUE_FALLING_FEATTURE);
	}

	public Storage setFallinfFeature(int workingMode) {
		this.mEditor.putInt(PREF_KEY_SET_FALLING_FEATTURE, workingMode);
		return this;
	}

	public Storage setSensitivity(int sensitivity) {
		this.mEditor.putInt(PREF_KEY_SENSITIVITY, sensitivity);
		return this;
	}

	public int getSensitivity() {
		return this.mSharedPreferences.getInt(PREF_KEY_SENSITIVITY, DEFAULT_VALUE_SENSITIVITY);
	}

	public Storage setFirstAppLaunch(boolean first) {
		this.mEditor.putBoolean(PREF_KEY_FIRST_APP_START, first);
		return this;
	}

	/**
	 * True until setFirstAppLaunch(false) has been saved.
	 */
	public boolean isAppFirstLaunch() {
		return this.mSharedPreferences.getBoolean(PREF_KEY_FIRST_APP_START, true);
	}
}
