/*
 * Fragment for entering meeting notes before a meeting starts, reporting hour, minute, mandown
 * flag and the trimmed notes to the host through OnMeetingStart. startMeeting, reached from the
 * Enter key listener set by setupEdittex, rejects empty notes with an error dialog and fires the
 * event at most once per instance through meetingStartclicked. onResume registers the fragment as
 * the bottom bar listener of MainActivity so onStateChanged can animate the submit button, and
 * initView hides the action bar and forces the soft keyboard open.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.activity.MainActivity;
import com.mm.neopanicguard.neopg.util.BottomBarStateListener;
import com.mm.neopanicguard.neopg.util.Utils;

public class MeetingNoteFragment extends Fragment implements BottomBarStateListener {
    /**
     * Argument keys written by newInstance.
     */
    private static final String HOUR_PARAM = "HOUR_PARAM";
    private static final String MINUTE_PARAM = "MINUTE_PARAM";
    private static final String MANDOWN = "MANDOWN_PARAM";
    EditText notesEditText;
    Button btnSubmit;
    int hour;
    int min;
    boolean mandown;
    /**
     * Set on the first accepted start so later Enter presses or calls do not fire
     * onMeetingStartEvent again.
     */
    boolean meetingStartclicked = false;

    private OnMeetingStart meetingStart;

    void startMeeting() {
        String text = notesEditText.getText().toString().trim();
        // Whitespace-only notes such as "  " trim to "" and show the please-add-notes dialog, but
        // only while no start has happened yet.
        if (text.equals("") && !meetingStartclicked) {
            if(getActivity() != null)
                Utils.showErrorDialog(getActivity(),getActivity().getString(R.string.please_add_meeting_notes));
            return;
        }
        if (meetingStartclicked) return;
        meetingStartclicked = true;
        // meetingStart is null after onDetach, so this must run while the fragment is attached.
        meetingStart.onMeetingStartEvent(hour, min, mandown, text);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host is cast to MainActivity; any other host type throws ClassCastException here.
        if(getActivity() != null)
            ((MainActivity)getActivity()).setBottomBarStateListener(this);
    }

    void initView() {
        if (getActivity() == null) return;
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null)
            imm.toggleSoftInputFromWindow(notesEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }


    void setupEdittex() {
        notesEditText.setOnKeyListener((view, i, keyEvent) -> {
            // Only the release of Enter is handled; it hides the keyboard and attempts the start,
            // consuming the event even when startMeeting rejects empty notes.
            if (getActivity() != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                    keyEvent.getAction() == KeyEvent.ACTION_UP) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(notesEditText.getWindowToken(), 0);
                startMeeting();
                return true;
            }
            return false;
        });
    }

    /**
     * Stores hour, minute and mandown in the arguments of a MeetingNoteFragment_ instance.
     */
    public static Fragment newInstance(int hour, int minute, boolean mandown) {
        Fragment f = new MeetingNoteFragment_();
        Bundle args = new Bundle();
        args.putInt(HOUR_PARAM, hour);
        args.putInt(MINUTE_PARAM, minute);
        args.putBoolean(MANDOWN,mandown);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement OnMeetingStart; otherwise attaching fails with a
            // ClassCastException carrying the context's description.
            meetingStart = (OnMeetingStart) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to the old host.
        meetingStart = null;
    }

    @Override
    public void onStateChanged(boolean atBottom) {
        // Same animation as in MeetingFragment but with the done-button sticky margin; skipped
        // while btnSubmit is not bound.
        int margin = getResources().getDimensionPixelSize(R.dimen.btn_submit_meeting_margin_bottom);
        int marginSticky = getResources().getDimensionPixelSize(R.dimen.btn_done_margin_bottom_sticky);
        int bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.btn_done_margin_bottom_sticky);
        if(btnSubmit == null) return;
        Utils.animateButton(btnSubmit, atBottom, margin, marginSticky, bottomBarHeight);
    }

    /**
     * Implemented by the host to start the meeting with the values collected here.
     */
    public interface OnMeetingStart {
        void onMeetingStartEvent(int hour, int minute, boolean mandown, String notes);
    }
}
