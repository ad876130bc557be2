package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the list decodes each clip as its thumbnail, which a phone refuses quietly
public class NotSentVideoActivityTest {
    private final Host host = new Host();

    /** A clip the recorder left in its folder, listed, then sent with the long-press menu's Send. */
    @Test
    public void leftClipIsListedAndSent() throws Exception {
        host.signIn("ada@example.org", "Secret123");
        File clip = new File(Environment.getExternalStorageDirectory(), "emergency_video/V1700000000000.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        host.start(new Intent().setClassName(host.current, NotSentVideoActivity_.class.getName()));
        ListView list = (ListView) host.view("listViewVideos");
        host.settle(100);
        assertEquals(1, list.getCount());
        assertEquals(clip.getName(), ((TextView) list.getChildAt(0).findViewById(com.mm.neopanicguard.neopg.R.id.path)).getText().toString());
        list.showContextMenuForChild(list.getChildAt(0));
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        host.until(() -> !clip.exists());   // the upload runs on a background thread
        String evidence = StubServer.stored("ada@example.org", "evidence");
        assertTrue(evidence, evidence.contains("\"filename\":\"V1700000000000.mp4\""));
        assertFalse(clip.exists());
    }
}
