package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class EditAlarmProfileActivityTest {
    private final Host host = new Host();

    @Test
    public void stealthWithoutShakeIsSavedIntoTheSession() throws Exception {
        host.signIn("ada@example.org", "Secret123");
        // As the settings' alarm profile row opens it.
        String profile = Storage.getInstance(host.current).getProfile();
        host.start(new Intent(host.current, EditAlarmProfileActivity_.class).putExtra("ViewTag", "edit_" + profile));
        host.click("mode_stealth");
        assertEquals(View.GONE, host.view("alarm_container").getVisibility());
        // Slide and shake exclude each other.
        host.click("slide_to_activate_checkbox").click("save_button");
        assertEquals("stealth", Session.PROFILE_CURRENT);
        assertFalse(Session.PROFILE_SHAKE_TO_ACTIVATE);
    }

    @Test
    public void profileListIsDeclaredAndStoresTheChoiceOnPause() throws Exception {
        host.signIn("ada@example.org", "Secret123");
        Intent intent = new Intent().setClassName(host.current, AlarmProfileListActivity_.class.getName());
        assertNotNull(host.current.getPackageManager().resolveActivity(intent, 0));
        ActivityController<AlarmProfileListActivity_> list = Robolectric.buildActivity(AlarmProfileListActivity_.class, intent).setup();
        list.get().findViewById(com.mm.neopanicguard.neopg.R.id.stealth_radio_button).performClick();
        list.get().findViewById(com.mm.neopanicguard.neopg.R.id.deterrent_radio_button).performClick();
        assertFalse(((CheckBox) list.get().findViewById(com.mm.neopanicguard.neopg.R.id.stealth_radio_button)).isChecked());
        list.pause();
        assertEquals("deterrent", Storage.getInstance(host.current).getProfile());
        host.current = list.get();
        host.click("edit_deterrent");
        assertTrue(((RadioButton) host.view("mode_deterrent")).isChecked());
    }
}
