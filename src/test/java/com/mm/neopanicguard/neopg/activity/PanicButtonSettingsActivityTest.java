package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.solrenex.vsnconnect.Constants;
import com.solrenex.vsnconnect.service.BluetoothLeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class PanicButtonSettingsActivityTest {
    private final Host host = new Host();

    /** Find sounds the button's immediate alert until OK; a rename outlives the screen. */
    @Test
    public void findSoundsTheButtonAndRenameIsStored() throws Exception {
        Phone.PanicButton button = BluetoothConnectWizardActivityTest.pair(host, "C0:FF:EE:00:00:02", "Bag button");
        // The alert level is written once the queue's timer has echoed stealth mode 0.
        host.click("find_panic_btn").until(() -> Arrays.equals(new byte[]{2}, button.alert.getCharacteristic(Constants.IMMEDIATE_ALERT_ALERT_LEVEL).getValue()));
        assertArrayEquals(new byte[]{2}, button.alert.getCharacteristic(Constants.IMMEDIATE_ALERT_ALERT_LEVEL).getValue());
        host.click("find_button_ok").until(() -> Arrays.equals(new byte[]{0}, button.alert.getCharacteristic(Constants.IMMEDIATE_ALERT_ALERT_LEVEL).getValue()));
        assertArrayEquals(new byte[]{0}, button.alert.getCharacteristic(Constants.IMMEDIATE_ALERT_ALERT_LEVEL).getValue());

        host.click("rename_btn").type("button_name_edit", "Coat button").click("button_name_ok");
        assertEquals("Coat button", BluetoothConnectWizardActivityTest.stored(host).getDisplayName());
    }

    /** Losing the button vibrates as the notification settings say; the button back in range reconnects. */
    @Test
    public void lostButtonWarnsAndReconnects() throws Exception {
        Phone.PanicButton button = BluetoothConnectWizardActivityTest.pair(host, "C0:FF:EE:00:00:05", "Bag button");
        host.click("notification_setting_btn").click("vibrate_cb").click("sound_cb");
        button.leave();
        host.settle(200);
        assertTrue(shadowOf((Vibrator) host.current.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        button.advertise();
        host.settle(500);
        assertTrue(BluetoothLeService.isPaired(host.current));
    }
}
