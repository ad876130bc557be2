package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.view.WizardViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class InReachConnectWizartActivityTest {
    private final Host host = new Host();

    @Test
    public void theDeviceListShowsTheDiscoveredInReachAndPickingItBondsIt() throws Exception {
        host.signIn("linus@example.org", "Button42").click("fragment_home_bluetooth_icon").tap("Garmin InReach Device");
        host.click("buttonNext").settle(300).click("buttonNext").settle(300).click("buttonNext");
        Phone.inReach("00:11:22:33:18:04");
        host.settle(200);
        ListView devices = (ListView) host.view("groups_list");
        assertEquals(1, devices.getAdapter().getCount());
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        host.settle(300);
        assertEquals(3, ((WizardViewPager) host.current.findViewById(R.id.wizardViewPager)).getCurrentItem());
        host.click("buttonNext");
        assertTrue(host.current.isFinishing());
    }
}
