package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.flic.FlicManagerPG;

import io.flic.poiclib.FlicManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class FlicConnectWizartActivityTest {
    private final Host host = new Host();

    @Test
    public void theScanFailsWithBluetoothOffOrNoButtonInReachAndPairsTheButtonInReachOnRetry() throws Exception {
        host.signIn("linus@example.org", "Button42");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        host.click("fragment_home_bluetooth_icon").tap("Flic Button");
        assertTrue(host.current instanceof FlicConnectWizartActivity);
        assertTrue(host.dialogText().contains("Bluetooth is currently disabled"));

        String button = "AA:BB:CC:DD:16:02";
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        host.tap("Try Again").pass(21000);
        assertTrue(host.dialogText().contains("Failed to connect the Flic button"));
        FlicManager.bringInReach(button);
        host.tap("Try Again").pass(1500);
        assertTrue(FlicManagerPG.INSTANCE.isConnected());
        assertEquals(button, FlicManagerPG.INSTANCE.getConnectedButton().getBdAddr());
        host.click("warning_accept_btn");
        assertTrue(host.current.isFinishing());
    }
}
