/*
 * Supplies the view setup that ReportsFragment relies on. It inflates the reports layout, binds
 * the reports RecyclerView after the view is created, then calls initViews. During onCreate it
 * registers itself on its own notifier, which onViewCreated fires to run onViewChanged. Its
 * builder defines no arguments and only creates instances.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.neopanicguard.neopg.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReportsFragment_
	extends ReportsFragment
	implements
		HasViews,
		OnViewChangedListener
{
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Making this fragment's notifier current for a moment lets init_ register on it; the old
		// notifier is restored afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Null whenever no content view exists, that is before onCreateView or after
		// onDestroyView.
		if (contentView_ == null) {
			return null;
		}
		return contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_reports, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView_ = null;
		// Cleared so the fragment does not keep the destroyed RecyclerView.
		reportsList = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static ReportsFragment_.FragmentBuilder_ builder() {
		return new ReportsFragment_.FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		reportsList = ((RecyclerView) hasViews.internalFindViewById(R.id.reports_list));
		// Must run after the lookup, because initViews uses reportsList directly and also casts
		// the activity to BaseActivity.
		initViews();
	}

	public static class FragmentBuilder_
		extends FragmentBuilder<ReportsFragment_.FragmentBuilder_, ReportsFragment>
	{


		@Override
		public ReportsFragment build() {
			ReportsFragment_ fragment_ = new ReportsFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

	}

}
