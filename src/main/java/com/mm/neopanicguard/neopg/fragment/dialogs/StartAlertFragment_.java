/*
 * Subclass of StartAlertFragment that wraps its lifecycle with view tracking and a view-change
 * notifier, and offers an argument builder. It takes no fragment arguments, so init_ does nothing
 * and the fields of StartAlertFragment are left as they are.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StartAlertFragment_
    extends StartAlertFragment
    implements HasViews
{
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap covers only init_ and the base onCreate; the earlier notifier is put
        // back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference after the view is destroyed makes internalFindViewById return
        // null instead of searching a detached view.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static StartAlertFragment_.FragmentBuilder_ builder() {
        return new StartAlertFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<StartAlertFragment_.FragmentBuilder_, StartAlertFragment>
    {


        /**
         * Any arguments added through the inherited builder are attached, though this fragment
         * reads none of them.
         */
        @Override
        public StartAlertFragment build() {
            StartAlertFragment_ fragment_ = new StartAlertFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
