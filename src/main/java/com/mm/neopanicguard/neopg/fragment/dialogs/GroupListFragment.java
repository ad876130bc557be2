package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.OneGroupResponse;

import java.util.ArrayList;

/**
 * Multi-choice list of the session's contact groups, with the given ids checked at the start. OK
 * hands the ids checked then to the host.
 */
public class GroupListFragment extends DialogFragment {

    private static final String GROUP_IDS = "group_ids";
    private OnGroupsChecked mListener;

    public static GroupListFragment newInstance(ArrayList<String> groupIds) {
        GroupListFragment fragment = new GroupListFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(GROUP_IDS, groupIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnGroupsChecked) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement " + OnGroupsChecked.class.getSimpleName());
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
        View root = inflater.inflate(R.layout.fragment_group_list_dialog, container, false);
        OneGroupResponse[] groups = Session.emergencyGroupsResponseJson == null || Session.emergencyGroupsResponseJson.groups == null
                ? new OneGroupResponse[0] : Session.emergencyGroupsResponseJson.groups;
        ArrayList<String> checked = getArguments().getStringArrayList(GROUP_IDS);
        String[] names = new String[groups.length];
        for (int i = 0; i < groups.length; i++) {
            names[i] = groups[i].name;
        }
        ListView list = root.findViewById(R.id.groups_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < groups.length; i++) {
            list.setItemChecked(i, checked != null && checked.contains(groups[i].id));
        }
        root.findViewById(R.id.groups_ok_button).setOnClickListener(v -> {
            ArrayList<String> picked = new ArrayList<>();
            for (int i = 0; i < groups.length; i++) {
                if (list.isItemChecked(i)) picked.add(groups[i].id);
            }
            dismiss();
            mListener.groupsPickedUp(picked);
        });
        return root;
    }

    public interface OnGroupsChecked {
        void groupsPickedUp(ArrayList<String> groupIds);
    }
}
