/*
 * Two check boxes that show and edit the vibration and sound notification flags kept in a private
 * SharedPreferences file. onCreateView reads both flags, defaulting to false, to set the boxes'
 * starting state. Each click writes that box's new state back with apply, so a change is stored at
 * once without any save step. The public constants are the file name and keys, so other code can
 * read the same settings.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.mm.neopanicguard.neopg.R;

public class BluetoothNotificationsDialog extends DialogFragment {

    /**
     * Used as preference keys within NOTIFICATION_SETTINGS_PREFS, not put into intents here.
     */
    public static final String NOTIFICATION_VIBRO_EXTRA = "com.mm.neopanicguard.neopg.fragment.dialogs.NOTIFICATION_VIBRO_EXTRA";
    public static final String NOTIFICATION_SOUND_EXTRA = "com.mm.neopanicguard.neopg.fragment.dialogs.NOTIFICATION_SOUND_EXTRA";
    /**
     * Name of the private SharedPreferences file that holds both flags.
     */
    public static final String NOTIFICATION_SETTINGS_PREFS = "com.mm.neopanicguard.neopg.fragment.dialogs.NOTIFICATION_SETTINGS_PREFS";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bluetooth_notifications, container, false);
        final CheckBox vibrate = v.findViewById(R.id.vibrate_cb);
        final CheckBox sound = v.findViewById(R.id.sound_cb);

        // A key that has never been written reads as false, so both boxes start unchecked until
        // the user first clicks one.
        vibrate.setChecked(getActivity().getSharedPreferences(NOTIFICATION_SETTINGS_PREFS, Context.MODE_PRIVATE)
                .getBoolean(NOTIFICATION_VIBRO_EXTRA, false));
        sound.setChecked(getActivity().getSharedPreferences(NOTIFICATION_SETTINGS_PREFS, Context.MODE_PRIVATE)
                .getBoolean(NOTIFICATION_SOUND_EXTRA, false));

        // The click listener runs after the box has toggled, so isChecked() is the new state. The
        // setChecked calls above do not fire click listeners, so the starting values are not
        // written back.
        vibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSharedPreferences(NOTIFICATION_SETTINGS_PREFS, Context.MODE_PRIVATE)
                        .edit().putBoolean(NOTIFICATION_VIBRO_EXTRA, vibrate.isChecked()).apply();
            }
        });

        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSharedPreferences(NOTIFICATION_SETTINGS_PREFS, Context.MODE_PRIVATE)
                        .edit().putBoolean(NOTIFICATION_SOUND_EXTRA, sound.isChecked()).apply();
            }
        });


        return v;
    }
}
