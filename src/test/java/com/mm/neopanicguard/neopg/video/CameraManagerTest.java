package com.mm.neopanicguard.neopg.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.util.TestAlertCommence;
import com.mm.neopanicguard.neopg.util.Utils;
import com.mm.neopanicguard.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class CameraManagerTest {
    private final Host host = new Host();

    /** An alert records a clip with the profile's video on; the clip is uploaded and the screen says sent. */
    @Test
    public void alertRecordsAClipThatIsUploaded() throws Exception {
        host.signIn("ada@example.org", "Secret123");
        Phone.cameras();
        // A day later: the first day's test period, in which an alert is a test alarm without the camera, is over.
        TestAlertCommence.getInstance().saveCommenceValue(host.current, 0);
        Utils.startAlert(host.current);
        host.settle(500).pass(Session.PROFILE_LENGTH_OF_VIDEO * 1000L);
        // The upload service sends the clip on a background thread, then the screen says sent.
        String sent = host.current.getString(R.string.sent_text);
        host.until(() -> sent.contentEquals(((TextView) host.view("video_sending_text_view")).getText()));
        String evidence = StubServer.stored("ada@example.org", "evidence");
        assertTrue(evidence, evidence.contains("\"filename\":\"V"));
        assertEquals(host.current.getString(R.string.sent_text), ((TextView) host.view("video_sending_text_view")).getText().toString());
    }
}
