package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class BluetoothSetupActivityTest {
    private final Host host = new Host();

    /** Home's Bluetooth bar opens the hub; the panic-button card (the only enabled kind) leads to pairing. */
    @Test
    public void hubCardLeadsToPairing() throws Exception {
        host.signIn("ada@example.org", "Secret123");
        openHubCard(host);
        assertEquals(BluetoothConnectWizardActivity_.class, host.current.getClass());
    }

    static void openHubCard(Host host) throws Exception {
        host.click("fragment_home_bluetooth_icon").settle(300);
        assertEquals(BluetoothSetupActivity.class, host.current.getClass());
        RecyclerView cards = (RecyclerView) host.view("recyclerView");
        cards.measure(0, 0);
        cards.layout(0, 0, 600, 600);
        assertEquals(1, cards.getChildCount());
        cards.getChildAt(0).performClick();
        host.settle(500);
    }
}
