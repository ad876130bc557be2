package com.mm.neopanicguard.neopg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.service.MeetingTimerService_;
import com.mm.neopanicguard.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class MeetingTimerTest {
    private final Host host = new Host();

    @After
    public void freshServer() {
        StubServer.stop();
    }

    private Host startMeeting(String notes) throws Exception {
        host.signIn("ada@example.org", "Secret123").click("btn_meeting").click("submit_meting_button");
        return host.type("notes_edit_text", notes).click("submit_button").settle(1500);
    }

    @Test
    public void startingAMeetingCountsDownOnTheTimerScreen() throws Exception {
        startMeeting("Viewing a flat");
        assertTrue(host.services.containsKey(MeetingTimerService_.class));
        host.settle(1200);
        String left = ((TextView) host.view("timer_text_view")).getText().toString();
        assertTrue(left, left.startsWith("00:09:5"));
    }
}
