package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.ListView;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class ConfirmNumberTest {
    private final Host host = new Host();

    @After
    public void freshServer() {
        StubServer.stop();
    }

    /** Signed in, the main screen's check-phone panel → the confirm screen, a country code picked. */
    private Host openWithCode(int country) throws Exception {
        host.signIn("ada@example.org", "Secret123").click("check_phone").until(() -> host.current instanceof ConfirmNumberActivity_);
        assertEquals(ConfirmNumberActivity_.class, host.current.getClass());
        host.click("country_codes_edittext");
        ((ListView) host.view("country_codes_list")).performItemClick(null, country, 0);
        return host.settle(100);
    }

    @Test
    public void confirmedNumberIsStoredAndKept() throws Exception {
        // pasted as styled text with dashes: the field keeps the digits and the style
        SpannableString pasted = new SpannableString("202-555-0199");
        pasted.setSpan(new StyleSpan(Typeface.BOLD), 0, pasted.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        openWithCode(1);
        ((EditText) host.view("phone_2_edittext")).setText(pasted);
        host.click("done_button").until(() -> host.current.isFinishing());
        assertTrue(host.current.isFinishing());
        assertEquals("+12025550199", Session.getInstance().getLoginResponse().getLoginData().getMobileNumber());
    }

    @Test
    public void anEmptyNumberIsRefused() throws Exception {
        openWithCode(0).type("phone_2_edittext", "").click("done_button");
        assertEquals(host.current.getString(R.string.enter_your_phone),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals("7700900123", Session.getInstance().getLoginResponse().getLoginData().getMobileNumber());
    }
}
