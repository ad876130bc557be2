package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.Storage;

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

    /** A press let go within 3 s raises nothing; one held over 3 s raises the alert screen (a test alarm in the trial period). */
    @Test
    public void onlyAPressHeldOverThreeSecondsRaisesTheAlert() throws Exception {
        Phone.PanicButton button = BluetoothConnectWizardActivityTest.pair(host, "C0:FF:EE:00:00:03", "Bag button");
        button.press(true);
        host.settle(1000);   // the button's thread times the press in real time: let go well within 3 s on a busy machine too
        button.press(false);
        host.settle(2000);
        assertEquals(PanicButtonSettingsActivity_.class, host.current.getClass());
        button.press(true);
        host.until(() -> host.current instanceof AlarmActivity_);
        assertEquals(Storage.TriggerType.VSN.value, host.current.getIntent().getIntExtra(Storage.TRIGGER_TYPE, -1));
        assertTrue(host.current.getIntent().getBooleanExtra("isTestAlarm", false));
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
