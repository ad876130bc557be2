package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.util.RootUrlUtils;
import com.mm.neopanicguard.neopg.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.springframework.web.client.HttpClientErrorException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class SignInTest {
    private final Host host = new Host();

    @Test
    public void launchReachesTheLoggedOutScreen() throws Exception {
        host.launch().until(() -> host.current instanceof LoggedOutActivity_);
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
        host.launch().until(() -> host.current instanceof LoggedOutActivity_).click("login_button").click("bForgotPassword");
        host.type("reset_email_edit", "ada@example.org").click("reset_send_button").until(() -> host.dialogText().contains("Check your email"));
        assertTrue(host.dialogText(), host.dialogText().contains("Check your email"));
        host.click("bForgotPassword").type("reset_email_edit", "nobody@example.org").click("reset_send_button").until(() -> host.dialogText().contains("valid email"));
        assertTrue(host.dialogText(), host.dialogText().contains("valid email"));
    }

    @Test
    public void signOutAsksAreYouSafeAndThePinThenEndsTheSession() throws Exception {
        host.signIn("ada@example.org", "Secret123").tap("Skip").tap("No").click("btn_settings").settle(600);
        host.tap("Log out").settle(300);
        assertTrue(host.dialogText(), host.dialogText().contains("Are you safe now?"));
        host.click("safe_yes_button").settle(300).type("pin_code_edit", "1234").click("pin_code_ok")
                .until(() -> !((BaseActivity) host.current).shouldAutoLogin());
        assertFalse(((BaseActivity) host.current).shouldAutoLogin());
        try {
            api().getAppSettings();
            fail("the token still works after sign-out");
        } catch (HttpClientErrorException e) {
            assertEquals(403, e.getStatusCode().value());
        }
    }

    @Test
    public void aRefusedTokenSignsTheUserOut() throws Exception {
        host.signIn("ada@example.org", "Secret123");
        assertTrue(((BaseActivity) host.current).shouldAutoLogin());
        Session.ACCESS_TOKEN = "expired";
        try {
            api().getAppSettings();
        } catch (HttpClientErrorException expected) {
        }
        host.settle(300);
        assertFalse(((BaseActivity) host.current).shouldAutoLogin());
    }

    @Test
    public void theLauncherReturnsASignedInUserToTheMainScreen() throws Exception {
        host.signIn("ada@example.org", "Secret123");
        host.launch().until(() -> host.current instanceof LoggedOutActivity_).click("login_button").until(() -> host.current instanceof ActionActivity_);
        assertEquals(ActionActivity_.class, host.current.getClass());
    }

    private ServerApiAction_ api() {
        ServerApiAction_ api = new ServerApiAction_(host.current);
        api.setRootUrl(new RootUrlUtils(host.current).getRootUrl());
        return api;
    }
}
