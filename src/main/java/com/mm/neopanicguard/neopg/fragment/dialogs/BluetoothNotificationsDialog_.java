/*
 * Extends BluetoothNotificationsDialog with AndroidAnnotations view plumbing. During onCreate it
 * installs its own OnViewChangedNotifier around init_ and super.onCreate, then restores the one
 * that was there. It stores the check-box view the superclass inflates so internalFindViewById can
 * search it, and clears it when the view is destroyed. onViewCreated notifies listeners after the
 * superclass's setup. builder() creates instances carrying the collected arguments.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BluetoothNotificationsDialog_
    extends BluetoothNotificationsDialog
    implements HasViews
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier in and then restoring it scopes view-change registration to this
        // fragment's creation only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // No content view means no lookup: null is returned before onCreateView and after
        // onDestroyView.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
        // The superclass inflates the layout and wires both check boxes, so its result is stored
        // unchanged.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field keeps internalFindViewById from searching a view that is no longer
        // attached.
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super.onViewCreated so listeners see the finished view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BluetoothNotificationsDialog_.FragmentBuilder_ builder() {
        return new BluetoothNotificationsDialog_.FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BluetoothNotificationsDialog_.FragmentBuilder_, BluetoothNotificationsDialog>
    {


        @Override
        public BluetoothNotificationsDialog build() {
            // The builder's accumulated args bundle is set as the new fragment's arguments before
            // it is returned.
            BluetoothNotificationsDialog_ fragment_ = new BluetoothNotificationsDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
