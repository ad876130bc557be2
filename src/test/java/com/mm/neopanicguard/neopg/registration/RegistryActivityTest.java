package com.mm.neopanicguard.neopg.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.activity.ActionActivity_;
import com.mm.neopanicguard.neopg.activity.LoggedOutActivity_;
import com.mm.neopanicguard.neopg.activity.LoginActivity_;
import com.mm.neopanicguard.neopg.cache.Session;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class RegistryActivityTest {
    private final Host host = new Host();

    /** Types into the field inside a RegistryField (or the view itself) and presses Done. */
    private TextView enter(String idName, String text) {
        View v = host.view(idName);
        TextView field = v instanceof TextView ? (TextView) v : v.findViewById(R.id.etField);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return v instanceof TextView ? null : v.findViewById(R.id.tvValidationHint);
    }

    /** From the logged-out screen to the email step, with the user data filled in. */
    private void toEmailStep() throws Exception {
        // The sign-in screen fetches the registration settings (the top countries) on a thread.
        host.launch().until(() -> host.current instanceof LoggedOutActivity_).click("login_button")
                .until(() -> Session.getInstance().getRegistrationSettings() != null);
        assertEquals(View.VISIBLE, host.view("not_registered_button").getVisibility());
        host.click("not_registered_button").click("btnNext");
        // The settings' top countries lead the picker's list, and are not listed again below.
        assertEquals(1, Collections.frequency(((RegistryActivity) host.current).getCountryCodes(), "GB"));
        enter("rfFirstName", "Mary");
        enter("rfLastName", "Jackson");
        enter("rfPhone", "7700900123");
        ((TextView) host.view("rfBirthday").findViewById(R.id.etField)).setText("09/04/1921");
        host.click("btnNext");
    }

    private void confirm(String email, String password, String again) throws Exception {
        enter("rfEmail", email);
        enter("etSetPassword", password);
        enter("etConfirmPassword", again);
        ((CheckBox) host.view("cbTerms")).setChecked(true);
        host.click("btnConfirm");
    }

    /** The app has the server's answer to the registration it sent on a thread. */
    private boolean registrationAnswered() {
        return ShadowLog.getLogsForTag("RegistryActivity").stream().anyMatch(l -> l.msg.startsWith("sendUserRegistrationData: response"));
    }

    @Test
    public void newAccountSignsInAfterTheOptionalSteps() throws Exception {
        toEmailStep();
        confirm("mary@example.org", "Wind#Tunnel1", "Wind#Tunnel1");
        host.until(this::registrationAnswered).click("btnComplete").click("rbFemale").click("btnNext");
        enter("rfVehicleMake", "Ford");
        host.click("btnNext").type("etMedicalInfo", "Asthma").click("btnNext").until(() -> host.current instanceof ActionActivity_);
        assertEquals(ActionActivity_.class, host.current.getClass());
    }

    @Test
    public void badEmailAndDifferentPasswordsShowTheirMessages() throws Exception {
        toEmailStep();
        TextView emailHint = enter("rfEmail", "kate@mailinator.com");
        assertEquals(host.current.getString(R.string.invalid_email_format), emailHint.getText().toString());
        enter("etSetPassword", "short");
        assertEquals(host.current.getString(R.string.password_field_error_min),
                ((TextView) host.view("tvSetPasswordValidate")).getText().toString());
        confirm("kate@example.org", "Wind#Tunnel1", "Wind#Tunnel2");
        assertEquals(host.current.getString(R.string.password_field_error_match),
                ((TextView) host.view("tvConfirmPasswordValidate")).getText().toString());
        assertTrue(host.current instanceof RegistryActivity_);
        // A first password changed after the two matched is not sent as the old one
        enter("etConfirmPassword", "Wind#Tunnel1");
        ((TextView) host.view("etSetPassword")).setText("Wind#Tunnel3");
        host.click("btnConfirm").settle(300);
        assertNull(host.current.findViewById(R.id.btnComplete));
    }

    @Test
    public void takenEmailIsRefusedAndDoesNotSignIn() throws Exception {
        toEmailStep();
        confirm("ada@example.org", "Wind#Tunnel1", "Wind#Tunnel1");
        // The login with the taken email ends in its error in place of the progress.
        host.until(this::registrationAnswered).click("tvGoToApp").until(() -> host.current instanceof LoginActivity_ && host.refused());
        assertEquals(LoginActivity_.class, host.current.getClass());
    }
}
