/*
 * Feeds a sticky-header grid of contact groups, where each header is a group and the items under
 * it are that group's contacts. updateData turns the group-to-contacts map into ContactsContainer
 * entries sorted by group creation time. It flattens their contacts in the same order into
 * contactsList and appends an empty footer group, which renders as the create-group view. Header
 * counts and the flat list must stay aligned, because the grid maps positions through
 * getCountForHeader. Taps become calls on ContactActivityInterface, using the position stored in
 * the view's tag, and editMode decides whether remove controls show.
 */
package com.mm.neopanicguard.neopg.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.objects.OneContactResponse;
import com.mm.neopanicguard.neopg.objects.OneGroupResponse;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

@SuppressWarnings({"SuspiciousMethodCalls", "unchecked"})
public class ContactsAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {

    // FOOTER and FOOTER_ID together mark the synthetic footer group; getHeaderView matches both,
    // ignoring case.
    private static final String FOOTER = "footer";
    private static final String FOOTER_ID = "-1";
    // Flat contact list in header order; positions given to getView and stored in tags index into
    // it.
    private ArrayList<OneContactResponse> contactsList;
    // One container per group in display order, always ending with the footer added by addFooter.
    private ArrayList<ContactsContainer> contactsContainers;
    private LayoutInflater inflater;
    private ContactActivityInterface contactsListner;
    private boolean editMode;
    // Shared listener for avatar taps; it reads the item position from the tag that getView sets.
    View.OnClickListener onClickListenerOpenContact = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            contactsListner.openContact(contactsList.get(position).id);
        }
    };

    public ContactsAdapter(Context context, HashMap<OneGroupResponse, ArrayList<OneContactResponse>> data, ContactActivityInterface contactsListner) {
        this.contactsListner = contactsListner;
        inflater = LayoutInflater.from(context);
        // Both lists are built at once, so data must not be null.
        updateData(data);
    }

    public void setContactsListner(ContactActivityInterface contactsListner) {
        this.contactsListner = contactsListner;
    }

    // The flag is only read while binding, so it affects views bound after the change.
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }


    public boolean isEditMode() {
        return editMode;
    }


    public void updateData(HashMap<OneGroupResponse, ArrayList<OneContactResponse>> data) {
        // Both lists are rebuilt from scratch, so repeated calls never keep old entries or stack
        // extra footers.
        contactsList = new ArrayList<>();
        contactsContainers = new ArrayList<>();
        for (OneGroupResponse oneGroupResponse : data.keySet()) {
            contactsContainers.add(new ContactsContainer(oneGroupResponse, data.get(oneGroupResponse)));
            // Sorts oldest first by created. The footer is not yet added, so it never takes part
            // in the sort. Sorting after every add ends in the same order as sorting once.
            Collections.sort(contactsContainers, new DateComparator());
        }
        for (ContactsContainer contactsContainer : contactsContainers) {
            // Example: group A created earlier with a1 and a2, and group B with b1, give
            // contactsList [a1, a2, b1] and headers A(2), B(1), footer(0).
            contactsList.addAll(contactsContainer.oneContactResponses);
        }
        // Added after flattening, so the footer contributes a header with count 0 and no items.
        addFooter();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private void addFooter() {
        OneGroupResponse footer = new OneGroupResponse();
        footer.id = FOOTER_ID;
        footer.name = FOOTER;
        contactsContainers.add(new ContactsContainer(footer, new ArrayList<OneContactResponse>()));
    }

    @Override
    public int getCountForHeader(int header) {
        // The header index follows contactsContainers order, with the footer at the last index.
        return contactsContainers.get(header).oneContactResponses.size();
    }

    @Override
    public int getNumHeaders() {
        return contactsContainers.size();
    }

    @Override
    public int getCount() {
        return contactsList.size();
    }

    @Override
    public Object getItem(int position) {
        return contactsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever updateData reorders the data.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolderItem;
        // Reuses the row and its holder; a row is inflated only when no view is offered.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact, parent, false);
            viewHolderItem = new ViewHolderItem();
            viewHolderItem.init(convertView);
            convertView.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ViewHolderItem) convertView.getTag();
        }
        final OneContactResponse oneContactResponse = contactsList.get(position);
        // An item whose id is FOOTER_ID and whose name is AddToGroup renders as an add button
        // instead of a contact. Tapping it passes that item's current group to addContact.
        if (oneContactResponse.id.equalsIgnoreCase(FOOTER_ID) && oneContactResponse.name.equalsIgnoreCase("AddToGroup")) {
            viewHolderItem.add.setVisibility(View.VISIBLE);
            viewHolderItem.imageContact.setVisibility(View.GONE);
            viewHolderItem.contactName.setText(R.string.add);
            viewHolderItem.imageRemoveContact.setVisibility(View.GONE);
            viewHolderItem.add.setTag(position);
            View.OnClickListener addListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    contactsListner.addContact(contactsList.get(position).current);
                }
            };
            viewHolderItem.add.setOnClickListener(addListener);
            // Returns early so the contact listeners below are never attached to the add cell.
            return convertView;
        }
        // Clears any row-level click listener, so only the avatar and delete icon react.
        convertView.setOnClickListener(null);
        // Visibility is reset both ways because a reused row may have shown the add button before.
        viewHolderItem.imageContact.setVisibility(View.VISIBLE);
        viewHolderItem.add.setVisibility(View.GONE);
        viewHolderItem.contactName.setText(oneContactResponse.name);
        if (editMode) {
            viewHolderItem.imageRemoveContact.setVisibility(View.VISIBLE);
        } else {
            viewHolderItem.imageRemoveContact.setVisibility(View.GONE);
        }
        View.OnClickListener onClickRemove = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                removeContact(position);
            }
        };
        // A long press on the avatar asks to remove the contact, like the delete icon. Returning
        // true consumes the long press.
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = (int) v.getTag();
                removeContact(position);
                return true;
            }
        };
        // Tags are rewritten on every bind, so reused views report their current position.
        viewHolderItem.imageRemoveContact.setTag(position);
        viewHolderItem.imageRemoveContact.setOnClickListener(onClickRemove);
        viewHolderItem.imageContact.setTag(position);
        viewHolderItem.imageContact.setOnClickListener(onClickListenerOpenContact);
        viewHolderItem.imageContact.setOnLongClickListener(onLongClickListener);
        return convertView;
    }

    private void removeContact(int position) {
        // current is the contact's group; its id and the contact id are passed on to
        // showRemoveContact.
        String oldGroupId = contactsList.get(position).current.id;
        String newContactUId = contactsList.get(position).id;
        contactsListner.showRemoveContact(oldGroupId, newContactUId);
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = inflater;
        // A new header view is inflated on every call, and convertView is not reused.
        convertView = mInflater.inflate(R.layout.item_header_contacts, parent, false);
        ViewHolderHeader viewHolderHeader = new ViewHolderHeader();
        viewHolderHeader.init(convertView);
        final OneGroupResponse groupResponseXML = contactsContainers.get(position).oneGroupResponse;
        // The footer header gets its own layout, whose click opens group creation; none of the
        // group controls below apply to it.
        if (groupResponseXML.id.equalsIgnoreCase(FOOTER_ID) && groupResponseXML.name.equalsIgnoreCase(FOOTER)) {
            View footer = inflater.inflate(R.layout.group_create, null, false);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    contactsListner.showCreateNewGroup();
                }
            });
            return footer;
        }
        viewHolderHeader.grout_title_text_view.setText(groupResponseXML.name);
        if (editMode) {
            viewHolderHeader.imageRemoveGroup.setTag(position);
            viewHolderHeader.grout_title_text_view.setTag(position);
            Log.i(getClass().getSimpleName(), "is_default = " + groupResponseXML.is_default);
            // Default groups cannot be removed. Their remove icon stays INVISIBLE, which keeps its
            // space, and both listeners are cleared.
            if (!groupResponseXML.isDefaultGroup()) {
                viewHolderHeader.imageRemoveGroup.setVisibility(View.VISIBLE);
                viewHolderHeader.imageRemoveGroup.setOnClickListener(onClickListenerRemoveGroup);
                // In edit mode, tapping the title also removes the group, through the same
                // listener and position tag.
                viewHolderHeader.grout_title_text_view.setOnClickListener(onClickListenerRemoveGroup);
            } else {
                viewHolderHeader.imageRemoveGroup.setVisibility(View.INVISIBLE);
                viewHolderHeader.imageRemoveGroup.setOnClickListener(null);
                viewHolderHeader.grout_title_text_view.setOnClickListener(null);
            }

        } else {
            viewHolderHeader.imageRemoveGroup.setVisibility(View.INVISIBLE);
            viewHolderHeader.imageRemoveGroup.setOnClickListener(null);
            viewHolderHeader.grout_title_text_view.setOnClickListener(null);
        }
        // active is treated as a nullable number: null or 0 means off, and any other value means
        // on.
        viewHolderHeader.toggleButton.setChecked(groupResponseXML.active != null && groupResponseXML.active != 0);
        // The listener is set after setChecked, so restoring the state does not call
        // setGroupActivated. Each user toggle reports the new state together with the group.
        viewHolderHeader.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                contactsListner.setGroupActivated(isChecked, groupResponseXML);
            }
        });
        return convertView;
    }

    View.OnClickListener onClickListenerRemoveGroup = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the header index stored on the icon or title and removes that group by its id.
            int position = (int) v.getTag();
            contactsListner.removeGroup(contactsContainers.get(position).oneGroupResponse.id);
        }
    };

    // Holders cache the findViewById results for one inflated view.
    static class ViewHolderHeader {
        TextView grout_title_text_view;
        ImageView imageRemoveGroup;
        ToggleButton toggleButton;

        void init(View v) {
            grout_title_text_view = (TextView) v.findViewById(R.id.grout_title_text_view);
            imageRemoveGroup = (ImageView) v.findViewById(R.id.removeGroup);
            toggleButton = (ToggleButton) v.findViewById(R.id.toggleEnableGroup);
        }
    }

    static class ViewHolderItem {
        TextView contactName;
        ImageView imageContact;
        ImageView imageRemoveContact;
        ImageView add;

        void init(View v) {
            contactName = (TextView) v.findViewById(R.id.user_name_textview);
            imageContact = (ImageView) v.findViewById(R.id.avatar);
            imageRemoveContact = (ImageView) v.findViewById(R.id.delete_button);
            add = (ImageView) v.findViewById(R.id.add);
        }
    }

    public interface ContactActivityInterface {
        void removeGroup(String groupId);

        void setGroupActivated(boolean isActive, OneGroupResponse groupResponseXML);

        void openContact(String contactUId);

        void showRemoveContact(String oldGroupId, String newContactUId);

        void addContact(OneGroupResponse groupResponseXML);

        void showCreateNewGroup();
    }


    // Orders containers by their group's created text in yyyy-MM-dd HH:mm:ss form, oldest first.
    public static class DateComparator implements Comparator<ContactsContainer> {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        @Override
        public int compare(ContactsContainer oneGroupResponse, ContactsContainer oneGroupResponse2) {
            try {
                // A created value that fails to parse makes the pair compare as equal (0). A null
                // created throws from parse instead.
                return dateFormat.parse(oneGroupResponse.oneGroupResponse.created).compareTo(dateFormat.parse(oneGroupResponse2.oneGroupResponse.created));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    // Pairs one group with its contacts; the list is the same object the map passed to updateData
    // holds, not a copy.
    public static class ContactsContainer {
        private OneGroupResponse oneGroupResponse;
        private ArrayList<OneContactResponse> oneContactResponses;

        public ContactsContainer(OneGroupResponse oneGroupResponse, ArrayList<OneContactResponse> oneContactResponses) {
            this.oneGroupResponse = oneGroupResponse;
            this.oneContactResponses = oneContactResponses;
        }
    }
}
