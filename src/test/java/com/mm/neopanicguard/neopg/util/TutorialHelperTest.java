package com.mm.neopanicguard.neopg.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.activity.ActionActivity_;
import com.mm.neopanicguard.neopg.activity.AlarmActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class TutorialHelperTest {
    private final Host host = new Host();

    @Test
    public void tutorialsShowOnceEachAndTheMainOneEndsInTheTestAlert() throws Exception {
        host.signIn("ada@example.org", "Secret123");
        ActionActivity_ main = (ActionActivity_) host.current;
        assertTrue(host.dialogText(), host.dialogText().contains("Welcome to " + main.getString(R.string.app_name)));
        host.click("tutorial_btn_secondary");
        assertFalse(TutorialHelper.needShowTutorial(main, TutorialHelper.TutorialType.MAIN));
        host.click("btn_journey");
        assertTrue(host.dialogText(), host.dialogText().contains(main.getString(R.string.tutorial_journey_0_title)));
        host.click("tutorial_btn_secondary").click("btn_meeting");
        assertTrue(host.dialogText(), host.dialogText().contains(main.getString(R.string.tutorial_meeting_0_title)));
        host.click("tutorial_btn_secondary");
        // Settings -> reset tutorials: home shows the main tutorial again; Next through its screens, then Test alert.
        main.selectItem(main.sideMenuAdapter.getSettingsIndex());
        host.settle(300).click("reset_tutorial");
        assertTrue(host.dialogText(), host.dialogText().contains("Welcome to "));
        // Screens 1 and 2 wait for the drawer to open: clock time, not real time.
        for (int screen = 0; screen < 4; screen++) host.click("tutorial_btn_primary").pass(2000);
        assertTrue(host.dialogText(), host.dialogText().contains(main.getString(R.string.tutorial_main_4_title)));
        host.click("tutorial_btn_primary");
        assertEquals(AlarmActivity_.class, host.current.getClass());
        assertTrue(host.current.getIntent().getBooleanExtra("isTestAlarm", false));
    }
}
