package com.mm.neopanicguard.neopg.fragment.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.ActionActivity_;
import com.mm.neopanicguard.neopg.activity.LoggedOutActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class SetPasswordDialogTest {
    private final Host host = new Host();

    /** Types both passwords into the change-password dialog (other dialogs may stand above it) and presses Yes. */
    private AlertDialog enter(String password, String again) throws Exception {
        AlertDialog d = null;
        for (Fragment f : ((FragmentActivity) host.current).getSupportFragmentManager().getFragments()) {
            if (f instanceof SetPasswordDialog) d = (AlertDialog) ((SetPasswordDialog) f).getDialog();
        }
        ((TextView) d.findViewById(R.id.etPassword)).setText(password);
        ((TextView) d.findViewById(R.id.etPasswordConfirm)).setText(again);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(1500);
        return d;
    }

    @Test
    public void forcedPasswordChangeIsStoredAndSignsIn() throws Exception {
        // grace's account asks for a new password at sign-in.
        host.signIn("grace@example.org", "Navy1906");
        enter("Compass#2027", "Compass#2027");
        host.until(() -> "Compass#2027".equals(Storage.getInstance(host.current).getPass()));
        assertEquals("Compass#2027", Storage.getInstance(host.current).getPass());
        // The next sign-in goes through with the stored password, which the server now holds.
        Host next = new Host().launch();
        next.until(() -> next.current instanceof LoggedOutActivity_).click("login_button").until(() -> next.current instanceof ActionActivity_);
        assertEquals(ActionActivity_.class, next.current.getClass());
    }

    @Test
    public void differentPasswordsKeepTheDialogOpen() throws Exception {
        host.signIn("grace@example.org", "Navy1906");
        AlertDialog d = enter("Compass#2027", "Compass#2028");
        assertEquals("Passwords don't match", ((TextView) d.findViewById(R.id.textViewError)).getText().toString());
        assertTrue(d.isShowing());
    }
}
