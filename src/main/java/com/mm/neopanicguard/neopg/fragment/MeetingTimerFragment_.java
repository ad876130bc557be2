/*
 * Extends MeetingTimerFragment with the lifecycle wiring it relies on. It reads the hour, minute
 * and mandown arguments during onCreate and inflates the timer layout. After the view is created
 * it binds the timer text and the done button, and routes the add-15-minute, add-hour, cancel and
 * done buttons to the matching parent actions, with initViews running last. onCreate registers
 * this instance on its own notifier, which onViewCreated fires to run onViewChanged.
 * FragmentBuilder_ stores arguments under the same keys the injection step reads.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeetingTimerFragment_
	extends MeetingTimerFragment
	implements
		HasViews,
		OnViewChangedListener
{
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;
	/**
	 * These are the same strings as the parent's private HOUR_PARAM, MINUTE_PARAM and
	 * MAN_DOWN_PARAM, so both newInstance and this builder feed injectFragmentArguments_.
	 */
	public static final String HOUR_PARAM_ARG = "HOUR_PARAM";
	public static final String MANDOWN_FLAG_ARG = "MANDOWN_PARAM";
	public static final String MINUTE_PARAM_ARG = "MINUTE_PARAM";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swaps in this fragment's notifier so that init_ registers on it, then restores the
		// previous notifier once super.onCreate has run.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Null before onCreateView and after onDestroyView, in which case onViewChanged finds no
		// views.
		if (contentView_ == null) {
			return null;
		}
		return contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			// The timer layout is inflated only when the parent returns no view.
			contentView_ = inflater.inflate(R.layout.fragment_meeting_timer, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView_ = null;
		// Clearing these lets the parent's null checks, such as the one in onStateChanged, skip
		// their work once the view is gone.
		timerTextView = null;
		btnDone = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectFragmentArguments_();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static MeetingTimerFragment_.FragmentBuilder_ builder() {
		return new MeetingTimerFragment_.FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		timerTextView = ((TextView) hasViews.internalFindViewById(R.id.timer_text_view));
		btnDone = ((Button) hasViews.internalFindViewById(R.id.done_button));
		// These three buttons only need click handlers, so they stay local instead of becoming
		// fields.
		View view_add15m = hasViews.internalFindViewById(R.id.add15m_button);
		View view_add1h = hasViews.internalFindViewById(R.id.add1h_button);
		View view_button_cancel_meeting = hasViews.internalFindViewById(R.id.button_cancel_meeting);
		// Each listener is attached only if that button exists in the layout.
		if (view_add15m!= null) {
			view_add15m.setOnClickListener(
				new View.OnClickListener() {


					@Override
					public void onClick(View view) {
						add15min();
					}

				}

			);
		}
		if (view_add1h!= null) {
			view_add1h.setOnClickListener(
				new View.OnClickListener() {


					@Override
					public void onClick(View view) {
						add1hour();
					}

				}

			);
		}
		if (view_button_cancel_meeting!= null) {
			view_button_cancel_meeting.setOnClickListener(
				new View.OnClickListener() {


					@Override
					public void onClick(View view) {
						cancelMeeting();
					}

				}

			);
		}
		if (btnDone!= null) {
			btnDone.setOnClickListener(
				new View.OnClickListener() {


					@Override
					public void onClick(View view) {
						goToHome();
					}

				}

			);
		}
		// Runs after binding and works only on the activity window and the action bar.
		initViews();
	}

	private void injectFragmentArguments_() {
		Bundle args = getArguments();
		if (args!= null) {
			// A key missing from the Bundle leaves the matching field unchanged.
			if (args.containsKey(MANDOWN_FLAG_ARG)) {
				mandownFlag = ((boolean) args.getBoolean(MANDOWN_FLAG_ARG));
			}
			if (args.containsKey(HOUR_PARAM_ARG)) {
				hourParam = ((int) args.getInt(HOUR_PARAM_ARG));
			}
			if (args.containsKey(MINUTE_PARAM_ARG)) {
				minuteParam = ((int) args.getInt(MINUTE_PARAM_ARG));
			}
		}
	}

	public static class FragmentBuilder_
		extends FragmentBuilder<MeetingTimerFragment_.FragmentBuilder_, MeetingTimerFragment>
	{


		@Override
		public MeetingTimerFragment build() {
			// Returns a new fragment carrying the arguments set by the chained calls.
			MeetingTimerFragment_ fragment_ = new MeetingTimerFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

		public MeetingTimerFragment_.FragmentBuilder_ mandownFlag(boolean mandownFlag) {
			args.putBoolean(MANDOWN_FLAG_ARG, mandownFlag);
			return this;
		}

		public MeetingTimerFragment_.FragmentBuilder_ hourParam(int hourParam) {
			args.putInt(HOUR_PARAM_ARG, hourParam);
			return this;
		}

		public MeetingTimerFragment_.FragmentBuilder_ minuteParam(int minuteParam) {
			args.putInt(MINUTE_PARAM_ARG, minuteParam);
			return this;
		}

	}

}
