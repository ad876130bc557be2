package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mm.neopanicguard.neopg.R;

/**
 * Asks for the name of a new contact group and hands it to the host, which creates the group.
 * An empty name is refused.
 */
public class CreateGroupFragment extends DialogFragment {

    private OnCreateGroupListener mListener;

    public static CreateGroupFragment newInstance() {
        return new CreateGroupFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnCreateGroupListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement " + OnCreateGroupListener.class.getSimpleName());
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
        View root = inflater.inflate(R.layout.fragment_create_group, container, false);
        EditText name = root.findViewById(R.id.group_name_edit);
        root.findViewById(R.id.group_create_button).setOnClickListener(v -> {
            String groupName = name.getText().toString().trim();
            if (groupName.isEmpty()) {
                name.setError(getString(R.string.enter_valid_data));
                return;
            }
            dismiss();
            mListener.groupCreate(groupName);
        });
        root.findViewById(R.id.group_cancel_button).setOnClickListener(v -> dismiss());
        return root;
    }

    public interface OnCreateGroupListener {
        void groupCreate(String groupName);
    }
}
