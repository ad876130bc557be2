package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.objects.EmergencyContactsSendJson;

/**
 * Confirms removing a contact from its group. Yes hands the host the contact id and that group
 * id.
 */
public class RemoveContactDialogFragment extends DialogFragment {

    private static final String GROUP_ID = "group_id";
    private static final String CONTACT_ID = "contact_id";
    private OnRemoveFromGroupListener mListener;

    public static RemoveContactDialogFragment newInstance(String groupId, String contactId) {
        RemoveContactDialogFragment dialog = new RemoveContactDialogFragment();
        Bundle args = new Bundle();
        args.putString(GROUP_ID, groupId);
        args.putString(CONTACT_ID, contactId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnRemoveFromGroupListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement " + OnRemoveFromGroupListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_remove_contact_dialog, container, false);
        root.findViewById(R.id.remove_contact_yes).setOnClickListener(v -> {
            EmergencyContactsSendJson json = new EmergencyContactsSendJson();
            json.id = getArguments().getString(CONTACT_ID);
            json.groups.add(getArguments().getString(GROUP_ID));
            dismiss();
            mListener.contactRemoved(json);
        });
        root.findViewById(R.id.remove_contact_no).setOnClickListener(v -> dismiss());
        return root;
    }

    public interface OnRemoveFromGroupListener {
        void contactRemoved(EmergencyContactsSendJson json);
    }
}
