package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.fragment.JourneyFragment;
import com.mm.neopanicguard.neopg.fragment.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class MainScreenTest {
    private final Host host = new Host();

    @Test
    public void drawerMenuAndBottomBarOpenTheirScreens() throws Exception {
        host.signIn("ada@example.org", "Secret123");
        ListView menu = (ListView) host.view("left_drawerlist");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            titles.add(((TextView) menu.getChildAt(i).findViewById(R.id.textView4)).getText().toString());
        }
        assertEquals("[Contacts, Profile, Settings, Log out]", titles.toString());
        menu.getChildAt(titles.indexOf("Settings")).performClick();
        host.settle(500);
        assertTrue(content() instanceof SettingsFragment);
        host.click("btn_journey").settle(500);
        assertTrue(content() instanceof JourneyFragment);
    }

    private Object content() {
        return ((FragmentActivity) host.current).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
