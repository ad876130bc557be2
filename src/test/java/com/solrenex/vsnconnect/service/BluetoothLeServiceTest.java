package com.solrenex.vsnconnect.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.PanicButtonSettingsActivity_;
import com.solrenex.vsnconnect.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.mm.neopanicguard.neopg.activity.BluetoothConnectWizardActivityTest.pair;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class BluetoothLeServiceTest {
    private final Host host = new Host();

    /** A press held over 3 s raises the alert; the alert screens' cancel (ACTION_TOGGLE_ALERT) silences the button. */
    @Test
    public void pressHeldOverThreeSecondsRaisesTheAlert() throws Exception {
        Phone.PanicButton button = pair(host, "C0:FF:EE:00:00:03", "Bag button");
        button.press(true);
        host.settle(5000);
        assertEquals(Storage.TriggerType.VSN.value, host.current.getIntent().getIntExtra(Storage.TRIGGER_TYPE, -1));
        host.current.startService(new Intent(host.current, BluetoothLeService.class).setAction("com.solrenex.vsnconnect.ACTION_TOGGLE_ALERT"));
        host.settle(2500);
        assertArrayEquals(new byte[]{0}, button.service.getCharacteristic(Constants.URGENT_ALERT_CONFIG).getValue());
    }

    @Test
    public void releaseBeforeThreeSecondsRaisesNothing() throws Exception {
        Phone.PanicButton button = pair(host, "C0:FF:EE:00:00:04", "Bag button");
        button.press(true);
        host.settle(2000);
        button.press(false);
        host.settle(2500);
        assertEquals(PanicButtonSettingsActivity_.class, host.current.getClass());
    }

    /** Losing the button vibrates as the notification settings say; the button back in range reconnects. */
    @Test
    public void lostButtonWarnsAndReconnects() throws Exception {
        Phone.PanicButton button = pair(host, "C0:FF:EE:00:00:05", "Bag button");
        host.click("notification_setting_btn").click("vibrate_cb").click("sound_cb");
        button.leave();
        host.settle(200);
        assertTrue(shadowOf((Vibrator) host.current.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        button.advertise();
        host.settle(500);
        assertTrue(BluetoothLeService.isPaired(host.current));
    }
}
