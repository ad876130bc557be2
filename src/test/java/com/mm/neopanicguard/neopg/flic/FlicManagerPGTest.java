package com.mm.neopanicguard.neopg.flic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.Storage;

import io.flic.poiclib.FlicManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class FlicManagerPGTest {
    private final Host host = new Host();

    @Test
    public void holdingThePairedButtonThreeSecondsRaisesTheAlert() throws Exception {
        String button = "AA:BB:CC:DD:16:01";
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        FlicManager.bringInReach(button);
        // Paired earlier: the library keeps its buttons across restarts.
        RuntimeEnvironment.getApplication().getSharedPreferences("flic_buttons", 0).edit().putString("paired", button).commit();
        host.signIn("linus@example.org", "Button42").settle(500);
        assertTrue(FlicManagerPG.INSTANCE.isConnected());
        FlicManager.press(button, true);
        Activity main = host.current;
        host.until(() -> host.current != main);   // FlicManagerPG's hold timer runs in real time
        assertNotEquals(main, host.current);
        assertEquals(Storage.TriggerType.Button.value, host.current.getIntent().getIntExtra(Storage.TRIGGER_TYPE, 0));
    }
}
