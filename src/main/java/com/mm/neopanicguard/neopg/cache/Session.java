/*
 * Holds process-wide app state: static fields carry tokens, journey and meeting flags, route
 * points and profile options, while the single instance wraps the private "session_preferences"
 * store. The login response, app settings and registration settings are saved there as Gson JSON
 * strings and parsed again on each read, so every settings-based getter reads preferences. The
 * static context must be set before the first getInstance call, because the constructor opens the
 * preferences through it. signOut resets journey and meeting state and removes the stored login
 * response.
 */
package com.mm.neopanicguard.neopg.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.objects.DangerZonesResponseJson;
import com.mm.neopanicguard.neopg.objects.EmergencyContactsResponseJson;
import com.mm.neopanicguard.neopg.objects.EmergencyGroupsResponseJson;
import com.mm.neopanicguard.neopg.objects.JourneyDataResponseJson;
import com.mm.neopanicguard.neopg.objects.Place;
import com.mm.neopanicguard.neopg.objects.login.LoginResponse;
import com.mm.neopanicguard.neopg.objects.login.SettingsResponse;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettings;
import com.mm.neopanicguard.neopg.util.L;
import com.mm.neopanicguard.neopg.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Session {
    private static final String SHARED_PREFERENCES_FILE_NAME = "session_preferences";
    /**
     * Must be assigned before getInstance is first called; the constructor and getButtonEnabled
     * use it.
     */
    public static Context context ;

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static Session mInstance;
    public static EmergencyContactsResponseJson emergencyContactsResponseJson;
    public static EmergencyGroupsResponseJson emergencyGroupsResponseJson;
    public static JourneyDataResponseJson destinationListJson;
    public static DangerZonesResponseJson dangerZonesResponseJson;
    public static Place destinationPoint = new Place();
    public static Place startPoint = new Place();
    public static Place myCurrentLocation = new Place();
    public static String ACCESS_TOKEN;
    public static String FCM_TOKEN = "";
    public static Storage.AppState appState = Storage.AppState.TRACK;
    public static boolean isJourneyStart;
    /**
     * clearJourneyStatus replaces these lists with new ones rather than clearing them, so any
     * reference taken earlier still sees the old points.
     */
    public static ArrayList<LatLng> myRoute = new ArrayList<LatLng>();
    public static ArrayList<LatLng> googleDirectionsCoords = new ArrayList<LatLng>();
    public static boolean isMeetingRunning;
    public static String EVENT_ID = null;
    private SharedPreferences mSharedPreferences;
    public static String SIM_NO = null;
    public static boolean SOFT_ALERT;
    public static Boolean SHOULD_SHOW_SIMSERIAL_WARNING = false;
    public static String PROFILE_ALERT_SCREEN_NAME = "", PROFILE_CURRENT = "";
    public static boolean PROFILE_SHAKE_TO_ACTIVATE = true, PROFILE_ALARM = true, PROFILE_PULSE = true, PROFILE_VIDEORECORDING = true,PROFILE_HEARTBEAT = true;
    /**
     * 30 * 1000 is 30000; the low, medium and high levels all start at this same value.
     */
    public static int TRACKING_UPDATE_TIME_LOW = 30 * 1000;
    public static int TRACKING_UPDATE_TIME_MEDIUM = 30 * 1000;
    public static int TRACKING_UPDATE_TIME_HIGH = 30 * 1000;

    private static String PREFS_KEY_LOGIN_RESPONSE_BEAN = "PREFS_KEY_LOGIN_RESPONSE_BEAN";
    /**
     * Holds the same string as PREFS_KEY_LOGIN_RESPONSE_BEAN, so both names address one preference
     * entry; clearUserResponse removes what setLoginResponse writes.
     */
    private static String PREFS_KEY_LOGIN_RESPONSE_JSON = "PREFS_KEY_LOGIN_RESPONSE_BEAN";
    private static String PREFS_KEY_SETTINGS_RESPONSE_JSON = "PREFS_KEY_SETTINGS_RESPONSE_BEAN";
    private static String PREFS_KEY_REGISTRATION_SETTINGS_JSON = "PREFS_KEY_REGISTRATION_SETTINGS";
    public static boolean MANDOWN_FLAG = false;
    public static boolean isJourneyMeetingRunning_Journey = false;
    public static boolean isJourneyMeetingRunning_Meeting = false;
    public static boolean isMeetingWithMandown = false;
    public static boolean USE_FRONT_CAMERA = false;
    public static int PROFILE_TOUCH_AND_HOLD_LENGTH = 6;
    public static int PROFILE_SHAKE_STRENGTH = 55;
    public static int PROFILE_SHAKE_LENGTH = 0;
    public static int PROFILE_NUMBERS_OF_VIDEO = 1;
    public static int PROFILE_LENGTH_OF_VIDEO = 10;

    private Session() {
        // Settings persist in this private preferences file across restarts, unlike the static
        // fields, which reset with the process.
        mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }


    /******************************************************************************************************************
     *                                            Static Methods                                                      *
     ******************************************************************************************************************/

    public static Session getInstance() {
        if (mInstance == null) {
            mInstance = new Session();
        }
        return mInstance;
    }

    /******************************************************************************************************************
     *                                          Getter & Setter Methods                                               *
     ******************************************************************************************************************/

    private boolean currentNumberWarningShown = false;


    /**
     * The response is stored as a JSON string; apply writes it in the background, and any
     * serialization error is logged and dropped, leaving the previous value in place.
     */
    public void setLoginResponse(LoginResponse loginResponse) {
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            String json = new Gson().toJson(loginResponse, new TypeToken<LoginResponse>() {}.getType());
            editor.putString(PREFS_KEY_LOGIN_RESPONSE_JSON, json);
            editor.apply();
        } catch(Exception e){
            L.e(e.getMessage(), e);
        }
    }

    public LoginResponse getLoginResponse() {
        // An empty default marks "nothing stored", which becomes a null result.
        String json = mSharedPreferences.getString(PREFS_KEY_LOGIN_RESPONSE_JSON, "");
        if (!TextUtils.isEmpty(json)) {
            return new Gson().fromJson(json, new TypeToken<LoginResponse>() {}.getType());
        }
        return null;
    }

    public void setSettingsResponse(SettingsResponse responseJson) {
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            String json = new Gson().toJson(responseJson, new TypeToken<SettingsResponse>() {}.getType());
            editor.putString(PREFS_KEY_SETTINGS_RESPONSE_JSON, json);
            editor.apply();
        } catch(Exception e){
            L.e(e.getMessage(), e);
        }
    }

    /**
     * Each call reads and parses the stored JSON again, so the getters built on it pay that cost
     * every time.
     */
    public SettingsResponse getSettingsResponse() {
        String json = mSharedPreferences.getString(PREFS_KEY_SETTINGS_RESPONSE_JSON, "");
        if (!TextUtils.isEmpty(json)) {
            return new Gson().fromJson(json, new TypeToken<SettingsResponse>() {}.getType());
        }
        return null;
    }

    /**
     * Returns null when no settings are stored yet. The getters below check this result
     * before use.
     */
    public SettingsResponse.SettingsData getSettingsData() {
        SettingsResponse settingsResponse = getSettingsResponse();

        if (settingsResponse == null) return null;

        return settingsResponse.getData();
    }

    /**
     * Same JSON-in-preferences pattern as the login and settings responses, under its own key.
     */
    public void setRegistrationSettings(RegistrationSettings responseJson) {
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            String json = new Gson().toJson(responseJson, new TypeToken<RegistrationSettings>() {}.getType());
            editor.putString(PREFS_KEY_REGISTRATION_SETTINGS_JSON, json);
            editor.apply();
        } catch(Exception e){
            L.e(e.getMessage(), e);
        }
    }

    public RegistrationSettings getRegistrationSettings() {
        String json = mSharedPreferences.getString(PREFS_KEY_REGISTRATION_SETTINGS_JSON, "");
        if (!TextUtils.isEmpty(json)) {
            return new Gson().fromJson(json, new TypeToken<RegistrationSettings>() {}.getType());
        }
        return null;
    }

    /**
     * Replaces the current event id with a new one from Utils.getEventId.
     */
    public static void updateEventID() {
        EVENT_ID = Utils.getEventId();
    }

    /**
     * Resets the start and destination to new empty Place objects and drops the recorded and
     * direction routes.
     */
    public static void clearJourneyStatus() {
        startPoint = new Place();
        destinationPoint = new Place();
        myRoute = new ArrayList<LatLng>();
        isJourneyStart = false;
        myRoute = new ArrayList<LatLng>();
        googleDirectionsCoords = new ArrayList<LatLng>();
    }

    public static void clearMeetingStatus() {
        isMeetingRunning = false;
    }

    /**
     * commit writes synchronously, so the login entry is gone once this returns; settings and
     * registration settings stay stored.
     */
    public void clearUserResponse() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(PREFS_KEY_LOGIN_RESPONSE_BEAN);
        editor.commit();

        emergencyContactsResponseJson = null;
        EVENT_ID = null;
    }

    /******************************************************************************************************************
     *                                          Other Methods                                                         *
     ******************************************************************************************************************/

    public void signOut() {
        clearJourneyStatus();
        clearMeetingStatus();
        clearUserResponse();
    }

    /**
     * This does network I/O, so it must not run on the main thread. It returns null when an
     * IOException occurs or the data is no image.
     */
    public static Drawable drawableFromUrl(Context context, String url, int width, int height) {
        // The whole image is decoded before scaling; createScaledBitmap stretches it to exactly
        // width by height without filtering, and a width or height of 0 makes it throw. A
        // malformed URL is an IOException, so it yields null like other I/O failures.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            Bitmap mBitmap;
            try {
                mBitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                // Closed in its own finally so the stream is released even when decoding throws.
                inputStream.close();
            }
            if (mBitmap == null) {
                return null;
            }
            Bitmap newBitmap = Bitmap.createScaledBitmap(mBitmap, width, height, false);

            Drawable drawable = new BitmapDrawable(context.getResources(), newBitmap);
            return drawable;
        } catch (IOException e) {
            Log.e("Session", "drawableFromUrl", e);
        } finally {
            if (connection != null) {
                // Runs on every path, including the early null return and the exception path.
                connection.disconnect();
            }
        }
        return null;
    }


    /**
     * True only while both the journey flag and the meeting flag are set.
     */
    public static boolean isJourneyMeetingRunning() {
        return isJourneyMeetingRunning_Journey && isJourneyMeetingRunning_Meeting;
    }

    public static void clearJourneyMeeting() {
        isJourneyMeetingRunning_Journey = false;
        isJourneyMeetingRunning_Meeting = false;
    }

    /**
     * False when no settings are stored or the server sent no inreach value.
     */
    public boolean getInReachEnabled() {
        SettingsResponse.SettingsData data = getSettingsData();
        if (data != null && data.inreachEnabled != null) {
            return data.inreachEnabled;
        }

        return false;
    }

    public boolean getButtonEnabled() {
        // Read from RemoteConfig_ through the static context rather than from stored settings.
        return RemoteConfig_.getInstance_(context).hasFeature("panic_button");
    }

    /**
     * Kept only on the instance and never persisted, so it resets to false when the process
     * restarts.
     */
    public boolean isCurrentNumberWarningShown() {
        return currentNumberWarningShown;
    }

    public void setCurrentNumberWarningShown(boolean currentNumberWarningShown) {
        this.currentNumberWarningShown = currentNumberWarningShown;
    }

    public boolean getFlicEnabled() {
        SettingsResponse.SettingsData data = getSettingsData();
        if (data != null && data.flicEnabled != null) {
            return data.flicEnabled;
        }

        return false;
    }

    public String getAppPin() {
        SettingsResponse.SettingsData data = getSettingsData();
        // Null when no settings are stored; otherwise the stored value, which may itself be null.
        return data == null ? null : data.appPin;
    }

    public Integer getDuressPin() {
        SettingsResponse.SettingsData data = getSettingsData();
        if (data != null && data.appDuress != null) {
            // Parsed as a number, so a stored "0123" comes back as 123 and non-numeric text throws
            // NumberFormatException.
            return Integer.parseInt(data.appDuress);
        }

        return null;
    }

    /**
     * Each button is checked on its own and added in the fixed order vsn, inreach, flic; the list
     * is empty when none are enabled.
     */
    public List<ButtonTypes> getEnabledButtons() {
        List<ButtonTypes> buttonTypes = new ArrayList<>();
        if (getButtonEnabled()) {
            buttonTypes.add(ButtonTypes.vsn);
        }
        if (getInReachEnabled()) {
            buttonTypes.add(ButtonTypes.inreach);
        }
        if (getFlicEnabled()) {
            buttonTypes.add(ButtonTypes.flic);
        }
        return buttonTypes;
    }

    public enum ButtonTypes {
        vsn, inreach, flic;
    }
}
