/*
 * Subclass of MeetingFragment that inflates fragment_meeting, binds its views by id and wires the
 * submit button. As in JourneyFragment_, onCreate installs a private OnViewChangedNotifier and
 * registers this fragment, and onViewCreated triggers onViewChanged. That method binds the four
 * view fields, attaches setTimer to the submit button, then calls hideManDownIfNeeded,
 * initTimerPicker, setupEdittex and initTutorial in that order, so the views are present when
 * those run.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import com.mm.neopanicguard.neopg.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeetingFragment_ extends MeetingFragment implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier first makes the registration in init_ attach to it; the
        // previous notifier returns after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Without a root view every lookup yields null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the base onCreateView returns no view.
            contentView_ = inflater.inflate(R.layout.fragment_meeting, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Only the views bound from the layout are cleared here; they are rebound on the next
        // onViewChanged.
        mandown = null;
        timePickerRoot = null;
        btnSubmit = null;
        noteField = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null; the init calls below rely on these views being
        // present in fragment_meeting.
        mandown = ((ToggleButton) hasViews.internalFindViewById(R.id.mandown_check_box));
        timePickerRoot = ((FrameLayout) hasViews.internalFindViewById(R.id.time_picker_root));
        btnSubmit = ((Button) hasViews.internalFindViewById(R.id.submit_meting_button));
        noteField = ((EditText) hasViews.internalFindViewById(R.id.notes_edit_text));
        if (btnSubmit != null) {
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeetingFragment_.this.setTimer();
                }
            });
        }
        // Order matters: hideManDownIfNeeded reads disableOk, already set in onCreate, and
        // initTimerPicker needs timePickerRoot bound above.
        hideManDownIfNeeded();
        initTimerPicker();
        setupEdittex();
        initTutorial();
    }

    /**
     * This builder adds no DISABLE_SUBMIT_EXTRA, so its fragments get disableOk false unless that
     * argument is supplied.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, MeetingFragment> {

        @Override
        public MeetingFragment build() {
            MeetingFragment_ fragment_ = new MeetingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
