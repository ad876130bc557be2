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
 * Asks for notes on a journey; OK hands the typed text to the host.
 */
public class JourneyNotesFragment extends DialogFragment {

    private OnNotesSet mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnNotesSet) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement " + OnNotesSet.class.getSimpleName());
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
        View root = inflater.inflate(R.layout.fragment_journey_notes, container, false);
        EditText notes = root.findViewById(R.id.journey_notes_edit);
        root.findViewById(R.id.journey_notes_ok).setOnClickListener(v -> {
            dismiss();
            mListener.onNoteTextSet(notes.getText().toString());
        });
        return root;
    }

    public interface OnNotesSet {
        void onNoteTextSet(String note);
    }
}
