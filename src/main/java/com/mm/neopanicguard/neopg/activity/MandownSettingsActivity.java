/*
 * Edits the man-down detection settings: non-movement on/off and minutes, shake sensitivity,
 * impact, and falling detection on/off and delay. Non-movement, sensitivity and impact are kept in
 * the "pg_mandown_preferences" SharedPreferences, and only saveSettings writes them. The falling
 * options go to Storage as soon as a control changes. onResume reloads every control, saveBtn
 * saves and closes, and restoreToDefault resets the controls without writing the preferences.
 * onStop passes the current values to FallingSensorManager. Seek bars hold zero-based indexes, so
 * each stored or shown value is progress + 1.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.sensormanagment.FallingSensorManager;

import java.text.DecimalFormat;

public class MandownSettingsActivity extends BaseActivity {

    /**
     * View fields are assigned in MandownSettingsActivity_.onViewChanged when the layout is set,
     * and they are null before setContentView.
     */
    SeekBar sensitivitySeekBar;

    SeekBar nonMovementSeekBar;

    TextView nonMovementTextView;

    TextView sensitivityTextView;

    CheckBox fallingEnableCheckBox;

    CheckBox nonmovementEnableCheckBox;

    SeekBar fallingTimeSeekBar;

    TextView fallingSecondsTextview;

    View impactRoot;

    CheckBox impactEnable;

    /**
     * Assigned in loadSettings on every resume. saveSettings reads it, so it must not run before
     * onResume has.
     */
    private SharedPreferences mandownPref;
    private SharedPreferences.Editor editor;

    /**
     * Moves both bars to index 2, which is shown and saved as 3. The seek bar listeners then
     * refresh the labels.
     */
    void resset(){
        nonMovementSeekBar.setProgress(2); // index
        sensitivitySeekBar.setProgress(2);
    }

    /**
     * Called by the sensitivity bar's listener on every change, including setProgress calls made
     * in code. Progress 0 shows "1" and progress 4 shows "5".
     */
    void onProgress(int progress) {
        sensitivityTextView.setText(String.valueOf(progress + 1));
    }

    void onNonMovementProgress(int progress) {
        nonMovementTextView.setText(String.valueOf(progress + 1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden on every resume, but impactEnable is still loaded and saved.
        impactRoot.setVisibility(View.GONE);
        loadSettings();
        // Attaches the falling listeners again on every resume, and each setter replaces the
        // previous listener.
        loadFallingSettings();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Falling settings are saved to Storage while the controls move, so leaving the screen is
        // when FallingSensorManager is told to update its settings.
        FallingSensorManager.getInstance(this).updateSettings();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.mandown_settings, menu);
        return true;
    }

    void hideActionBar(){
        getSupportActionBar().hide();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        // The settings item is consumed and does nothing.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadSettings() {
        mandownPref = this.getApplicationContext().getSharedPreferences(
                "pg_mandown_preferences", Context.MODE_PRIVATE);

        nonmovementEnableCheckBox.setChecked(mandownPref.getBoolean("nonmovement-enabled", false));

        // Stored values start at 1, so the default of 3 minutes becomes index 2. The label is
        // taken from the bar because setProgress clamps stored values that fall outside the bar's
        // range.
        nonMovementSeekBar.setProgress(mandownPref.getInt("minutes", 3) - 1);
        nonMovementTextView.setText(String.valueOf(nonMovementSeekBar.getProgress() + 1));

        sensitivitySeekBar.setProgress(mandownPref.getInt("sensitivity", 3) - 1);
        sensitivityTextView.setText(String.valueOf(sensitivitySeekBar.getProgress() + 1));

        impactEnable.setChecked(mandownPref.getBoolean("impact", false));
    }

    private void loadFallingSettings() {
        // Storage keeps the delay in milliseconds and the bar starts at 100 ms, so a stored 500
        // becomes progress 400.
        int fallingDelay = Storage.getInstance(getApplicationContext()).getFallingDelay() - 100;
        fallingTimeSeekBar.setProgress(fallingDelay);
        fallingSecondsTextview.setText(converToSeconds(fallingDelay));
        // Set before the listener below is attached, so loading does not write back to Storage.
        fallingEnableCheckBox.setChecked(Storage.getInstance(getApplicationContext()).isFallinEnable() > 0);

        // Each toggle saves the working mode at once: ALL_TIME when checked, NOT_WORK when
        // unchecked.
        fallingEnableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    Storage
                            .getInstance(getApplicationContext())
                            .setFallinfFeature(FallingSensorManager.WorkingMode.getID(FallingSensorManager.WorkingMode.ALL_TIME))
                            .save();
                } else {
                    Storage
                            .getInstance(getApplicationContext())
                            .setFallinfFeature(FallingSensorManager.WorkingMode.getID(FallingSensorManager.WorkingMode.NOT_WORK))
                            .save();
                }
            }
        });

        int id = Storage.getInstance(getApplicationContext()).isFallinEnable();

        FallingSensorManager.WorkingMode mode = FallingSensorManager.WorkingMode.getMode(id);

        // The listener is attached now, and setChecked only notifies it when the state changes.
        // This writes Storage only if the mode disagrees with the check set above. Any other mode
        // leaves the box as it was.
        switch (mode) {
            case NOT_WORK:
                fallingEnableCheckBox.setChecked(false);
                break;
            case ALL_TIME:
                fallingEnableCheckBox.setChecked(true);
                break;
        }

        // Repeats the earlier progress assignment before the seek bar listener exists, so it
        // triggers no save.
        fallingTimeSeekBar.setProgress(
                Storage.getInstance(getApplicationContext())
                .getFallingDelay() - 100
        );

        // Every step of a drag saves the delay, turning the index back into milliseconds: progress
        // 400 stores 500.
        fallingTimeSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                Storage.getInstance(getApplicationContext())
                        .setFallingDelay(i + 100).save();
                fallingSecondsTextview.setText(converToSeconds(i));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }



    private void saveSettings() {
        // Indexes are turned back into values that start at 1, and apply() writes the preferences
        // asynchronously.
        editor = mandownPref.edit();

        editor.putInt("sensitivity", sensitivitySeekBar.getProgress() + 1); // for index to real value
        editor.putInt("minutes", nonMovementSeekBar.getProgress() + 1);
        editor.putBoolean("nonmovement-enabled", nonmovementEnableCheckBox.isChecked());
        editor.putBoolean("impact", impactEnable.isChecked());
        editor.apply();
        Storage.getInstance(Session.context).save();
    }

    /**
     * Local settings are written before the server call starts, and then the screen closes.
     */
    void saveBtn() {
        saveSettings();
        saveServerSettings();
        finish();
    }

    void restoreToDefault() {
        // The server's value starts at 1, like the stored preference values.
        int normalSnsitivityStepNumber = Session.getInstance().getSettingsData().mandownSensitivity - 1;

        // Index 1, which displays as 2 minutes. None of these bar values reach the preferences
        // unless saveBtn runs later.
        nonMovementSeekBar.setProgress(1);
        sensitivitySeekBar.setProgress(normalSnsitivityStepNumber);

        impactEnable.setChecked(false);

        // If the box was checked, its listener saves NOT_WORK. The Storage call that follows sets
        // the same mode whether or not the box changed.
        fallingEnableCheckBox.setChecked(false);

        Storage.getInstance(getApplicationContext())
                .setFallinfFeature(
                        FallingSensorManager.WorkingMode
                                .getID(FallingSensorManager.WorkingMode.NOT_WORK));

        // SeekBar clamps the negative value to its minimum of 0. If that changes the progress, the
        // listener stores a 100 ms delay.
        fallingTimeSeekBar.setProgress(-99);
        // (1 + 100) / 1000 = 0.101, which "#.##" formats as "0.1", the same label that progress 0
        // gives.
        fallingSecondsTextview.setText(converToSeconds(1));

        Storage.getInstance(Session.context.getApplicationContext())
                .resetMandownEnabled();

        saveServerSettings();
    }

    /**
     * Takes a seek bar index, adds the 100 ms offset back and converts to seconds with at most two
     * decimals: 400 gives "0.5" and 1150 gives "1.25".
     */
    private String converToSeconds(int delay) {
        DecimalFormat c = new DecimalFormat("#.##");
        return c.format((delay + 100.0F) / 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        onCrash();
    }

    /**
     * Empty here. MandownSettingsActivity_ overrides it so that this body runs on a background
     * thread.
     */
    void saveServerSettings(){}

    /**
     * Maps each of the six info icons to its explanation string and shows it in a dialog whose OK
     * button only closes it.
     */
    void onInfo(View view) {
        int messageId = 0;
        switch (view.getId()) {
            case R.id.info_sensitivity_level:
                messageId = R.string.sensitivity_level_info;
                break;
            case R.id.info_minutes_non_movement:
                messageId = R.string.minutes_non_movement_info;
                break;
            case R.id.info_falling_detection:
                messageId = R.string.falling_detection_info;
                break;
            case R.id.info_falling_seconds:
                messageId = R.string.falling_seconds_info;
                break;
            case R.id.info_nonmovement:
                messageId = R.string.info_enable_non_movement;
                break;
            case R.id.info_impact:
                messageId = R.string.info_mandown_impact;
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messageId);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.show();
    }

}
