package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.adapter.SlideMenuAdapter;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.OneContactResponse;
import com.mm.neopanicguard.neopg.objects.OneGroupResponse;
import com.mm.neopanicguard.stubserver.StubServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class ContactsTest {
    private final Host host = new Host();

    @After
    public void freshServer() {
        StubServer.stop();
    }

    /** Signed in, drawer → Contacts. */
    private ContactsActivity openContacts() throws Exception {
        host.signIn("ada@example.org", "Secret123");
        ContactsActivity screen = drawerContacts();
        // the fetch (and the default group's creation) runs on threads
        host.until(() -> screen.contactsAdapter != null && screen.contactsAdapter.getNumHeaders() > 1);
        return screen;
    }

    private ContactsActivity drawerContacts() throws Exception {
        ListView drawer = (ListView) host.view("left_drawerlist");
        SlideMenuAdapter menu = (SlideMenuAdapter) drawer.getAdapter();
        menu.getView(menu.getContactsIndex(), null, drawer).performClick();
        host.until(() -> host.current instanceof ContactsActivity);
        return (ContactsActivity) host.current;
    }

    /** The grid cell for that entry, as the grid binds it. */
    private View cell(ContactsActivity screen, String id) {
        for (int i = 0; i < screen.contactsAdapter.getCount(); i++) {
            if (((OneContactResponse) screen.contactsAdapter.getItem(i)).id.equals(id)) {
                return screen.contactsAdapter.getView(i, null, screen.stickyGridHeadersGridView);
            }
        }
        throw new AssertionError("no cell " + id);
    }

    private View header(ContactsActivity screen, int i) {
        return screen.contactsAdapter.getHeaderView(i, null, screen.stickyGridHeadersGridView);
    }

    private OneContactResponse contactNamed(String name) {
        for (OneContactResponse c : Session.emergencyContactsResponseJson.contacts) {
            if (c.name.equals(name)) return c;
        }
        return null;
    }

    /** The message of the alert on top. */
    private String message() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Back from the form to the list, as Android restarts the screen below. */
    private void back(ContactsActivity screen) throws Exception {
        assertTrue(host.current.isFinishing());
        host.current = screen;
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(screen);
        host.settle(100);
    }

    /** Add cell of the first group → the form, filled and saved, the phone confirmed. */
    private void addContact(ContactsActivity screen, String first, String last, String phone) throws Exception {
        cell(screen, ContactsActivity.ADD_TO_GROUP_ID).findViewById(R.id.add).performClick();
        host.settle(500);
        host.type("first_name_text_view", first).type("last_name_text_view", last).click("country_codes_edittext");
        ((ListView) host.view("country_codes_list")).performItemClick(null, 0, 0);
        host.settle(100).type("phone_edit_text", phone).click("save_button");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.until(() -> host.current.isFinishing());   // saved and reloaded on a thread
        back(screen);
    }

    @Test
    public void contactsScreenCreatesAndShowsTheDefaultGroup() throws Exception {
        ContactsActivity screen = openContacts();
        assertEquals(1, Session.emergencyGroupsResponseJson.groups.length);
        OneGroupResponse group = Session.emergencyGroupsResponseJson.groups[0];
        assertEquals(screen.getString(R.string.emergency_contacts), group.name);
        assertEquals(Integer.valueOf(1), group.active);
        TextView title = header(screen, 0).findViewById(R.id.grout_title_text_view);
        assertEquals(group.name, title.getText().toString());
        assertEquals(2, screen.contactsAdapter.getNumHeaders()); // the group and the create-group footer
    }

    @Test
    public void aFailedFetchShowsTheRetryDialogWhoseOkClosesTheScreen() throws Exception {
        host.signIn("ada@example.org", "Secret123");
        Session.emergencyContactsResponseJson = null;
        StubServer.stop();   // the data connection is lost
        ContactsActivity screen = drawerContacts();
        host.until(() -> host.dialogText().contains(screen.getString(R.string.lost_data_connection)));
        assertTrue(host.dialogText().contains(screen.getString(R.string.lost_data_connection)));
        host.tap("Try again");   // still no connection: the dialog comes again
        host.until(() -> host.dialogText().contains(screen.getString(R.string.lost_data_connection)));
        assertFalse(screen.isFinishing());
        host.tap(screen.getString(R.string.ok));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addedContactIsSentAndListed() throws Exception {
        ContactsActivity screen = openContacts();
        addContact(screen, "Alan", "Turing", "07700900456");
        OneContactResponse added = contactNamed("Alan Turing");
        assertNotNull(added);
        assertEquals("+447700900456", added.phone);
        assertEquals(Session.emergencyGroupsResponseJson.groups[0].id, added.groups.get(0));
        TextView name = cell(screen, added.id).findViewById(R.id.user_name_textview);
        assertEquals("Alan Turing", name.getText().toString());
    }

    @Test
    public void formChecksShowTheirMessages() throws Exception {
        ContactsActivity screen = openContacts();
        cell(screen, ContactsActivity.ADD_TO_GROUP_ID).findViewById(R.id.add).performClick();
        host.settle(500).type("phone_edit_text", "7700900456").click("save_button");
        assertEquals(screen.getString(R.string.enter_valid_data), message());
        host.type("first_name_text_view", "Alan").type("phone_edit_text", "x").click("save_button");
        assertEquals(screen.getString(R.string.error_invalid_phone_email), message());
        host.type("email_edit_text", "alan@example.org").type("groups_edit_text", "");
        ((AddContactActivity) host.current).ids.clear();
        host.click("save_button");
        assertEquals(screen.getString(R.string.select_group_error), message());
    }

    @Test
    public void editedContactIsUpdated() throws Exception {
        ContactsActivity screen = openContacts();
        addContact(screen, "Alan", "Turing", "07700900456");
        cell(screen, contactNamed("Alan Turing").id).findViewById(R.id.avatar).performClick();
        host.settle(500);
        assertEquals("Alan", ((TextView) host.view("first_name_text_view")).getText().toString());
        assertEquals("+44", ((TextView) host.view("country_codes_edittext")).getText().toString());
        assertEquals("7700900456", ((TextView) host.view("phone_edit_text")).getText().toString());
        host.type("first_name_text_view", "Alan M.").click("save_button");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.until(() -> host.current.isFinishing());
        back(screen);
        assertNotNull(contactNamed("Alan M. Turing"));
        assertEquals(1, Session.emergencyContactsResponseJson.contacts.length);
    }

    @Test
    public void removedContactIsDeleted() throws Exception {
        ContactsActivity screen = openContacts();
        addContact(screen, "Alan", "Turing", "07700900456");
        shadowOf(screen).clickMenuItem(R.id.action_settings);
        cell(screen, contactNamed("Alan Turing").id).findViewById(R.id.delete_button).performClick();
        host.settle(200).click("remove_contact_yes").until(() -> Session.emergencyContactsResponseJson.contacts.length == 0);
        assertEquals(0, Session.emergencyContactsResponseJson.contacts.length);
    }

    @Test
    public void groupsAreCreatedSwitchedAndRemovedButNotTheLast() throws Exception {
        ContactsActivity screen = openContacts();
        int footer = screen.contactsAdapter.getNumHeaders() - 1;
        header(screen, footer).performClick();
        host.settle(200).type("group_name_edit", "Family").click("group_create_button").until(() -> screen.contactsAdapter.getNumHeaders() == 3);
        assertEquals(2, Session.emergencyGroupsResponseJson.groups.length);

        // Groups made in the same second may be listed in either order.
        TextView second = header(screen, 1).findViewById(R.id.grout_title_text_view);
        int family = "Family".equals(second.getText().toString()) ? 1 : 0;
        ToggleButton toggle = header(screen, family).findViewById(R.id.toggleEnableGroup);
        toggle.setChecked(false);
        host.until(() -> host.dialogText().contains(screen.getString(R.string.group_not_receive_alert)));
        assertEquals(Integer.valueOf(0), Session.emergencyGroupsResponseJson.groups[1].active);
        assertEquals(screen.getString(R.string.group_not_receive_alert), message());

        screen.removeGroup(Session.emergencyGroupsResponseJson.groups[1].id);
        host.settle(200).click("remove_group_yes").until(() -> Session.emergencyGroupsResponseJson.groups.length == 1);
        assertEquals(1, Session.emergencyGroupsResponseJson.groups.length);
        screen.removeGroup(Session.emergencyGroupsResponseJson.groups[0].id);
        host.settle(200);
        assertEquals(screen.getString(R.string.last_group_cannot_be_removed), message());
        assertEquals(1, Session.emergencyGroupsResponseJson.groups.length);
    }

    @Test
    public void chosenPhotoIsShownAndSent() throws Exception {
        ContactsActivity screen = openContacts();
        cell(screen, ContactsActivity.ADD_TO_GROUP_ID).findViewById(R.id.add).performClick();
        host.settle(500).click("emergency_contacts");
        Activity form = host.current;
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertNotNull(((ImageView) host.view("emergency_contacts")).getDrawable());
        assertEquals(Base64.encodeToString(Files.readAllBytes(photo.toPath()), Base64.NO_WRAP), ((AddContactActivity) form).base64String);
    }
}
