/*
 * Extends ShakeTestFragment to keep its root view for id lookups and to provide a builder that
 * sets arguments. onCreate makes this fragment's notifier current around super.onCreate and then
 * restores the previous one. onViewCreated fires that notifier after the parent's view setup.
 * Unlike SettingsFragment_, it keeps the parent's view as returned, with no fallback layout, and
 * binds no fields.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShakeTestFragment_
    extends ShakeTestFragment
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, including after onDestroyView clears contentView_.
        return ((contentView_ == null)?null:(( contentView_ .findViewById(id) )));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Keeps the parent's view unchanged, so a null view leaves every lookup returning null.
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ShakeTestFragment_.FragmentBuilder_ builder() {
        return new ShakeTestFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ShakeTestFragment_.FragmentBuilder_, ShakeTestFragment>
    {


        @Override
        public ShakeTestFragment build() {
            // Builds the subclass so its view handling applies, then attaches the collected
            // arguments.
            ShakeTestFragment_ fragment_ = new ShakeTestFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
