package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.adapter.SlideMenuAdapter;
import com.mm.neopanicguard.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.GpsStatusLocationManager.class, Phone.Recorder.class})
public class EvidenceActivityTest {
    private final Host host = new Host();

    /** Drawer → Evidence: a clip stops at the settings' 5 s, is played, paused, retaken, then sent. */
    @Test
    public void evidenceIsRecordedReviewedRetakenAndSent() throws Exception {
        Phone.cameras();
        host.signIn("joan@example.org", "Camera35");
        ListView drawer = (ListView) host.view("left_drawerlist");
        SlideMenuAdapter menu = (SlideMenuAdapter) drawer.getAdapter();
        int evidence = 0;
        while (!menu.isEvidence(evidence)) evidence++;
        menu.getView(evidence, null, drawer).performClick();
        // Each camera opens on a background thread before it previews.
        host.until(this::previewing).click("changeCamera").until(this::previewing).click("evidence_button_record").pass(6000);
        assertEquals("00:05", ((TextView) host.view("time")).getText().toString());
        assertEquals(View.VISIBLE, host.view("confirm_video").getVisibility());
        host.click("play");
        assertEquals(View.VISIBLE, host.view("pause").getVisibility());
        host.click("pause").click("retake").until(this::previewing).click("evidence_button_record").pass(2000).click("evidence_button_stop");
        assertEquals("00:02", ((TextView) host.view("time")).getText().toString());
        host.click("use_video").until(() -> host.current.isFinishing());   // after the upload's answer
        String stored = StubServer.stored("joan@example.org", "evidence");
        assertTrue(stored, stored.contains("\"title\":\"evidence_") && stored.contains("\"type\":\"evidence\"")
                && stored.split("\"part\":\"image\"").length == 2);
        assertTrue(host.current.isFinishing());
    }

    /** The screen's camera is open and shows its preview. */
    private boolean previewing() throws Exception {
        Field f = EvidenceActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = host.current instanceof EvidenceActivity ? (Camera) f.get(host.current) : null;
        return camera != null && shadowOf(camera).isPreviewing();
    }
}
