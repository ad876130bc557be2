package com.mm.neopanicguard.neopg.flic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;

import io.flic.poiclib.FlicManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class FlicProductInfoDialogTest {
    private final Host host = new Host();

    @Test
    public void theButtonSettingsShowItsStateFindItShowItsInfoAndForgetIt() throws Exception {
        String button = "AA:BB:CC:DD:16:03";
        FlicManager.bringInReach(button);
        FlicManager.reportBattery(button, 80);
        RuntimeEnvironment.getApplication().getSharedPreferences("flic_buttons", 0).edit().putString("paired", button).commit();
        host.signIn("linus@example.org", "Button42").click("fragment_home_bluetooth_icon").tap("Flic Button");
        assertEquals("Flic button connected", ((TextView) host.view("device_connection_state_txt_flic")).getText().toString());

        host.click("find_flic_btn");
        assertTrue(ShadowLog.getLogsForTag("FlicButton").stream().anyMatch(l -> l.msg.equals(button + " LED 2,1,1,0")));
        host.click("find_button_ok");
        assertTrue(ShadowLog.getLogsForTag("FlicButton").stream().anyMatch(l -> l.msg.equals(button + " LED off")));

        host.click("product_info_flic");
        assertTrue(host.dialogText().contains("SERIAL: BFAABBCCDD1603"));
        assertTrue(host.dialogText().contains("Battery Level: 80%"));
        host.tap("OK").click("unpair_flic");
        assertFalse(FlicManagerPG.INSTANCE.hasConnectedButton());
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("flic_buttons", 0).getString("paired", null));
    }
}
