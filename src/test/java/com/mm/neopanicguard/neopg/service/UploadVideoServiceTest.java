package com.mm.neopanicguard.neopg.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.util.Utils;
import com.mm.neopanicguard.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class UploadVideoServiceTest {
    private final Host host = new Host();

    /** Five refused attempts, then the clip is deleted all the same, as the service says. */
    @Test
    public void aRefusedClipIsDeletedAfterItsAttempts() throws Exception {
        host.signIn("ada@example.org", "Secret123");
        File clip = new File(Environment.getExternalStorageDirectory(), "emergency_video/V1700000000000.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        String before = StubServer.stored("ada@example.org", "evidence");
        Session.ACCESS_TOKEN = "expired"; // the server no longer knows the session
        Utils.startForegroundService(host.current, UploadVideoService_.intent(host.current).get());
        host.until(() -> !clip.exists());   // after the service's attempts on its background thread
        assertEquals(before, StubServer.stored("ada@example.org", "evidence"));
        assertFalse(clip.exists());
    }
}
