/*
 * Shows emergency contacts sorted into their groups in a sticky-header grid and sends group and
 * contact changes to the server. Data flows from apiAction into the static Session fields;
 * getContacts fills them and updateViews turns them into a map from each group to its contacts
 * plus a trailing "add" placeholder, which goes to ContactsAdapter. Dialog and adapter callbacks
 * (create, activate or remove a group; remove, open or add a contact) show the progress dialog or
 * a confirm dialog, call the server, then reload the data. When loading fails, a dialog that
 * cannot be dismissed by back or outside touch offers to close the screen or retry.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.adapter.ContactsAdapter;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.dialogs.CreateGroupFragment;
import com.mm.neopanicguard.neopg.fragment.dialogs.RemoveContactDialogFragment;
import com.mm.neopanicguard.neopg.fragment.dialogs.RemoveGroupDialogFragment;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.EmergencyContactsSendJson;
import com.mm.neopanicguard.neopg.objects.OneContactResponse;
import com.mm.neopanicguard.neopg.objects.OneGroupResponse;
import com.mm.neopanicguard.neopg.util.Utils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Emergency contacts screen: groups and the contacts in each group.
 */
public class ContactsActivity extends BaseActivity implements CreateGroupFragment.OnCreateGroupListener,
        RemoveContactDialogFragment.OnRemoveFromGroupListener, RemoveGroupDialogFragment.OnRemoveGroupListener,
        ContactsAdapter.ContactActivityInterface {

    /**
     * Name and id of the placeholder entry appended to every group's list by updateViews.
     */
    public static final String ADD_TO_GROUP = "AddToGroup";
    public static final String ADD_TO_GROUP_ID = "-1";
    ServerApiErrorHandler myErrorHandler;
    StickyGridHeadersGridView stickyGridHeadersGridView;
    /**
     * Rebuilt from scratch on each updateViews call; the keys are group objects, so lookups rely
     * on OneGroupResponse's equals and hashCode.
     */
    protected HashMap<OneGroupResponse, ArrayList<OneContactResponse>> map;
    /**
     * Toggled by the options menu item and passed to the adapter as its edit mode.
     */
    protected boolean editFields = false;

    protected ContactsAdapter contactsAdapter;
    Menu menu;

    /**
     * Routes REST errors from apiAction to myErrorHandler; both must be assigned before this is
     * called.
     */
    void setExceptionHandler() {
        apiAction.setRestErrorHandler(myErrorHandler);
    }


    @Override
    void tuneSupportActionBar() {
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.emergency_contacts));
        // Grid settings are made here as well, so stickyGridHeadersGridView must be bound before
        // this runs.
        stickyGridHeadersGridView.setClipToPadding(false);
        stickyGridHeadersGridView.setAreHeadersSticky(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the action bar on this screen.
     */
    void hideActionBar() {
        getSupportActionBar().show();
    }

    void updateViews() {
        // With no cached contacts, it fetches instead; getContacts calls updateViews again once
        // both lists are loaded.
        if (Session.emergencyContactsResponseJson == null) {
            getContacts();
            return;
        }
        map = new HashMap<>();
        Map<String, OneGroupResponse> mapFromServer = new HashMap<>();

        // Each group gets an empty list first, so a group with no contacts still appears, holding
        // only its placeholder; mapFromServer indexes the groups by id for the contact loop.
        for (OneGroupResponse one : Session.emergencyGroupsResponseJson.groups) {
            map.put(one, new ArrayList<OneContactResponse>());
            mapFromServer.put(one.id, one);
        }
        for (OneContactResponse one : Session.emergencyContactsResponseJson.contacts) {
            // A contact in several groups is added to each of them, but it is the same object, so
            // one.current ends up pointing at the last known group in its list.
            for (String str : one.groups) {
                OneGroupResponse current = mapFromServer.get(str);
                // An id not among the known groups (a deleted group) is skipped.
                if (current == null) continue;
                if (map.containsKey(current)) {
                    ArrayList<OneContactResponse> list = map.get(current);

                    if (list != null) {
                        one.current = current;
                        list.add(one);
                    } else {
                        list = new ArrayList<>();
                        one.current = current;
                        list.add(one);
                    }
                } else {
                    ArrayList<OneContactResponse> list = new ArrayList<>();
                    one.current = current;
                    list.add(one);
                    map.put(current, list);
                }
            }
        }

        // Every group ends with a placeholder entry used as the "add contact" cell
        for (OneGroupResponse one : map.keySet()) {
            // A new placeholder for each group, so each one's current refers to its own group.
            OneContactResponse response = new OneContactResponse();
            response.id = ADD_TO_GROUP_ID;
            response.current = one;
            response.name = ADD_TO_GROUP;
            map.get(one).add(response);
        }
        // The adapter is created once and afterwards refreshed in place with the new map.
        if (contactsAdapter == null) {
            contactsAdapter = new ContactsAdapter(this, map, this);
            stickyGridHeadersGridView.setAdapter(contactsAdapter);
        } else {
            contactsAdapter.updateData(map);
            contactsAdapter.notifyDataSetChanged();
        }
        // Ends any progress dialog that the caller showed before loading.
        hideProgressDialog();
    }

    @Override
    public void showCreateNewGroup() {
        CreateGroupFragment.newInstance().show(getSupportFragmentManager(), "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public void groupCreate(String groupName) {
        // The progress dialog is shown first; the request and the reload happen in
        // groupCreateRequest.
        showProgressDialog();
        groupCreateRequest(groupName);
    }

    @Override
    public void contactRemoved(EmergencyContactsSendJson json) {
        showProgressDialog();
        deleteContactFromGroup(json);
    }

    void deleteContactFromGroup(EmergencyContactsSendJson json) {
        // The delete's result is not checked; the list is reloaded whatever the outcome.
        apiAction.deleteEmergencyContact(json.id);
        getContacts();
    }

    /**
     * First-load path; the progress dialog shown here is hidden by updateViews or stays up while
     * the error dialog shows.
     */
    void firstimeGetContacts() {
        showProgressDialog();
        getContacts();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen redraws from the Session cache, fetching only if the contacts
        // are missing.
        updateViews();
    }

    @Override
    public void setGroupActivated(boolean activated, OneGroupResponse group) {
        showProgressDialog();
        sendGroupUpdate(group, activated);
    }

    void getContacts() {
        try {
            // Both lists are stored in Session before any check, so they are cached even when the
            // check below fails.
            Session.emergencyContactsResponseJson = apiAction.getAllContacts();
            Session.emergencyGroupsResponseJson = apiAction.getAllGroups();
            // Only the contacts response is checked here; a null response or null list opens the
            // error dialog.
            if (Session.emergencyContactsResponseJson == null || Session.emergencyContactsResponseJson.contacts == null) {
                showError();
                return;
            }
            // Without any group, create a default one and reload
            if (Session.emergencyGroupsResponseJson.groups.length == 0) {
                // Example: with zero groups, one group named after the emergency_contacts string
                // is created as active; on success getContacts runs again and, once the group
                // exists, rebuilds the view, then this call also goes on to updateViews, so the
                // view is rebuilt twice; if creation fails, updateViews runs with no groups.
                MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
                map.add("name", getString(R.string.emergency_contacts));
                map.add("is_active", String.valueOf(1));
                DefaultJsonResponse response = apiAction.createNewGroup(map);
                if (response.isSuccess()) {
                    getContacts();
                }
            }
            updateViews();

        } catch (Exception e) {
            // Any exception thrown while loading opens the same error dialog.
            showError();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.destination_picker, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action_settings item is an Edit/Done toggle: its title names what the next tap will
        // do, and the adapter is redrawn in the new mode.
        if (id == R.id.action_settings) {
            if (editFields) {
                item.setTitle(getResources().getString(R.string.edit));
                editFields = false;
            } else {
                item.setTitle(getResources().getString(R.string.done));
                editFields = true;
            }
            contactsAdapter.setEditMode(editFields);
            contactsAdapter.notifyDataSetChanged();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    void sendGroupUpdate(OneGroupResponse response, boolean active) {
        // The group's name is sent back unchanged, with the new state as "1" or "0".
        MultiValueMap<String, String> paramsMap = new LinkedMultiValueMap<>();
        paramsMap.add("name", response.name);
        paramsMap.add("is_active", active ? "1" : "0");

        DefaultJsonResponse result = apiAction.updateGroup(paramsMap, response.id);
        if (result.isSuccess()) {
            // On success both lists are fetched directly rather than through getContacts, and the
            // grid is redrawn before the message about the new state.
            Session.emergencyContactsResponseJson = apiAction.getAllContacts();
            Session.emergencyGroupsResponseJson = apiAction.getAllGroups();
            updateViews();
            if (active) {
                showTextAlertDialog(getString(R.string.group_recive_alert));
            } else {
                showTextAlertDialog(getString(R.string.group_not_receive_alert));
            }
        } else {
            hideProgressDialog();
            showTextAlertDialog(result.flatError());
        }
    }

    void showTextAlertDialog(String str) {
        // Each message shown through here also ends the progress dialog.
        hideProgressDialog();
        Utils.showErrorDialog(this, str);
    }


    @Override
    public void groupRemove(String id) {
        removeGroupNetworkCall(id);
    }

    void removeGroupNetworkCall(String id) {
        // A refusal shows the server's error; success reloads contacts and groups.
        DefaultJsonResponse response = apiAction.deleteGroup(id);
        if (!response.isSuccess()) {
            showTextAlertDialog(response.flatError());
        } else {
            getContacts();
        }
    }

    @Override
    public void removeGroup(String id) {
        // The size stays 0 if groups are not loaded, which is treated like having one group.
        int size = 0;

        try {
            size = Session.emergencyGroupsResponseJson.groups.length;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: with 2 groups the removal confirm dialog opens; with 1, or none loaded, the
        // user is told the last group cannot be removed.
        if (size > 1) {
            RemoveGroupDialogFragment.newInstance(id).show(getSupportFragmentManager(), "");
        } else {
            showTextAlertDialog(getString(R.string.last_group_cannot_be_removed));
        }
    }

    void groupCreateRequest(String name) {
        MultiValueMap<String, String> paramsMap = new LinkedMultiValueMap<>();
        paramsMap.add("name", name);
        paramsMap.add("is_active", String.valueOf(1));
        // A refusal shows the server's error; otherwise, or with no answer, the list is reloaded.
        DefaultJsonResponse response = apiAction.createNewGroup(paramsMap);
        if (response != null && !response.isSuccess()) {
            showTextAlertDialog(response.flatError());
        } else {
            getContacts();
        }
    }

    private void showError() {
        // Made non-cancellable so the user must choose between closing the screen and retrying.
        ShowErrorFragment fragment = new ShowErrorFragment();
        fragment.setCancelable(false);
        fragment.show(getSupportFragmentManager(), "");
    }

    /**
     * Static nested class so the framework can recreate it; it reaches the activity through
     * getActivity() and casts it to ContactsActivity.
     */
    public static class ShowErrorFragment extends DialogFragment {

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Dialog dialog = new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.stat_notify_error)
                    .setMessage(R.string.lost_data_connection)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    // OK closes the dialog, ends the progress indicator and
                                    // finishes the activity.
                                    getDialog().dismiss();
                                    ((ContactsActivity) getActivity()).hideProgressDialog();
                                    getActivity().finish();
                                }
                            })
                    .setNegativeButton("Try again",
                            new DialogInterface.OnClickListener() {
                                // Retry runs getContacts again; the button closes this dialog, and
                                // a new failure opens a new one.
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    ((ContactsActivity) getActivity()).getContacts();
                                }
                            })
                    .create();
            // Set on the dialog too, so neither back nor a touch outside closes it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }

    @Override
    public void showRemoveContact(String id, String groupId) {
        RemoveContactDialogFragment.newInstance(id, groupId).show(getSupportFragmentManager(), "");
    }

    @Override
    public void openContact(final String contactId) {
        Intent intent = new Intent();
        intent.setClass(this, AddContactActivity_.class);
        // The id travels as a String extra together with an update flag set to true.
        intent.putExtra("id", String.valueOf(contactId));
        intent.putExtra("update", true);
        startActivity(intent);
    }

    @Override
    public void addContact(final OneGroupResponse response) {
        Intent intent = new Intent();
        // The whole group object is passed as an extra, which compiles only because
        // OneGroupResponse is Serializable or Parcelable.
        intent.putExtra("OneGroupResponse", response);
        intent.setClass(this, AddContactActivity_.class);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, after the superclass start.
        onCrash();
    }

}
