package com.mm.neopanicguard.neopg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.ActionActivity_;
import com.mm.neopanicguard.neopg.service.LocationService;
import com.mm.neopanicguard.neopg.service.SoftAlertService_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class SettingsFragmentTest {
    private final Host host = new Host();

    /** Picks a row in the single-choice dialog that the row opened. */
    private void choose(String row, int which) throws Exception {
        host.click(row);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getChildAt(which), which, which);
        host.settle(300);
    }

    /** The interval of the location service's request, in ms. */
    private static long interval() throws Exception {
        Field request = LocationService.class.getDeclaredField("REQUEST"), interval = com.google.android.gms.location.LocationRequest.class.getDeclaredField("interval");
        request.setAccessible(true);
        interval.setAccessible(true);
        return interval.getLong(request.get(null));
    }

    @Test
    public void trackingLevelUnitsAndSoftAlertTakeEffect() throws Exception {
        host.signIn("ada@example.org", "Secret123");
        ActionActivity_ main = (ActionActivity_) host.current;
        main.selectItem(main.sideMenuAdapter.getSettingsIndex());
        host.settle(500);
        choose("tracking_row", 2);
        assertEquals(LocationService.TrackingLevel.HIGH, LocationService.TrackingLevel.getTrakingLevelById(Storage.getInstance(main).getTrakingLevel()));
        assertEquals(main.getString(R.string.tracking_level_hight), ((TextView) host.view("tracking_level")).getText().toString());
        // The location service is told and asks for fixes at the settings' high rate (10 s).
        assertEquals(10_000, interval());
        choose("uom_text_view", 0);
        assertFalse(Storage.getInstance(main).getUOMIsMetric());
        assertEquals(main.getString(R.string.uom_imperial), ((TextView) host.view("uom_text_view")).getText().toString());
        // Soft alert on starts its service, off stops it.
        for (int turn = 0; turn < 2; turn++) {
            host.click("soft_alert_check_box");
            assertEquals(((CheckBox) host.view("soft_alert_check_box")).isChecked(), host.services.containsKey(SoftAlertService_.class));
        }
    }
}
