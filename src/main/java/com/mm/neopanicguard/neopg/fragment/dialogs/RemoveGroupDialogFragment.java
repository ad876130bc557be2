package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.neopanicguard.neopg.R;

/**
 * Confirms removing a contact group. Yes hands the group id to the host.
 */
public class RemoveGroupDialogFragment extends DialogFragment {

    private static final String GROUP_ID = "group_id";
    private OnRemoveGroupListener mListener;

    public static RemoveGroupDialogFragment newInstance(String groupId) {
        RemoveGroupDialogFragment dialog = new RemoveGroupDialogFragment();
        Bundle args = new Bundle();
        args.putString(GROUP_ID, groupId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnRemoveGroupListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement " + OnRemoveGroupListener.class.getSimpleName());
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
        View root = inflater.inflate(R.layout.fragment_remove_group_dialog, container, false);
        root.findViewById(R.id.remove_group_yes).setOnClickListener(v -> {
            dismiss();
            mListener.groupRemove(getArguments().getString(GROUP_ID));
        });
        root.findViewById(R.id.remove_group_no).setOnClickListener(v -> dismiss());
        return root;
    }

    public interface OnRemoveGroupListener {
        void groupRemove(String id);
    }
}
