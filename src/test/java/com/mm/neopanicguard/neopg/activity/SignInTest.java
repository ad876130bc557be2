package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class SignInTest {
    private final Host host = new Host();

    @Test
    public void launchReachesTheLoggedOutScreen() throws Exception {
        host.launch().settle(3500);
        assertTrue(host.current instanceof LoggedOutActivity_);
    }

    @Test
    public void signInReachesTheMainScreen() throws Exception {
        host.signIn("ada@example.org", "Secret123");
        assertEquals(ActionActivity_.class, host.current.getClass());
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        host.signIn("ada@example.org", "wrong");
        assertEquals(LoginActivity_.class, host.current.getClass());
        assertTrue(host.dialogText(), host.dialogText().contains("Wrong email or password"));
    }

    @Test
    public void unknownUserOnTheFirstHostTriesTheNextPrefix() throws Exception {
        host.signIn("grace@example.org", "Navy1906");
        assertEquals(ActionActivity_.class, host.current.getClass());
    }

    @Test
    public void forgotPasswordAnswersForKnownAndUnknownEmails() throws Exception {
        host.launch().settle(3500).click("login_button").click("bForgotPassword");
        host.type("reset_email_edit", "ada@example.org").click("reset_send_button").settle(1500);
        assertTrue(host.dialogText(), host.dialogText().contains("Check your email"));
        host.click("bForgotPassword").type("reset_email_edit", "nobody@example.org").click("reset_send_button").settle(1500);
        assertTrue(host.dialogText(), host.dialogText().contains("valid email"));
    }
}
