package com.mm.neopanicguard.neopg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.ActionActivity_;
import com.mm.neopanicguard.neopg.service.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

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

    @Test
    public void trackingLevelAndUnitsAreStoredAndShown() throws Exception {
        host.signIn("ada@example.org", "Secret123");
        ActionActivity_ main = (ActionActivity_) host.current;
        main.selectItem(main.sideMenuAdapter.getSettingsIndex());
        host.settle(500);
        choose("tracking_row", 2);
        assertEquals(LocationService.TrackingLevel.HIGH, LocationService.TrackingLevel.getTrakingLevelById(Storage.getInstance(main).getTrakingLevel()));
        assertEquals(main.getString(R.string.tracking_level_hight), ((TextView) host.view("tracking_level")).getText().toString());
        choose("uom_text_view", 0);
        assertFalse(Storage.getInstance(main).getUOMIsMetric());
        assertEquals(main.getString(R.string.uom_imperial), ((TextView) host.view("uom_text_view")).getText().toString());
    }
}
