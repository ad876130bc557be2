/*
 * Creates or edits one emergency contact and sends it to the server. The fields are filled in one
 * of three ways: from the Session cache when updateAction is set (ifUpdateInitViews), from a
 * device contact pick (getFromAddressBook, then onActivityResult, parseData and the populate
 * methods), or by typing. saveContact reads whichever view is visible for each field, the text
 * field or the spinner, then validates and builds an EmergencyContactsSendJson. It can ask the
 * user to confirm the phone number before saveUpdateContact calls the create or update API. On
 * success the cached contact list is reloaded and the screen finishes. The selected group ids
 * (ids), isFromAddressBook and base64String are state shared across these steps.
 */
package com.mm.neopanicguard.neopg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler;
import com.mm.neopanicguard.neopg.cache.CountryCacheManager;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.dialogs.CountryCodesListFragment;
import com.mm.neopanicguard.neopg.fragment.dialogs.GroupListFragment;
import com.mm.neopanicguard.neopg.objects.Contact;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.EmergencyContactsSendJson;
import com.mm.neopanicguard.neopg.objects.OneContactResponse;
import com.mm.neopanicguard.neopg.objects.OneGroupResponse;
import com.mm.neopanicguard.neopg.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddContactActivity extends BaseActivity implements GroupListFragment.OnGroupsChecked, CountryCodesListFragment.OnCodeChecked {

    /**
     * Request code for the gallery pick. It differs from FROM_ADDRESS_BOOK (111 against 100), so
     * onActivityResult can tell the two results apart.
     */
    private static int ACTIVITY_RESULT_SELECT_PHOTO = 111;
    public static final int FROM_ADDRESS_BOOK = 100;
    EditText addGroupsEditText;
    TextView firsNameTextView;
    ServerApiErrorHandler myErrorHandler;
    ArrayAdapter<String> emailsAdapter;
    ArrayAdapter<String> phoneAdapter;
    ArrayList<String> emailsList;
    ArrayList<String> listPhones;
    EditText emailEditText;
    EditText phoneEditText;
    Spinner phoneSpiner;
    Spinner emailSpiner;
    ImageView contacgtAvatar;
    TextView lastNameTextView;
    Button eraseButton;
    /**
     * Id of the contact being edited. In edit mode, ifUpdateInitViews compares it with each cached
     * contact's id.
     */
    String contactID;
    Button fromAddressBook;

    TextView countryCodes;
    /**
     * Chooses edit mode: ifUpdateInitViews loads from the Session cache, saveUpdateContact calls
     * updateContact instead of createContact, and saveContact skips the country-code-required
     * check.
     */
    boolean updateAction = false;

    int groupNameId1 = -1;

    /**
     * In create mode, if set, this group is preselected: its name fills the groups field and its
     * id goes into ids.
     */
    OneGroupResponse groupResponseXML;
    /**
     * Selected group ids. ifUpdateInitViews seeds them, groupsPickedUp replaces them,
     * showGroupsDialog passes them to the dialog, and saveContact sends only those still found in
     * the cached groups.
     */
    ArrayList<String> ids = new ArrayList<String>();//collection for our groupIDS
    /**
     * Becomes true once a contact is picked from the address book. It hides the country code view
     * and changes how saveContact builds the mobile number.
     */
    boolean isFromAddressBook = false;

    String messageString = null;
    /**
     * The cached contact being edited; it stays null in create mode unless a match is found.
     * saveContact copies its id into the request so the update targets it.
     */
    OneContactResponse contactResponseXML = null;

    Contact contact = new Contact();
    /**
     * The avatar as base64, filled only by a gallery pick in onActivityResult. While it is still
     * empty, that empty value is sent as the avatar.
     */
    String base64String = "";

    /**
     * Hiding the country code view on pause; onResume shows it again through
     * showOrHideCountryCodeSpinner.
     */
    @Override
    protected void onPause() {
        super.onPause();
        countryCodes.setVisibility(View.GONE);
    }

    /**
     * Reloads the country cache before the visibility check, so default prefixes and code lists
     * read later come from the reloaded data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CountryCacheManager.INSTANCE.reloadCountryInformation(this);
        showOrHideCountryCodeSpinner();
    }

    /**
     * Offers the erase button in place of the address-book button, then opens the system contact
     * picker. The picked contact comes back to onActivityResult under FROM_ADDRESS_BOOK.
     */
    void getFromAddressBook() {
        if (eraseButton.getVisibility() == View.GONE) {
            eraseButton.setVisibility(View.VISIBLE);
            fromAddressBook.setVisibility(View.GONE);
        }

        Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(contactIntent, FROM_ADDRESS_BOOK);

    }

    void hideActionBar() {
        getSupportActionBar().hide();
    }

    /**
     * The country code view is shown for typed or edited numbers and hidden once an address-book
     * contact was picked.
     */
    void showOrHideCountryCodeSpinner() {
        if (isFromAddressBook) {

            countryCodes.setVisibility(View.GONE);
        } else {
            countryCodes.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits a stored phone into prefix and local part. A leading "0" keeps the default prefix and
     * the whole number. Otherwise the first cached code that starts the phone wins: with codes
     * ["44", "49"] and phone "4915123", the view shows "49" and the field "15123", so list order
     * decides between overlapping codes. With no match it falls back to the default prefix. The
     * fallback branches read contactResponseXML.phone, not the parameter, so contactResponseXML
     * must be non-null.
     */
    void setDefaultCountryCode(String phone) {
        if (phone.indexOf("0") == 0) {
            countryCodes.setText(CountryCacheManager.INSTANCE.getDefaultCountryPrefix());
            phoneEditText.setText(contactResponseXML.phone);
        } else {
            if (CountryCacheManager.INSTANCE.getCountryCodes() != null) {
                List<String> codes = Arrays.asList(CountryCacheManager.INSTANCE.getCountryCodes());
                for (String s : codes) {
                    if (phone.indexOf(s) == 0) {
                        countryCodes.setText(s);
                        phoneEditText.setText(phone.substring(s.length()));
                        return;
                    }
                }
            }
            countryCodes.setText(CountryCacheManager.INSTANCE.getDefaultCountryPrefix());
            phoneEditText.setText(contactResponseXML.phone);
        }
    }

    /**
     * Undoes an address-book fill, but only while the erase button is showing: buttons swap back,
     * spinners give way to text fields and the four text fields are cleared. isFromAddressBook,
     * contact and the avatar are left as they were.
     */
    void eraseActivity() {
        if (eraseButton.getVisibility() == View.VISIBLE) {
            eraseButton.setVisibility(View.GONE);
            fromAddressBook.setVisibility(View.VISIBLE);

            phoneSpiner.setVisibility(View.GONE);
            emailSpiner.setVisibility(View.GONE);
            phoneEditText.setVisibility(View.VISIBLE);
            emailEditText.setVisibility(View.VISIBLE);

            lastNameTextView.setText("");
            firsNameTextView.setText("");
            phoneEditText.setText("");
            emailEditText.setText("");
        }
    }

    /**
     * Opens the image picker. The chosen image is handled in onActivityResult under
     * ACTIVITY_RESULT_SELECT_PHOTO.
     */
    void replaceAvatar() {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, ACTIVITY_RESULT_SELECT_PHOTO);
    }

    /**
     * The chosen code comes back through phoneCodePickedUp.
     */
    void setUpCountryCodes() {
        CountryCodesListFragment
                .newInstance()
                .show(getSupportFragmentManager(), "");
    }

    /**
     * Sends REST errors raised by apiAction to myErrorHandler.
     */
    void setExceptionHandler() {

        this.apiAction.setRestErrorHandler(myErrorHandler);
    }

    void ifUpdateInitViews() {

        if (updateAction) {

            // Linear scan over the cached contacts. If several ids matched, the last match would
            // win. If none matches, the method returns with the fields unfilled.
            for (int i = 0; i < Session.emergencyContactsResponseJson.contacts.length; i++) {
                if (Session.emergencyContactsResponseJson.contacts[i].id.equals(contactID)) {

                    contactResponseXML = Session.emergencyContactsResponseJson.contacts[i];
                }
            }

            if (contactResponseXML == null) return;

            // The name is split at its first space: "Ann Marie Lee" gives first name "Ann" and
            // last name "Marie Lee". A name without a space fills only the first name.
            if (contactResponseXML.name.contains(" ")) {
                String firsName = contactResponseXML.name.substring(0, contactResponseXML.name.indexOf(" ")).trim();
                firsNameTextView.setText(firsName);
            } else {
                firsNameTextView.setText(contactResponseXML.name.trim());
            }

            if (contactResponseXML.name.contains(" ")) {
                String secondnName = contactResponseXML.name.substring(contactResponseXML.name.indexOf(" ")).trim();
                lastNameTextView.setText(secondnName);
            }

            // The stored phone is split into the country code view and the phone field.
            setDefaultCountryCode(contactResponseXML.phone);

            emailEditText.setText(contactResponseXML.email);

            String groups = "";

            // For each cached group with a non-null name whose id matches one of the contact's
            // group ids (ignoring case), "name; " is appended to the field text and the id is
            // added to ids. Two such groups produce "Family; Work; ".
            for (int i = 0; i < Session.emergencyGroupsResponseJson.groups.length; i++) {

                for (int j = 0; j < contactResponseXML.groups.size(); j++) {
                    if (Session.emergencyGroupsResponseJson.groups[i].name != null
                            && Session.emergencyGroupsResponseJson.groups[i].id
                            .equalsIgnoreCase(contactResponseXML.groups.get(j))) {
                        groups += Session.emergencyGroupsResponseJson.groups[i].name + "; ";

                        ids.add(Session.emergencyGroupsResponseJson.groups[i].id);
                    }
                }
            }

            addGroupsEditText.setText(groups);
        } else {
            // Create mode: only the optional preset group is selected, and the default prefix is
            // shown so a typed number gets a code.
            String groups = "";
            if (groupResponseXML != null) {
                groups = groupResponseXML.name;
                ids.add(groupResponseXML.id);
            }
            addGroupsEditText.setText(groups);

            countryCodes.setText(CountryCacheManager.INSTANCE.getDefaultCountryPrefix());
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the picked contact's display name, _ID and HAS_PHONE_NUMBER, each only if the column
     * exists, then loads the photo, emails and phones by that id. If the cursor is null or empty,
     * the Contact comes back with none of these fields set.
     */
    private Contact parseData(Intent intent) {
        Contact con = new Contact();
        // getData() method will have the Content Uri of the selected contact
        Uri uri = intent.getData();
        //Query the content uri
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // column index of the contact name
            int column = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            if (column != -1)
                con.name = cursor.getString(column);
            column = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            String contactId = column == -1 ? null : cursor.getString(column);
            column = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
            String hasPhone = column == -1 ? null : cursor.getString(column);
            // A photo failure is only logged, so the name, emails and phones still load.
            try {
                retrieveContactPhoto(uri);
            } catch (Exception ex) {
                Log.e("PANIC_GUARD", "NO PHOTO");
            }
            con.emails = populateEmails(contactId);
            con.phones = populatePhone(contactId, hasPhone);
        }
        // Closed on every path, including when moveToFirst found no row.
        if (cursor != null)
            cursor.close();

        return con;
    }

    /**
     * Queries the contact's _ID again, builds its Contacts URI and decodes the photo stream
     * straight into the avatar view. base64String is not changed here, so only a gallery-picked
     * photo is sent as the avatar.
     */
    private void retrieveContactPhoto(Uri contactUri) {

        String[] projection = new String[]{
                ContactsContract.Contacts._ID
        };
        Cursor c = getContentResolver().query(contactUri, projection, null, null, null);

        String contactId = null;
        if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(ContactsContract.Contacts._ID);
            contactId = c.getString(columnIndex);
        }
        c.close();

        Bitmap photo = null;
        try {

            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId));
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), uri);
            if (input != null) {
                photo = BitmapFactory.decodeStream(input);
                contacgtAvatar.setImageBitmap(photo);
            }
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null for a null id. Otherwise it queries the Email rows for that contact and returns
     * each address after cleanEmail, or an empty array when there are none. It also replaces the
     * emailsList field.
     */
    private String[] populateEmails(String contactId) {
        if (contactId == null)
            return null;

        emailsList = new ArrayList<String>();
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.TYPE
        };

        Cursor emails = getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                projection,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
                new String[]{contactId},
                null);

        // The count is checked before moveToFirst, so the do-while never reads from an empty
        // cursor.
        if (emails != null && emails.getCount() != 0) {
            emails.moveToFirst();
            int emailIndex = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
            if (emailIndex != -1) {
                do {
                    String emailId = emails.getString(emailIndex);
                    emailsList.add(cleanEmail(emailId));
                } while (emails.moveToNext());
            }
        }

        if (emails != null)
            emails.close();
        return emailsList.toArray(new String[emailsList.size()]);
    }

    /**
     * Returns null for a null id, and an empty array unless HAS_PHONE_NUMBER is "1". Each number
     * loses its "+" and gets a localized type label appended. Rows whose type is not listed in the
     * switch are dropped.
     */
    private String[] populatePhone(String contactId, String hasPhone) {
        if (contactId == null)
            return null;

        listPhones = new ArrayList<String>();
        // Integer.parseInt runs only after the null check, so a missing column skips the phone
        // query.
        if (hasPhone != null && Integer.parseInt(hasPhone) == 1) {
            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.TYPE};
            Cursor phones = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                    new String[]{contactId},
                    null);

            if (phones != null && phones.getCount() != 0) {
                phones.moveToFirst();
                int phoneIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int phoneTypeIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                if (phoneIndex != -1 && phoneTypeIndex != -1) {
                    do {
                        String phone = phones.getString(phoneIndex);
                        // Every "+" is removed: "+49 151" becomes "49 151".
                        phone = phone.replace("+", "");

                        // The label stays in the spinner text; saveContact passes the selected
                        // item through Utils.clearPhone before sending it.
                        switch (Integer.parseInt(phones.getString(phoneTypeIndex))) {
                            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                listPhones.add(phone + getString(R.string.home));
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                listPhones.add(phone + getString(R.string.mobile));
                                break;

                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                listPhones.add(phone + getString(R.string.work));

                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                                listPhones.add(phone + getString(R.string.fax_work));
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                                listPhones.add(phone + getString(R.string.fax_home));
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                                listPhones.add(phone + getString(R.string.pager));
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                listPhones.add(phone + getString(R.string.other));
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                                listPhones.add(phone + getString(R.string.callbalk));
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
                                listPhones.add(phone + getString(R.string.car));
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                                listPhones.add(phone + getString(R.string.company_name));
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:
                                listPhones.add(phone + getString(R.string.isdn));

                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                                listPhones.add(phone + getString(R.string.main));
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
                                listPhones.add(phone + getString(R.string.other_fax));

                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:
                                listPhones.add(phone + getString(R.string.radio));

                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:
                                listPhones.add(phone + getString(R.string.telex));

                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:
                                listPhones.add(phone + getString(R.string.tty_ttd));

                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                                listPhones.add(phone + getString(R.string.work_mobile));

                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
                                listPhones.add(phone + getString(R.string.work_pager));

                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
                                listPhones.add(phone + getString(R.string.assistant));

                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
                                listPhones.add(phone + getString(R.string.mms));
                                break;

                            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                                listPhones.add(phone + getString(R.string.custom));
                                break;
                            default:
                                break;
                        }
                    } while (phones.moveToNext());
                }
            }
            if (phones != null)
                phones.close();
        }
        return listPhones.toArray(new String[listPhones.size()]);
    }

    private String cleanEmail(String emailId) {
        if (emailId.contains("<")) {
            emailId = emailId.substring(emailId.indexOf("<") + 1, emailId.indexOf(">"));
        }
        return emailId;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Resolves the picked image to a file path, converts it to base64 for saving and shows
            // it. Any exception on this path brings up the incorrect_file dialog, and base64String
            // keeps its earlier value if the conversion did not finish.
            if (requestCode == ACTIVITY_RESULT_SELECT_PHOTO && resultCode == Activity.RESULT_OK) {

                String chosenImageUri = Utils.getRealPathFromURI((data.getData()), getApplicationContext());
                base64String = Utils.ConvertImageToBase64(chosenImageUri);
                contacgtAvatar.setImageDrawable(Drawable.createFromPath(chosenImageUri));
            }

        } catch (Exception ex) {
            showErrorDialog(getString(R.string.incorrect_file));
        }

        // The address-book pick hides the country code view, as the picked number carries its own.
        // Fields with several values switch to a spinner, one value fills the text
        // field, and no value leaves the text field empty.
        if (requestCode == FROM_ADDRESS_BOOK && resultCode == Activity.RESULT_OK) {

            // The flag is set before the visibility update, so the country code view hides now and
            // stays hidden after onResume.
            isFromAddressBook = true;
            showOrHideCountryCodeSpinner();

            // Parses the data from the Intent, puts it into a Contact object
            // for later use
            contact = parseData(data);
            String firsName;
            String secondname;
            // The name is split the same way as in edit mode: everything before the first space is
            // the first name, and the rest, trimmed, is the last name.
            if (contact.name.contains(" ")) {
                firsName = contact.name.substring(0, contact.name.indexOf(" ")).trim();
                firsNameTextView.setText(firsName);
                secondname = contact.name.substring(contact.name.indexOf(" ")).trim();
                lastNameTextView.setText(secondname);
            } else {
                firsName = contact.name.trim();
                firsNameTextView.setText(firsName);
            }
            if (contact.emails.length > 1) {
                emailSpiner.setVisibility(View.VISIBLE);
                // Spinner items use spinner_list_item. saveContact later casts the selected view
                // to a TextView to read its text.
                emailsAdapter = new ArrayAdapter<String>(getApplicationContext(),
                        R.layout.spinner_list_item, contact.emails);
                emailSpiner.setAdapter(emailsAdapter);
                emailSpiner.setVisibility(View.VISIBLE);
                emailEditText.setVisibility(View.GONE);
            } else if ((contact.emails.length == 1)) {
                emailEditText.setText(contact.emails[0]);
                emailSpiner.setVisibility(View.GONE);
                emailEditText.setVisibility(View.VISIBLE);
            } else {
                emailSpiner.setVisibility(View.GONE);
                emailEditText.setVisibility(View.VISIBLE);
            }

            if (contact.phones.length > 1) {
                phoneSpiner.setVisibility(View.VISIBLE);
                phoneAdapter = new ArrayAdapter<String>(getApplicationContext(),
                        R.layout.spinner_list_item, contact.phones);
                phoneSpiner.setAdapter(phoneAdapter);
                phoneEditText.setVisibility(View.GONE);
            } else if ((contact.phones.length == 1)) {
                phoneEditText.setText(contact.phones[0]);
                phoneSpiner.setVisibility(View.GONE);
                phoneEditText.setVisibility(View.VISIBLE);
            } else {
                phoneSpiner.setVisibility(View.GONE);
                phoneEditText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Starting state: text fields only and no erase button. getFromAddressBook relies on the erase
     * button starting hidden.
     */
    void initViews() {

        phoneSpiner.setVisibility(View.GONE);
        emailSpiner.setVisibility(View.GONE);
        eraseButton.setVisibility(View.GONE);

    }

    /**
     * Builds the request from the visible views. The name is first and last joined by a space, so
     * an empty last name gives "Ann ". The email is taken from the text field, and a visible
     * spinner overrides it. The request is then validated in order: first name, then phone or
     * email, then groups, then (for a typed new contact) country code, then network. A valid phone
     * goes through showPhonePrompt. An email-only contact is saved directly.
     */
    void saveContact() {
        EmergencyContactsSendJson contactsSendJson = new EmergencyContactsSendJson();

        contactsSendJson.name = firsNameTextView.getText() + " " + lastNameTextView.getText();

        if (emailEditText.getVisibility() == View.VISIBLE)
            contactsSendJson.email = emailEditText.getText().toString();
        if (emailSpiner.getVisibility() == View.VISIBLE)
            contactsSendJson.email = ((TextView) emailSpiner.getSelectedView()).getText().toString();
        if (phoneEditText.getVisibility() == View.VISIBLE) {
            String phone = Utils.clearPhone(phoneEditText.getText().toString());
            // One leading zero is dropped when more digits follow: if clearPhone returns "07700",
            // the local part becomes "7700", and with code "44" the mobile is "447700". A lone "0"
            // is kept.
            if (phone.indexOf("0") == 0 && phone.length() > 1) {
                phone = phone.substring(1);
            }
            // A typed new contact uses the code view text. An edited or picked contact with the
            // view visible also sends the code. Otherwise the cached default prefix is used.
            if (!isFromAddressBook && !updateAction) {
                contactsSendJson.mobile = countryCodes.getText().toString() + phone;
            } else if (countryCodes.getVisibility() == View.VISIBLE) {
                contactsSendJson.mobile = countryCodes.getText().toString() + phone;
                contactsSendJson.mobile_country_code = countryCodes.getText().toString();
            } else {
                contactsSendJson.mobile = CountryCacheManager.INSTANCE.getDefaultCountryPrefix() + phone;
            }
        }
        // A spinner choice replaces the mobile number entirely, with no prefix added.
        if (phoneSpiner.getVisibility() == View.VISIBLE)
            contactsSendJson.mobile = Utils.clearPhone(((TextView) phoneSpiner.getSelectedView()).getText().toString());
        if (countryCodes.getVisibility() == View.VISIBLE)
            contactsSendJson.mobile_country_code = countryCodes.getText().toString();

        // Groups are sent in cached group order. Selected ids that are missing from the cached
        // groups are left out.
        for (int i = 0; i < Session.emergencyGroupsResponseJson.groups.length; i++) {
            if (ids.indexOf(Session.emergencyGroupsResponseJson.groups[i].id) != -1) {
                contactsSendJson.groups.add(Session.emergencyGroupsResponseJson.groups[i].id);
            }
        }
        if (contactResponseXML != null && contactResponseXML.id != null)
            contactsSendJson.id = contactResponseXML.id;

        contactsSendJson.avatar = base64String;
        if (firsNameTextView.getText().toString().trim().equals("")) {
            showErrorDialog(getString(R.string.enter_valid_data));
            return;
        }

        // Both checks use Android's Patterns. Only one of phone or email needs to match for the
        // save to go on.
        final boolean correctPhone = Patterns.PHONE.matcher(contactsSendJson.mobile).matches();
        final boolean correctEmail = Patterns.EMAIL_ADDRESS.matcher(contactsSendJson.email).matches();

        if (!correctPhone && !correctEmail) {
            showErrorDialog(getString(R.string.error_invalid_phone_email));
            return;
        }

        if (contactsSendJson.groups.size() == 0) {
            showErrorDialog(getString(R.string.select_group_error));
            return;
        }

        if (!isFromAddressBook && !updateAction) {
            String code = countryCodes.getText().toString();
            if (code == null || code.length() == 0) {
                showErrorDialog(getString(R.string.choose_county_code));
                return;
            }
        }
        // With no network the method returns here; nothing is sent.
        if (!isNetworkAvailable())
            return;

        // A valid phone is shown for confirmation first. Otherwise the progress dialog is shown
        // here, because saveUpdateContact expects it to be open.
        if (correctPhone) {
            showPhonePrompt(contactsSendJson);
        } else {
            showProgressDialog();
            saveUpdateContact(contactsSendJson);
        }
    }

    /**
     * Calls updateContact with the edited contact's id in edit mode, or createContact otherwise. A
     * failed response shows its flatError. On success, all contacts are fetched again into
     * Session.emergencyContactsResponseJson so the cache includes the change, and that response
     * decides whether the screen closes. Any exception shows the lost-connection dialog.
     */
    void saveUpdateContact(EmergencyContactsSendJson contactsSendJson) {
        try {
            DefaultJsonResponse contactResponseJson;
            if (updateAction) {
                contactResponseJson = apiAction.updateContact(
                                contactsSendJson.multiValueMap(),
                                contactsSendJson.id);
            } else {
                contactResponseJson = apiAction.createContact(
                                contactsSendJson.multiValueMap()
                        );
            }
            // The progress dialog is hidden on this path and in checkResult. The exception path
            // hides it as well.
            if (!contactResponseJson.isSuccess()){

                Utils.showErrorDialog(this,contactResponseJson.flatError());
                hideProgressDialog();
                return;
            }
            Session.emergencyContactsResponseJson =
                    apiAction.getAllContacts();
            checkResult(Session.emergencyContactsResponseJson);
        } catch (Exception ex) {
            hideProgressDialog();
            Utils.showErrorDialog(AddContactActivity.this,
                    getString(R.string.lost_data_connection));
        }
    }

    /**
     * Shows the response message on failure. On success, finish closes the screen.
     */
    void checkResult(DefaultJsonResponse dialogMessages) {
        hideProgressDialog();
        if (!dialogMessages.isSuccess()) {
            Utils.showErrorDialog(AddContactActivity.this, dialogMessages.message);
        } else {
            finish();
        }

    }

    /**
     * The current ids go to the dialog so it can preselect them. The new selection comes back
     * through groupsPickedUp.
     */
    void showGroupsDialog() {
        GroupListFragment
                .newInstance(ids)
                .show(getSupportFragmentManager(), "");
    }

    @Override
    public void groupsPickedUp(ArrayList<String> groupIds) {
        // Copies the list, so ids does not share the caller's list. The field text lists names in
        // cached group order, each followed by "; ".
        ids = new ArrayList<>(groupIds);

        String groups = "";
        for (int i = 0; i < Session.emergencyGroupsResponseJson.groups.length; i++) {
            if (groupIds.indexOf(Session.emergencyGroupsResponseJson.groups[i].id) != -1) {
                groups += Session.emergencyGroupsResponseJson.groups[i].name + "; ";
            }
        }
        addGroupsEditText.setText(groups);
    }

    @Override
    protected void onStart() {
        super.onStart();
        onCrash();
    }

    @Override
    public void phoneCodePickedUp(String countryCode) {
        // The code view text is used as the prefix, and as mobile_country_code, by saveContact.
        countryCodes.setText(countryCode);
    }

    /**
     * Lets the user edit the built mobile number before saving. On confirm the text is checked
     * again with Patterns.PHONE. An invalid number shows an error and nothing is saved. A valid
     * one replaces the request's mobile before the progress dialog and saveUpdateContact.
     */
    private void showPhonePrompt(EmergencyContactsSendJson sendJson) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.phone_validation_prompt);

        @SuppressLint("InflateParams") View promptView = LayoutInflater.from(this).inflate(R.layout.phone_prompt_edit, null);
        final EditText phoneEdit = (EditText) promptView.findViewById(R.id.phone_edit);
        phoneEdit.setText(sendJson.mobile);
        builder.setView(promptView);

        builder.setPositiveButton(R.string.conirm, (dialogInterface, i) -> {
            if (!Patterns.PHONE.matcher(phoneEdit.getText().toString()).matches()) {
                showErrorDialog(getString(R.string.error_invalid_phone));
                return;
            }
            sendJson.mobile = phoneEdit.getText().toString();
            showProgressDialog();
            saveUpdateContact(sendJson);
        });
        builder.show();
    }
}
