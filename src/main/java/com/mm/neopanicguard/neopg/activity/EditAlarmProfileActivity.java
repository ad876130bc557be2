/*
 * Lets the user edit one of three alarm profiles (personal, deterrent, stealth), each kept in its
 * own private SharedPreferences file. The bundleProfileName value picks that file, the profile
 * name, and the prefix of the string resources that supply default values. loadFromSettings fills
 * the checkboxes and seek bars from the chosen file, and saveSettings writes them back. Switching
 * the mode radio saves the current profile, switches the Storage profile and reloads. A picked
 * JPEG is downsampled, saved as a PNG under external storage, and recorded both in Storage and in
 * the profile preferences.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EditAlarmProfileActivity extends BaseActivity {

    private static final String TAG = " EditAlarmProfileA";
    /**
     * One of "edit_personal", "edit_deterrent" or "edit_stealth"; it must be set before
     * loadFromSettings, getPrefix or the default lookups run, because each of them compares it
     * with equals.
     */
    String bundleProfileName;
    String profileName;
    /**
     * Set as a side effect of getProfilePreference; later used for the mode check in
     * loadFromSettings and as the wallpaper file name prefix.
     */
    String profilePrefsName;

    SharedPreferences sharedPreferences;
    /**
     * Used both as the preference key and, with a profile prefix, as the name of the default
     * string resource.
     */
    public static final String USE_FRONT_CAMERA = "use_front_camera";

    SharedPreferences.Editor sharedEditor;
    Storage storage;

    View shake_to_raise_container, slide_to_raise_container, alarm_container, alarm_title_container;
    RadioGroup modeRadioGroup;
    RadioButton modeDeterrent, modeStealth;
    CheckBox alarmCheckBox, shakeCheckBox, slideCheckBox, pulseCheckBox, hearbeatCheckBox, videoCheckBox, useFrontCameraCheckBox;
    SeekBar videoSeekBar, shakeSeekBar, lengthSeekBar, pressAndHoldSeekBar, videoLengthSeekBar;
    View video_record_layout;
    TextView videosCountTextView, shakeLengthTextView, shakeStrengthTextView, pressAndHoldLengthTextView,  videoLengthTextView;

    /**
     * Maps the bundle value to the preference file name, for example "edit_stealth" gives
     * "stealth_profile". If nothing matches, profilePrefsName keeps whatever value it already
     * held.
     */
    private SharedPreferences getProfilePreference() {
        if (bundleProfileName.equals("edit_personal")) {
            profilePrefsName = "personal_profile";
        }
        if (bundleProfileName.equals("edit_deterrent")) {
            profilePrefsName = "deterrent_profile";
        }
        if (bundleProfileName.equals("edit_stealth")) {
            profilePrefsName = "stealth_profile";
        }
        Log.d("TAG", "loading prefs for " + profilePrefsName);
        return getApplicationContext().getSharedPreferences(profilePrefsName, MODE_PRIVATE);
    }

    private String getProfileName() {
        if (bundleProfileName.equals("edit_personal")) {
            profileName = "personal";
        }
        if (bundleProfileName.equals("edit_deterrent")) {
            profileName = "deterrent";
        }
        if (bundleProfileName.equals("edit_stealth")) {
            profileName = "stealth";
        }
        Log.d("TAG", "profileName " + profileName);
        return profileName;
    }

    void saveBtn() {
        saveSettings();
        updateGlobalAppSettings();
        storage.release();
        this.finish();
    }

    void hideUIByBuildConfig() {
        findViewById(R.id.shake_strength_text_view).setVisibility(View.GONE);
        findViewById(R.id.shake_strength_text_percents).setVisibility(View.GONE);
    }

    /**
     * Must run before onResume, which calls sharedPreferences.edit() and therefore needs the field
     * already assigned here.
     */
    void loadFromSettings() {
        Log.d("TAG", "load settings");
        sharedPreferences = getProfilePreference();
        sharedEditor = sharedPreferences.edit();
        Log.d("TAG", "pref name " + profilePrefsName);
        loadSettingsFromPref();

        // Deterrent shows the siren rows and hides the fake-background rows; stealth does the
        // reverse. The personal profile matches neither branch, so the radio group and these rows
        // are left as they are.
        if (profilePrefsName.equals("deterrent_profile")) {
            modeRadioGroup.check(R.id.mode_deterrent);
            alarm_title_container.setVisibility(View.VISIBLE);
            alarm_container.setVisibility(View.VISIBLE);
            findViewById(R.id.alert_background_row).setVisibility(View.GONE);
            findViewById(R.id.alert_background_row_title).setVisibility(View.GONE);
        }
        if (profilePrefsName.equals("stealth_profile")) {
            modeRadioGroup.check(R.id.mode_stealth);
            alarm_title_container.setVisibility(View.GONE);
            alarm_container.setVisibility(View.GONE);
            findViewById(R.id.alert_background_row).setVisibility(View.VISIBLE);
            findViewById(R.id.alert_background_row_title).setVisibility(View.VISIBLE);
        }

        // The listener is set again on every call. The equalsIgnoreCase guard stops re-entry:
        // after a switch, bundleProfileName already equals the mode, so the check() made by the
        // nested loadFromSettings cannot trigger another save and reload.
        modeRadioGroup.setOnCheckedChangeListener(
                (RadioGroup group, int checkedId) -> {
                    String mode = "";
                    switch (checkedId) {
                        case R.id.mode_deterrent:
                            mode = "edit_deterrent";
                            break;
                        case R.id.mode_stealth:
                            mode = "edit_stealth";
                            break;
                    }
                    Log.d("TAG", "mode " + mode);
                    if (!bundleProfileName.equalsIgnoreCase(mode)) {
                        // Saving first stores the edits into the old profile's file, because
                        // sharedEditor still points there until loadFromSettings swaps it.
                        saveSettings();
                        bundleProfileName = mode;
                        if ("edit_deterrent".equalsIgnoreCase(mode)) {
                            storage.setProfile("deterrent");
                        } else if ("edit_stealth".equalsIgnoreCase(mode)) {
                            storage.setProfile("stealth");
                        }
                        storage.save();
                        loadFromSettings();
                    }
                }
        );

        slide_to_raise_container.setVisibility(View.VISIBLE);
        shake_to_raise_container.setVisibility(View.VISIBLE);
    }

    void hideActionBar() {
        getSupportActionBar().hide();
    }

    void hideVideoRecordingIfNeeded() {
        video_record_layout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        // A fresh editor and a fresh Storage instance are taken on each resume, so saveBtn and the
        // mode listener have them available even after an earlier release.
        sharedEditor = sharedPreferences.edit();
        storage = Storage.getInstance(getApplicationContext());
        super.onResume();
    }

    /**
     * Seek bars are zero-based, so some values are shifted on save. video_number stores
     * progress+1, and video_length stores (progress+1)*10, so progress 2 is saved as "30". The
     * strength and length values are stored as raw progress. commit writes them synchronously
     * before returning.
     */
    private void saveSettings() {
        Log.d("TAG", "saving settings");
        Log.d("TAG", "shake strength save " + shakeSeekBar.getProgress());

        sharedEditor.putBoolean("alarm", alarmCheckBox.isChecked());
        sharedEditor.putBoolean("slide_activate", slideCheckBox.isChecked());
        sharedEditor.putBoolean("shake_active", shakeCheckBox.isChecked());
        sharedEditor.putBoolean("pulse", pulseCheckBox.isChecked());
        sharedEditor.putBoolean("heartbeat", hearbeatCheckBox.isChecked());
        sharedEditor.putBoolean("video", videoCheckBox.isChecked());
        sharedEditor.putBoolean(USE_FRONT_CAMERA, useFrontCameraCheckBox.isChecked());
        sharedEditor.putString("shake_strength", String.valueOf(shakeSeekBar.getProgress()));
        sharedEditor.putString("shake_length", String.valueOf(lengthSeekBar.getProgress()));
        sharedEditor.putString("press_and_hold_length", String.valueOf(pressAndHoldSeekBar.getProgress()));
        sharedEditor.putString("video_number", String.valueOf(videoSeekBar.getProgress() + 1));
        sharedEditor.putString("video_length", String.valueOf((videoLengthSeekBar.getProgress() + 1) * 10));

        sharedEditor.commit();
        saveServerSettings();
    }

    void saveServerSettings() {

    }
    /**
     * Loading reverses the save encoding: a stored video_length of "30" becomes 30/10-1 = 2, and
     * video_number "3" becomes progress 2. Missing keys fall back to Session values or to prefixed
     * string resources. Integer.parseInt throws if a stored or default string is not a number.
     */
    private void loadSettingsFromPref() {
        alarmCheckBox.setChecked(sharedPreferences.getBoolean("alarm",
                Session.getInstance().getSettingsData().alarmSecondShake));
        slideCheckBox.setChecked(sharedPreferences.getBoolean("slide_activate",
                getDefaultBooleanSetting("slide_activate")));
        shakeCheckBox.setChecked(sharedPreferences.getBoolean("shake_active",
                getDefaultBooleanSetting("shake_active")));
        pulseCheckBox.setChecked(sharedPreferences.getBoolean("pulse",
                getDefaultBooleanSetting("pulse")));
        hearbeatCheckBox.setChecked(sharedPreferences.getBoolean("heartbeat",
                getDefaultBooleanSetting("heartbeat")));
        videoCheckBox.setChecked(sharedPreferences.getBoolean("video",
                getDefaultBooleanSetting("video")));
        useFrontCameraCheckBox.setChecked(sharedPreferences.getBoolean(USE_FRONT_CAMERA,
                getDefaultBooleanSetting(USE_FRONT_CAMERA)));
        videoSeekBar.setProgress(Integer.parseInt(sharedPreferences.getString("video_number",
                getDefaultStringSetting("video_number"))) - 1);
        shakeSeekBar.setProgress(Integer.parseInt(sharedPreferences.getString("shake_strength",
                getDefaultStringSetting("shake_strength"))));
        lengthSeekBar.setProgress(Integer.parseInt(sharedPreferences.getString("shake_length",
                getDefaultStringSetting("shake_length"))));
        pressAndHoldSeekBar.setProgress(Integer.parseInt(sharedPreferences.getString("press_and_hold_length",
                getDefaultStringSetting("press_and_hold_length"))));
        videoLengthSeekBar.setProgress(Integer.parseInt(sharedPreferences.getString("video_length",
                getDefaultStringSetting("video_length"))) / 10 - 1);
        videoLengthTextView.setText(sharedPreferences.getString("video_length",
                getDefaultStringSetting("video_length")));

        // The length labels show progress+1 while strength shows the raw progress, matching the
        // *ProgressChange handlers below.
        videosCountTextView.setText(String.valueOf(videoSeekBar.getProgress() + 1));
        shakeLengthTextView.setText(String.valueOf(lengthSeekBar.getProgress() + 1));
        pressAndHoldLengthTextView.setText(String.valueOf(pressAndHoldSeekBar.getProgress() + 1));
        shakeStrengthTextView.setText(String.valueOf(shakeSeekBar.getProgress()));

        Log.d("TAG", "shake strength load " + sharedPreferences.getString("shake_strength",
                getDefaultStringSetting("shake_strength")));
    }

    /**
     * pulse and heartbeat take their defaults from the Session settings. Any other key looks up a
     * prefixed string resource such as "d_video" and is true only when that string is exactly
     * "on". If getIdentifier finds nothing it returns 0, getString(0) throws NotFoundException,
     * and the result stays false.
     */
    private boolean getDefaultBooleanSetting(String key) {
        boolean on = false;
        switch (key) {
            case "pulse":
                return Session.getInstance().getSettingsData().pulse_enabled;
            case "heartbeat":
                return Session.getInstance().getSettingsData().heartbeat_enabled;
            default:
                try {
                    int id = getResources().getIdentifier(getPrefix(key), "string", getPackageName());
                    String value = getResources().getString(id);
                    on = value.equals("on");
                } catch (Resources.NotFoundException e) {
                    Log.w(TAG, String.format("getDefaultBooleanSetting(%s): %s", key, e.getLocalizedMessage()));
                }
                break;
        }
        return on;
    }

    /**
     * Unlike the boolean variant, this has no catch, so a missing resource throws
     * Resources.NotFoundException to the caller.
     */
    private String getDefaultStringSetting(String key) {
        int id = getResources().getIdentifier(getPrefix(key), "string", getPackageName());
        return getResources().getString(id);
    }

    /**
     * Prepends "p_", "d_" or "s_" by profile, for example "video_number" in edit_stealth becomes
     * "s_video_number". For an unrecognised bundle value the key comes back unchanged.
     */
    private String getPrefix(String key) {
        if (bundleProfileName.equals("edit_personal")) {
            key = "p_" + key;
        }
        if (bundleProfileName.equals("edit_deterrent")) {
            key = "d_" + key;
        }
        if (bundleProfileName.equals("edit_stealth")) {
            key = "s_" + key;
        }
        return key;
    }

    void shakeLengthProgressChange(int progress) {
        shakeLengthTextView.setText(String.valueOf(progress + 1));
    }

    void pressAndHoldLengthProgressChange(int progress) {
        pressAndHoldLengthTextView.setText(String.valueOf(progress + 1));
    }

    void shakeProgressChange(int progress) {
        shakeStrengthTextView.setText(String.valueOf(progress));
    }

    void videoCountProgressChange(int progress) {
        videosCountTextView.setText(String.valueOf(progress + 1));
    }

    /**
     * Mirrors the save encoding: progress 0 shows 10, progress 5 shows 60.
     */
    void videoLengthProgressChange(int progress) {
        videoLengthTextView.setText(String.valueOf((progress + 1) * 10));
    }

    /**
     * Keeps slide and shake activation mutually exclusive. Both are cleared first, then only the
     * one whose view tag matches is checked; any other tag leaves both off.
     */
    void alarmActivMethodClick(View view) {
        String tag = view.getTag().toString();
        shakeCheckBox.setChecked(false);
        slideCheckBox.setChecked(false);

        if (tag.equals("slide_to_activate_checkbox")){
            slideCheckBox.setChecked(true);
        }
        if (tag.equals("shake_to_activate_checkbox")) {
            shakeCheckBox.setChecked(true);
        }
    }

    /**
     * The result arrives in onActivityResult under request code 111.
     */
    void replaceAlertBG() {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/jpeg");
        startActivityForResult(i, ACTIVITY_RESULT_SELECT_PHOTO);
    }

    private static int ACTIVITY_RESULT_SELECT_PHOTO = 111;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handle image file
        if (requestCode == ACTIVITY_RESULT_SELECT_PHOTO) {
            if (resultCode == RESULT_OK) {
                try {
                    final Uri imageUri = data.getData();

                    // Two passes are made over the image: the first reads only its dimensions, the
                    // second decodes it at the chosen sample size. The stream is reopened between
                    // passes because the first one is consumed and closed.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;   // Read only the image bounds first
                    int maxWidth = 512;
                    int maxHeight = 512;

                    try {
                        InputStream boundsIn = getContentResolver().openInputStream(imageUri);
                        try {
                            BitmapFactory.decodeStream(boundsIn, null, options);
                        } finally {
                            if (boundsIn != null) boundsIn.close();
                        }
                    } catch (FileNotFoundException e) {
                        return;
                    }

                    // Calculate inSampleSize;   set our options
                    options.inSampleSize = 1;
                    // The sample size doubles while both halved sides stay at least 512. For a
                    // 3000x2000 image, the first pass gives 1500x1000 with a sample size of 2.
                    // Next, 750 is at least 512 but 500 is not, so the loop stops and the image is
                    // decoded at about half size.
                    while ((options.outWidth  / 2) >= maxWidth &&
                            (options.outHeight / 2) >= maxHeight) {
                        options.outWidth         /= 2;
                        options.outHeight        /= 2;
                        options.inSampleSize *= 2;
                    }
                    options.inJustDecodeBounds = false;
                    options.inDither           = false;
                    options.inPurgeable        = true;
                    options.inInputShareable   = true;
                    options.inTempStorage      = new byte[16 * 1024];

                    Bitmap theBitmap = null;
                    try {
                        InputStream imageIn = getContentResolver().openInputStream(imageUri);
                        try {
                            theBitmap = BitmapFactory.decodeStream(imageIn, null, options);
                        } finally {
                            if (imageIn != null) imageIn.close();
                        }
                    }
                    catch(FileNotFoundException e) {
                        return;
                    }

                    // Create the directory if it does not exist yet
                    File directory = new File(Environment.getExternalStorageDirectory(), "/emergency");
                    // mkdir returns false both when the directory already exists and when creation
                    // fails; the code goes on either way and relies on the write below to fail if
                    // it must.
                    if(directory.mkdir())
                        Log.v(TAG, "Emergency dir created: " + directory.toString());
                    else
                        Log.v(TAG, "Assume Emergency dir already exists: " + directory.toString());

                    // One file per profile, for example "stealth_profile_fakedesktop.png", so each
                    // profile has its own background and a new pick overwrites the last.
                    File file = new File(directory, profilePrefsName + "_fakedesktop.png");
                    FileOutputStream stream = null;
                    try {
                        stream = new FileOutputStream(file);
                        theBitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                        Log.v(TAG, "Image scaled to " + file.getAbsolutePath());
                        // Storage receives the absolute path, while the profile preferences below
                        // receive only the file name.
                        Storage.getInstance(getApplicationContext())
                                .setWallpaperPath(file.getAbsolutePath(),profilePrefsName)
                                .release();
                        sharedEditor.putString("fake_desktop", profilePrefsName + "_fakedesktop.png");
                        sharedEditor.commit();
                    } catch (Exception e) {
                        Log.d(TAG, "Failed to save file: " + file.getAbsolutePath() + ", e = " + e.getMessage());
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                Log.d(TAG, "Failed to close file: " + file.getAbsolutePath());
                            }
                        }
                    }
                    // Exceptions raised here or earlier in this block that are not
                    // FileNotFoundException reach the outer catch and show the incorrect-file
                    // dialog; a missing file returns with no message.
                    theBitmap.recycle();
                } catch (Exception e) {
                    showErrorDialog(getString(R.string.incorrect_file));
                    return;
                }
            }
        }
    }

    void heartbeatHideIfNeeded() {
        findViewById(R.id.hearbeat_container).setVisibility(View.GONE);
        hideHapticFeedbacTitle();
    }

    void hideHapticFeedbacTitle() {
    }
    void pulseHideIfNeeded() {
        hideHapticFeedbacTitle();
    }

    /**
     * Only resets the widgets from Session values and prefixed resources; nothing is written to
     * preferences until saveSettings runs, for example through saveBtn. Shake strength comes from
     * the Session value, not from a resource.
     */
    void resetSettings() {
        boolean alarm_toshow = Session.getInstance().getSettingsData().alarmSecondShake;
        int shake_strength_toshow = Session.getInstance().getSettingsData().shakeStrength;
        boolean pulse_toshow = Session.getInstance().getSettingsData().pulse_enabled;
        boolean heartbeat_toshow = Session.getInstance().getSettingsData().heartbeat_enabled;
        alarmCheckBox.setChecked(alarm_toshow);
        slideCheckBox.setChecked(getDefaultBooleanSetting("slide_activate"));
        shakeCheckBox.setChecked(getDefaultBooleanSetting("shake_active"));
        pulseCheckBox.setChecked(pulse_toshow);
        hearbeatCheckBox.setChecked(heartbeat_toshow);
        videoCheckBox.setChecked(getDefaultBooleanSetting("video"));

        useFrontCameraCheckBox.setChecked(getDefaultBooleanSetting(USE_FRONT_CAMERA));
        // The seek bar progress is the number of videos minus one
        videoSeekBar.setProgress(Integer.parseInt(getDefaultStringSetting("video_number")) - 1);
        shakeSeekBar.setProgress(shake_strength_toshow);
        lengthSeekBar.setProgress(Integer.parseInt(getDefaultStringSetting("shake_length")));
        pressAndHoldSeekBar.setProgress(Integer.parseInt(getDefaultStringSetting("press_and_hold_length")));
        // A default of "30" gives progress 30/10-1 = 2, the same decoding used in
        // loadSettingsFromPref.
        videoLengthSeekBar.setProgress(Integer.parseInt(getDefaultStringSetting("video_length")) / 10 - 1);
        videoLengthTextView.setText(getDefaultStringSetting("video_length"));
        saveServerSettings();
    }

    @Override
    protected void onStart() {
        super.onStart();
        onCrash();
    }

    /**
     * Maps each info button id to its help string. The dialog's OK button has an empty handler and
     * only closes the dialog.
     */
    void onInfo(View view) {
        int messageId = 0;
        switch (view.getId()) {
            case R.id.info_light_and_sound_siren:
                messageId = R.string.alarm_hint;
                break;
            case R.id.info_slide_to_raise:
                messageId = R.string.slide_for_activate_info;
                break;
            case R.id.info_shake_to_raise:
                messageId = R.string.shake_for_activate_info;
                break;
            case R.id.info_shake_strength:
                messageId = R.string.shake_strength_info;
                break;
            case R.id.info_shake_length:
                messageId = R.string.shake_length_info;
                break;
            case R.id.info_vibrate_in_tracking_mode:
                messageId = R.string.pulse_info;
                break;
            case R.id.info_vibrate_in_alert_mode:
                messageId = R.string.vibrate_in_alert_mode_info;
                break;
            case R.id.info_video_recording:
                messageId = R.string.video_recording_info;
                break;
            case R.id.info_number_of_videos:
                messageId = R.string.number_of_videos_info;
                break;
            case R.id.info_video_length:
                messageId = R.string.video_length_info;
                break;
            case R.id.info_use_front_camera:
                messageId = R.string.use_front_camera_info;
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messageId);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) { }
        });
        builder.show();

    }
}
