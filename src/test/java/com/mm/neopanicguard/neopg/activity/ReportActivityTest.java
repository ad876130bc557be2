package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class ReportActivityTest {
    private final Host host = new Host();

    /** Signed in, the report tab's grid, a tap on its second category: the report screen. */
    private RecyclerView openSecondCategory() throws Exception {
        host.signIn("ada@example.org", "Secret123").click("btn_exit").settle(500);
        RecyclerView list = (RecyclerView) host.view("reports_list");
        android.view.View item = list.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        host.settle(300);
        assertTrue(host.current instanceof ReportActivity_);
        return list;
    }

    @Test
    public void reportTabListsCategoriesAndSendsAReport() throws Exception {
        assertEquals(3, openSecondCategory().getAdapter().getItemCount());
        host.click("report_add_image");
        Phone.pickImage(host);
        host.click("cancel").click("report_add_image");   // the first picked image declined, the second kept
        Phone.pickImage(host);
        host.click("ok");
        assertEquals("1", ((TextView) host.view("report_image_count")).getText().toString());
        host.type("report_edit", "Broken street light").click("anonymous_ll").click("report_send")
                .until(() -> StubServer.stored("ada@example.org", "reports").contains("Broken street light"));
        String reports = StubServer.stored("ada@example.org", "reports");
        assertTrue(reports, reports.contains("\"category_id\":\"2\"") && reports.contains("Broken street light")
                && reports.contains("\"anonymous\":\"1\"") && reports.split("\"part\":\"image\"").length == 2);
    }

    @Test
    public void aRefusedReportShowsTheErrorAndStays() throws Exception {
        openSecondCategory();
        String before = StubServer.stored("ada@example.org", "reports");
        Session.ACCESS_TOKEN = "expired"; // the server no longer knows the session
        host.type("report_edit", "Broken street light").click("report_send").until(host::refused);
        assertEquals(before, StubServer.stored("ada@example.org", "reports"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(host.current instanceof ReportActivity_);
    }
}
