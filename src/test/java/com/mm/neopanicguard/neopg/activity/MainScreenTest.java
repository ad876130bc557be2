package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.ServerState;
import com.mm.neopanicguard.neopg.fragment.HomeFragment;
import com.mm.neopanicguard.neopg.fragment.JourneyFragment;
import com.mm.neopanicguard.neopg.fragment.ReportsFragment;
import com.mm.neopanicguard.neopg.fragment.SettingsFragment;
import com.mm.neopanicguard.neopg.fragment.WebPageFragment;
import com.mm.neopanicguard.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class MainScreenTest {
    private final Host host = new Host();

    @After
    public void freshServer() {
        StubServer.stop();
    }

    private List<String> drawer() {
        ListView list = (ListView) host.view("left_drawerlist");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textView4)).getText().toString());
        }
        return titles;
    }

    private Host pick(String title) throws Exception {
        ListView list = (ListView) host.view("left_drawerlist");
        list.getAdapter().getView(drawer().indexOf(title), null, list).performClick();
        ShadowLooper.idleMainLooper();   // the screen picks the row on its main thread
        return host;
    }

    private Object content() {
        return ((FragmentActivity) host.current).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void panelDrawerTabsPulseAndContactsCleanUp() throws Exception {
        host.signIn("linus@example.org", "Button42");
        assertEquals("7700900456 is your current number?", ((TextView) host.view("check_phone_message")).getText().toString());
        assertEquals("[Contacts, Profile, Helpline, Safety tips, Settings, Wallet, Log out]", drawer().toString());
        host.click("btn_exit").settle(300);
        assertTrue(content() instanceof ReportsFragment);
        host.click("btn_home").settle(300);   // home again, from the reports that the bottom bar opened
        assertTrue(content() instanceof HomeFragment);
        pick("Helpline");
        Intent call = shadowOf(host.current).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:+447700900999", call.getAction() + " " + call.getData());
        pick("Safety tips").settle(300);
        assertEquals("https://guardservice.example/support/tips", ((WebPageFragment) content()).getArguments().getString("url"));
        pick("Wallet").settle(300);
        assertEquals("WalletFragment", ((WebPageFragment) content()).getTag());
        pick("Settings").settle(300);
        assertTrue(content() instanceof SettingsFragment);
        host.click("btn_journey").settle(300);
        assertTrue(content() instanceof JourneyFragment);
        // ContactsService_ deleted the contact that was left in no group
        host.until(() -> !ServerState.table("contacts").toString().contains("Old neighbour"));
        assertTrue(!ServerState.table("contacts").toString().contains("Old neighbour"));
        // the deterrent profile's heartbeat is on: HeartbeatService buzzes its pattern every 4 s
        Vibrator vibrator = (Vibrator) host.current.getSystemService(Context.VIBRATOR_SERVICE);
        host.until(() -> shadowOf(vibrator).getPattern() != null);
        assertArrayEquals(new long[]{300, 30, 100, 30, 300}, shadowOf(vibrator).getPattern());
    }
}
