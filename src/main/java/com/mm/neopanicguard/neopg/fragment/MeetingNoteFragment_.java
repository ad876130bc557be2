/*
 * Extends MeetingNoteFragment with the lifecycle wiring it relies on. It reads the hour, minute
 * and mandown arguments during onCreate, inflates the note layout, then binds the notes field and
 * the submit button once the view exists. The submit button is wired to startMeeting. onCreate
 * registers this instance on its own view-change notifier, and onViewCreated fires that notifier
 * to run onViewChanged. FragmentBuilder_ writes the same argument keys that
 * injectFragmentArguments_ reads back.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.mm.neopanicguard.neopg.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeetingNoteFragment_
	extends MeetingNoteFragment
	implements
		HasViews,
		OnViewChangedListener
{
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	/**
	 * Bundle keys shared by FragmentBuilder_, which writes them, and injectFragmentArguments_,
	 * which reads them, so changing one string breaks the other side.
	 */
	public static final String MANDOWN_ARG = "MANDOWN_PARAM";
	public static final String MIN_ARG = "MINUTE_PARAM";
	private View contentView_;
	public static final String HOUR_ARG = "HOUR_PARAM";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Makes this fragment's notifier the current one so the registration inside init_ attaches
		// to it; the previous notifier is restored after super.onCreate.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// Arguments are injected before super.onCreate so the parent already sees hour, min and
		// mandown when its own onCreate runs.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Returns null before onCreateView and after onDestroyView, so view lookups at those times
		// yield null instead of throwing.
		if (contentView_ == null) {
			return null;
		}
		return contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		// The note layout is inflated only when the parent class supplies no view of its own.
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_meeting_note, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing these references means the destroyed view hierarchy is not retained while the
		// fragment instance itself lives on.
		contentView_ = null;
		notesEditText = null;
		btnSubmit = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectFragmentArguments_();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fires onViewChanged now that contentView_ is set; that call binds the fields and runs
		// the setup methods.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static MeetingNoteFragment_.FragmentBuilder_ builder() {
		return new MeetingNoteFragment_.FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		notesEditText = ((EditText) hasViews.internalFindViewById(R.id.notes_edit_text));
		btnSubmit = ((Button) hasViews.internalFindViewById(R.id.submit_button));
		// The click listener is attached only when the layout actually contains the submit button.
		if (btnSubmit!= null) {
			btnSubmit.setOnClickListener(
				new View.OnClickListener() {


					@Override
					public void onClick(View view) {
						startMeeting();
					}

				}

			);
		}
		// Runs after binding so that initView and setupEdittex can use notesEditText and
		// btnSubmit.
		initView();
		setupEdittex();
	}

	private void injectFragmentArguments_() {
		Bundle args = getArguments();
		if (args!= null) {
			// Each field keeps its current value when its key is absent; for example, a builder
			// that only called hour(2) leaves min unchanged.
			if (args.containsKey(HOUR_ARG)) {
				hour = ((int) args.getInt(HOUR_ARG));
			}
			if (args.containsKey(MIN_ARG)) {
				min = ((int) args.getInt(MIN_ARG));
			}
			if (args.containsKey(MANDOWN_ARG)) {
				mandown = ((boolean) args.getBoolean(MANDOWN_ARG));
			}
		}
	}

	public static class FragmentBuilder_
		extends FragmentBuilder<MeetingNoteFragment_.FragmentBuilder_, MeetingNoteFragment>
	{


		@Override
		public MeetingNoteFragment build() {
			// Returns a new instance carrying the arguments set by the chained calls; keys that
			// were never set are simply absent from the Bundle.
			MeetingNoteFragment_ fragment_ = new MeetingNoteFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

		public MeetingNoteFragment_.FragmentBuilder_ hour(int hour) {
			args.putInt(HOUR_ARG, hour);
			return this;
		}

		public MeetingNoteFragment_.FragmentBuilder_ min(int min) {
			args.putInt(MIN_ARG, min);
			return this;
		}

		public MeetingNoteFragment_.FragmentBuilder_ mandown(boolean mandown) {
			args.putBoolean(MANDOWN_ARG, mandown);
			return this;
		}

	}

}
