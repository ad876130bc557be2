package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.solrenex.vsnconnect.Constants;
import com.solrenex.vsnconnect.adapter.ScannedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class BluetoothConnectWizardActivityTest {
    private final Host host = new Host();

    @Test
    public void pairingSetsUpAndStoresTheButton() throws Exception {
        Phone.PanicButton button = pair(host, "C0:FF:EE:00:00:01", "Bag button");
        assertEquals(PanicButtonSettingsActivity_.class, host.current.getClass());
        assertArrayEquals(Constants.NEW_APP_VERIFICATION_VALUE, button.service.getCharacteristic(Constants.CHAR_APP_VERIFICATION).getValue());
        assertArrayEquals(Constants.ENABLE_KEY_DETECTION_VALUE, button.service.getCharacteristic(Constants.CHAR_DETECTION_CONFIG).getValue());
        assertArrayEquals(Constants.ENABLE_NOTIFICATION_VALUE, button.service.getCharacteristic(Constants.CHAR_DETECTION_NOTIFY)
                .getDescriptor(Constants.CLIENT_CHARACTERISTIC_CONFIG).getValue());
        ScannedDevice stored = stored(host);
        assertEquals("C0:FF:EE:00:00:01", stored.getDeviceMac());
        assertEquals("Bag button", stored.getDisplayName());
        assertEquals("PB-1", stored.getDeviceModel());
        assertEquals("SN-42", stored.getDeviceSerialNumber());
    }

    /** Signs in, opens the hub's panic-button card and pairs a button through the wizard, as a user does. */
    public static Phone.PanicButton pair(Host host, String mac, String name) throws Exception {
        host.signIn("ada@example.org", "Secret123");
        Phone.PanicButton button = new Phone.PanicButton(mac, "PB-1", "SN-42");
        BluetoothSetupActivityTest.openHubCard(host);
        button.advertise();
        host.settle(100).click("btn_next");
        ListView found = (ListView) host.view("groups_list");
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        // The button's GATT requests queue one per 1.1 s of real time (ProcessQueueExecutor's timer).
        host.until(() -> host.view("progress").getVisibility() != View.VISIBLE);
        host.click("btn_confirm").type("button_name_edit", name).click("button_name_ok").click("warning_accept_btn");
        return button;
    }

    public static ScannedDevice stored(Host host) {
        return new Gson().fromJson(host.current.getSharedPreferences("com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_PREF", Context.MODE_PRIVATE)
                .getString("com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_EXTRA", ""), ScannedDevice.class);
    }
}
