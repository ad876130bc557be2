package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.solrenex.vsnconnect.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class PanicButtonSettingsActivityTest {
    private final Host host = new Host();

    /** Find sounds the button's immediate alert until OK; a rename outlives the screen. */
    @Test
    public void findSoundsTheButtonAndRenameIsStored() throws Exception {
        Phone.PanicButton button = BluetoothConnectWizardActivityTest.pair(host, "C0:FF:EE:00:00:02", "Bag button");
        host.click("find_panic_btn").settle(2500);
        assertArrayEquals(new byte[]{2}, button.alert.getCharacteristic(Constants.IMMEDIATE_ALERT_ALERT_LEVEL).getValue());
        host.click("find_button_ok").settle(1500);
        assertArrayEquals(new byte[]{0}, button.alert.getCharacteristic(Constants.IMMEDIATE_ALERT_ALERT_LEVEL).getValue());

        host.click("rename_btn").type("button_name_edit", "Coat button").click("button_name_ok");
        assertEquals("Coat button", BluetoothConnectWizardActivityTest.stored(host).getDisplayName());
    }
}
