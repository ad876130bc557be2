/*
 * Extends BluetoothDevicesListDialog with AndroidAnnotations view plumbing. During onCreate it
 * installs its own OnViewChangedNotifier around init_ and super.onCreate, then puts the previous
 * notifier back. It keeps the created content view for internalFindViewById and notifies
 * view-change listeners from onViewCreated. Instances come from builder(), whose FragmentBuilder_
 * copies the collected argument bundle onto a new fragment.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BluetoothDevicesListDialog_
    extends BluetoothDevicesListDialog
    implements HasViews
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was installed before. Restoring it afterwards
        // keeps nested fragment creation from leaving this instance's notifier installed.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups return null before onCreateView runs and after onDestroyView clears the view.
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
        // Holds whatever the superclass returns. BluetoothDevicesListDialog builds its UI in
        // onCreateDialog, not in onCreateView.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference stops view lookups from reaching a destroyed view hierarchy.
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are notified after the superclass has finished its own view setup.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BluetoothDevicesListDialog_.FragmentBuilder_ builder() {
        return new BluetoothDevicesListDialog_.FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BluetoothDevicesListDialog_.FragmentBuilder_, BluetoothDevicesListDialog>
    {


        @Override
        public BluetoothDevicesListDialog build() {
            BluetoothDevicesListDialog_ fragment_ = new BluetoothDevicesListDialog_();
            // args is the bundle FragmentBuilder collected. Setting it before the fragment is
            // added keeps it across recreation.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
