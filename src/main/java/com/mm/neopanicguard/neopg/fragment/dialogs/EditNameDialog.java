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
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.PlaceFromXml;

/**
 * Renames one of the session's saved places, found by its id. OK hands the place and the new,
 * non-empty name to the host.
 */
public class EditNameDialog extends DialogFragment {

    private static final String PLACE_ID = "place_id";
    private OnUpdateNameListener mListener;

    public static EditNameDialog newInstance(String placeId) {
        EditNameDialog dialog = new EditNameDialog();
        Bundle args = new Bundle();
        args.putString(PLACE_ID, placeId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnUpdateNameListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement " + OnUpdateNameListener.class.getSimpleName());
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
        View root = inflater.inflate(R.layout.fragment_edit_name, container, false);
        PlaceFromXml place = null;
        for (PlaceFromXml p : Session.destinationListJson.places) {
            if (getArguments().getString(PLACE_ID).equals(p.id)) place = p;
        }
        final PlaceFromXml edited = place;
        EditText name = root.findViewById(R.id.edit_name_edit);
        if (edited != null) name.setText(edited.name);
        root.findViewById(R.id.edit_name_ok).setOnClickListener(v -> {
            String newName = name.getText().toString().trim();
            if (newName.isEmpty()) {
                name.setError(getString(R.string.enter_valid_data));
                return;
            }
            dismiss();
            if (edited != null) mListener.onUpdateName(edited, newName);
        });
        root.findViewById(R.id.edit_name_cancel).setOnClickListener(v -> dismiss());
        return root;
    }

    public interface OnUpdateNameListener {
        void onUpdateName(PlaceFromXml place, String name);
    }
}
