/*
 * Extends BluetoothInfoDialog with AndroidAnnotations view plumbing. During onCreate it installs
 * its own OnViewChangedNotifier around init_ and super.onCreate, then restores the previous
 * notifier. onCreateView records the content view for internalFindViewById and falls back to
 * inflating the info layout if the superclass returns no view. onViewCreated then notifies
 * registered listeners. builder() produces instances carrying the collected arguments.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.neopanicguard.neopg.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BluetoothInfoDialog_
    extends BluetoothInfoDialog
    implements HasViews
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is returned here and put back after super.onCreate, so this
        // fragment's notifier is only active during its own creation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no content view exists, that is, before onCreateView or after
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
        // The superclass inflates fragment_bluetooth_info and fills in the device fields, so its
        // view is kept as is.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Only if the superclass returns null is the same layout inflated here, without device
        // details, so a view always exists.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bluetooth_info, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that internalFindViewById cannot return views from a destroyed hierarchy.
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass's onViewCreated, so listeners see a fully set-up view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BluetoothInfoDialog_.FragmentBuilder_ builder() {
        return new BluetoothInfoDialog_.FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BluetoothInfoDialog_.FragmentBuilder_, BluetoothInfoDialog>
    {


        @Override
        public BluetoothInfoDialog build() {
            // The arguments gathered by the builder, such as the "device" parcelable
            // BluetoothInfoDialog reads, are attached before the fragment is returned.
            BluetoothInfoDialog_ fragment_ = new BluetoothInfoDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
