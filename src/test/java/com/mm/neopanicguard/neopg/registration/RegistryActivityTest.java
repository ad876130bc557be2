package com.mm.neopanicguard.neopg.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.activity.ActionActivity_;
import com.mm.neopanicguard.neopg.activity.LoginActivity_;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        host.launch().settle(3500).click("login_button").settle(1500);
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

    @Test
    public void newAccountSignsInAfterTheOptionalSteps() throws Exception {
        toEmailStep();
        confirm("mary@example.org", "Wind#Tunnel1", "Wind#Tunnel1");
        host.settle(1500).click("btnComplete").click("rbFemale").click("btnNext");
        enter("rfVehicleMake", "Ford");
        host.click("btnNext").type("etMedicalInfo", "Asthma").click("btnNext").settle(5000);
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
    }

    @Test
    public void takenEmailIsRefusedAndDoesNotSignIn() throws Exception {
        toEmailStep();
        confirm("ada@example.org", "Wind#Tunnel1", "Wind#Tunnel1");
        host.settle(1500).click("tvGoToApp").settle(5000);
        assertEquals(LoginActivity_.class, host.current.getClass());
    }
}
