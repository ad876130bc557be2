/*
 * Fragment where the user sets a meeting duration with a 24-hour TimePicker, toggles the mandown
 * option and, in one mode, types notes. The flag passed to newInstance is read in onCreate into
 * disableOk, which hides the submit button and shows the note field; the view-binding subclass
 * then calls hideManDownIfNeeded, initTimerPicker, setupEdittex and initTutorial. Results leave in
 * two ways: the submit button calls setTimer, which reports to the host through TimerSetListener,
 * while Enter in the note field passes the notes to ConfirmJourneyActivity and starts the journey.
 * getMeetingData packages the same values into a Bundle.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.ConfirmJourneyActivity;
import com.mm.neopanicguard.neopg.objects.Mandown;
import com.mm.neopanicguard.neopg.util.BottomBarStateListener;
import com.mm.neopanicguard.neopg.util.TutorialHelper;
import com.mm.neopanicguard.neopg.util.Utils;

public class MeetingFragment extends Fragment implements BottomBarStateListener{
    public static final String TAG =  MeetingFragment.class.getCanonicalName();
    public static final String MEETING_EXTRA = "meetingExtra";
    public static final String MEETING_EXTRA_MANDOWN = "meetingExtraMandown";
    public static final String MEETING_EXTRA_TIME_HOURS = "meetingExtraTimeHours";
    public static final String MEETING_EXTRA_TIME_MINUTES = "meetingExtraTimeMinutes";
    public static final String MEETING_EXTRA_NOTES = "meetingExtraNotes";

    /**
     * Set from the host context in onAttach; it stays null when the host is not a
     * TimerSetListener, and setTimer then does nothing.
     */
    TimerSetListener timerSetListener;
    TimePicker timePicker;
    ToggleButton mandown;
    FrameLayout timePickerRoot;
    Button btnSubmit;
    EditText noteField;
    /**
     * True when the fragment was created with disableSubmitMeetingInput; it hides the submit
     * button, shows the note field and makes setTimer send the notes instead of an empty string.
     */
    boolean disableOk;
    private static final String DISABLE_SUBMIT_EXTRA = "meeting_extra";

    void hideManDownIfNeeded(){
        // The mandown toggle is hidden when Mandown.hasMandownInMeeting returns false; its checked
        // state is still read by setTimer and getMeetingData.
        if(!Mandown.hasMandownInMeeting()){
            mandown.setVisibility(View.GONE);
        }
        if(disableOk){
            btnSubmit.setVisibility(View.GONE);
            noteField.setVisibility(View.VISIBLE);
        }
        // Hiding the keyboard needs the activity's InputMethodManager, so it is skipped when
        // detached or when the service is unavailable.
        if(getActivity() == null) return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm == null) return;
        imm.hideSoftInputFromWindow(noteField.getWindowToken(), 0);
    }

    void initTimerPicker(){
        // The picker is built in code inside a ContextThemeWrapper so it takes the Holo light
        // dialog style regardless of the activity theme, then added to timePickerRoot.
        timePicker = new TimePicker(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
        timePickerRoot.addView(timePicker);
        timePicker.setIs24HourView(true);
        // Starts at 00:10 in 24-hour view, so the values read directly as hours and minutes;
        // FOCUS_BLOCK_DESCENDANTS keeps the picker's inner fields from taking focus.
        timePicker.setCurrentHour(0);
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setCurrentMinute(10);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            // Minute value before the latest change, used to tell which direction the minute wheel
            // moved into 00:00.
            int prevMin = timePicker.getCurrentMinute();
            @Override
            public void onTimeChanged(TimePicker timePicker, int hours, int min) {
                // Keep the duration from reaching 00:00 by wrapping the minutes
                if(hours == 0 && min == 0 && (prevMin == 1 || prevMin == 0)){
                    // Arriving at 00:00 from minute 1 (or with prevMin 0) is treated as scrolling
                    // down, so the minute jumps to 59, e.g. 00:01 then 00:00 becomes 00:59.
                    timePicker.setCurrentMinute(59);
                    prevMin = 59;
                } else if(hours == 0 && min == 0 && (prevMin == 59 || prevMin == 0)){
                    // Arriving at 00:00 from minute 59 is treated as wrapping upward, so the
                    // minute becomes 1, e.g. 00:59 then 00:00 becomes 00:01.
                    timePicker.setCurrentMinute(1);
                    prevMin = min;
                } else {
                    prevMin = min;
                }
            }
        });
        // Hiding the action bar needs an attached AppCompatActivity host with a support action
        // bar; if either is missing the step is skipped.
        if(getActivity()== null) return;
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if(actionBar == null) return;
        actionBar.hide();
    }

    public void setTimer(){
        if(timerSetListener != null){
            // Notes are sent only in disableOk mode, where the note field is visible; otherwise an
            // empty string goes to the listener.
            String s = disableOk?noteField.getText().toString():"";
            boolean isManDown = mandown.isChecked();
            timerSetListener.onTimerSet(timePicker.getCurrentHour(),timePicker.getCurrentMinute(), isManDown, s);
        }
    }

    void setupEdittex(){
        // On release of Enter the keyboard is hidden and the notes go to ConfirmJourneyActivity,
        // which then starts the journey; the host must be that activity or the cast throws.
        // Returning true consumes the event, while key presses and other keys return false.
        noteField.setOnKeyListener((view, i, keyEvent) -> {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                    keyEvent.getAction() == KeyEvent.ACTION_UP) {
                if(getActivity() == null) return false;
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm == null) return false;
                imm.hideSoftInputFromWindow(noteField.getWindowToken(), 0);
                ((ConfirmJourneyActivity) getActivity()).setJourneyNotes(noteField.getText().toString());
                ((ConfirmJourneyActivity) getActivity()).startJourney();
                return true;
            }
            return false;
        });
    }

    /**
     * Packs hours, minutes, mandown state and notes, with MEETING_EXTRA set to true; e.g. the
     * untouched picker gives hours 0 and minutes 10. mandown and noteField are null after
     * onDestroyView, so call this only while the view exists.
     */
    public Bundle getMeetingData(){
        int hours = timePicker.getCurrentHour();
        int minutes = timePicker.getCurrentMinute();
        Bundle bundle = new Bundle();
        bundle.putBoolean(MEETING_EXTRA, true);
        bundle.putInt(MEETING_EXTRA_TIME_HOURS, hours);
        bundle.putInt(MEETING_EXTRA_TIME_MINUTES, minutes);
        bundle.putBoolean(MEETING_EXTRA_MANDOWN, mandown.isChecked());
        bundle.putString(MEETING_EXTRA_NOTES, noteField.getText().toString());
        return bundle;
    }

    /**
     * Creates the view-binding subclass MeetingFragment_ with the flag stored under
     * DISABLE_SUBMIT_EXTRA; onCreate reads it back into disableOk.
     */
    public static Fragment newInstance(boolean disableSubmitMeetingInput){
        Fragment fragment = new MeetingFragment_();
        Bundle bundle = new Bundle();
        bundle.putBoolean(DISABLE_SUBMIT_EXTRA, disableSubmitMeetingInput);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static Fragment newInstance(){
        return newInstance(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments disableOk keeps its default of false.
        if(getArguments() != null){
            disableOk = getArguments().getBoolean(DISABLE_SUBMIT_EXTRA);
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a TimerSetListener only gets the ClassCastException logged, leaving
        // timerSetListener null.
        try{
           timerSetListener  = (TimerSetListener)context;
        } catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onStateChanged(boolean atBottom) {
        // Moves the submit button between its normal and sticky bottom margins via
        // Utils.animateButton as the bottom bar state changes; nothing happens before the views
        // are bound or after they are cleared.
        int margin = getResources().getDimensionPixelSize(R.dimen.btn_submit_meeting_margin_bottom);
        int marginSticky = getResources().getDimensionPixelSize(R.dimen.btn_submit_meeting_margin_bottom_sticky);
        int bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.btn_submit_meeting_margin_bottom_sticky);
        if(btnSubmit == null) return;
        Utils.animateButton(btnSubmit, atBottom, margin, marginSticky, bottomBarHeight);
    }

    /**
     * Implemented by the host activity to receive the chosen hours, minutes, mandown flag and
     * notes from setTimer.
     */
    public interface TimerSetListener{
        void onTimerSet(int hours, int minutes, boolean isMandown, String notes);
    }
    void initTutorial(){
        // Shows the MEETING tutorial only while TutorialHelper reports it is still needed.
        if (TutorialHelper.needShowTutorial(getActivity(), TutorialHelper.TutorialType.MEETING)) {
            TutorialHelper helper = new TutorialHelper(getActivity(), TutorialHelper.TutorialType.MEETING);
            helper.showTutorial();
        }
    }
    public String getNotesText(){
        return noteField.getText().toString();
    }
}
