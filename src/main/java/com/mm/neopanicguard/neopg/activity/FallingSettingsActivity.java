/*
 * Binds the fall-detection settings screen to Storage: a checkbox switches the working mode
 * between ALL_TIME and NOT_WORK, and two seek bars set the fall delay and the sensitivity. Seek
 * bar progress is offset from the stored value (delay = progress + 100, sensitivity = progress +
 * 20), and each change is saved at once. resume loads the values and attaches the listeners,
 * restoreToDefault writes the defaults, and onStop asks FallingSensorManager to update its
 * settings.
 */
package com.mm.neopanicguard.neopg.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.sensormanagment.FallingSensorManager;
import com.mm.neopanicguard.neopg.sensormanagment.TestFallsActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.text.DecimalFormat;

@EActivity(R.layout.activity_falling_settings)
public class FallingSettingsActivity extends BaseActivity {
    @ViewById(R.id.falling_enable)
    CheckBox checkBox;

    @ViewById(R.id.falling_time)
    SeekBar seekBar;

    @ViewById(R.id.falling_seconds_textview)
    TextView fallingSecondsTextview;

    @ViewById
    SeekBar sensitivityG_seek_bar;

    @ViewById(R.id.g_power_textview)
    TextView sensitivityTextView;

    /**
     * Runs once the views are bound. Example: a stored delay of 300 gives progress 200 and a label
     * of 0.3 seconds.
     */
    @AfterViews
    protected void resume() {
        int progress = Storage.getInstance(getApplicationContext()).getFallingDelay() - 100;
        seekBar.setProgress(progress);
        fallingSecondsTextview.setText(converToSeconds(progress));
        // Any positive mode checks the box. The switch below then decides for the two known modes,
        // and any other mode keeps this result.
        checkBox.setChecked(Storage.getInstance(getApplicationContext()).isFallinEnable() > 0);
        // This is a click listener rather than a checked-change one, so the setChecked calls here
        // and in restoreToDefault write nothing; only user taps save.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    Storage.getInstance(getApplicationContext()).setFallinfFeature(FallingSensorManager.WorkingMode.getID(FallingSensorManager.WorkingMode.ALL_TIME)).save();
                } else {
                    Storage.getInstance(getApplicationContext()).setFallinfFeature(FallingSensorManager.WorkingMode.getID(FallingSensorManager.WorkingMode.NOT_WORK)).save();
                }
            }
        });
        int fallinEnable = Storage.getInstance(getApplicationContext()).isFallinEnable();
        switch (FallingSensorManager.WorkingMode.getMode(fallinEnable)) {
            case NOT_WORK:
                checkBox.setChecked(false);
                break;
            case ALL_TIME:
                checkBox.setChecked(true);
                break;
        }
        // The sensitivity seek bar starts at 20
        int sensitivityProgress = Storage.getInstance(getApplicationContext()).getSensitivity() - 20;
        sensitivityTextView.setText("" + (sensitivityProgress + 20));
        // The progress is set before the listener is attached, so loading the stored value doesn't
        // save it back. The same holds for the delay bar below.
        sensitivityG_seek_bar.setProgress(sensitivityProgress);
        sensitivityG_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int increaseProgress = progress + 20;
                // Saved on every progress step, including each step of a drag; progress 5 stores
                // and shows 25.
                Storage.getInstance(getApplicationContext()).setSensitivity(increaseProgress).save();
                sensitivityTextView.setText("" + (increaseProgress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBar.setProgress(Storage.getInstance(getApplicationContext()).getFallingDelay() - 100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Storage.getInstance(getApplicationContext()).setFallingDelay(progress + 100).save();
                fallingSecondsTextview.setText(converToSeconds(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * setChecked fires no click listener, so ALL_TIME is saved explicitly here. The seek bars save
     * through their change listeners, which fire only when the progress actually moves.
     */
    @Click(R.id.button_mandown_restore)
    void restoreToDefault() {
        checkBox.setChecked(true);
        Storage.getInstance(getApplicationContext()).setFallinfFeature(FallingSensorManager.WorkingMode.getID(FallingSensorManager.WorkingMode.ALL_TIME)).save();
        // Progress 200 stores a delay of 300, shown as 0.3 seconds.
        final int progress = 200;
        seekBar.setProgress(progress);
        fallingSecondsTextview.setText(converToSeconds(progress));
        sensitivityG_seek_bar.setProgress(5);
    }

    // Seek bar progress is the falling delay in milliseconds minus 100
    private String converToSeconds(int progress) {
        // Shows up to two decimals, drops trailing zeros and uses the default locale's separator:
        // progress 150 gives 250 / 1000 = 0.25, and progress 400 gives 0.5.
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        return getString(R.string.falling_seconds) + " " + decimalFormat.format(((progress + 100.0f) / 1000.0f)) + "";
    }

    /**
     * Values are already saved on each change; the sensor manager is told to update its settings
     * once per stop, not on every seek bar step.
     */
    @Override
    protected void onStop() {
        super.onStop();
        FallingSensorManager.getInstance(this).updateSettings();
    }

    @Click(R.id.test)
    void startTest() {
        startActivity(new Intent(this, TestFallsActivity.class));
    }
}
