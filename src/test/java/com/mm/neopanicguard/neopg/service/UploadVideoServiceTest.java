package com.mm.neopanicguard.neopg.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class UploadVideoServiceTest {
    private final Host host = new Host();

    /** Five refused attempts leave the clip in its folder for a later upload. */
    @Test
    public void aRefusedClipIsKeptAfterItsAttempts() throws Exception {
        host.signIn("ada@example.org", "Secret123");
        File clip = new File(Environment.getExternalStorageDirectory(), "emergency_video/V1700000000000.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        String before = StubServer.stored("ada@example.org", "evidence");
        Session.ACCESS_TOKEN = "expired"; // the server no longer knows the session
        AtomicBoolean done = new AtomicBoolean();
        host.current.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done.set(true);
            }
        }, new IntentFilter(UploadVideoService.VIDEO_UPLOADED));
        Utils.startForegroundService(host.current, UploadVideoService_.intent(host.current).get());
        host.until(done::get);   // after the service's attempts on its background thread
        assertEquals(before, StubServer.stored("ada@example.org", "evidence"));
        assertTrue(clip.exists());
    }
}
