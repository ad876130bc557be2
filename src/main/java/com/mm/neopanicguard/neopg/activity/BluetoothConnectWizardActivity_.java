/*
 * Binds the wizard screen's views and click handlers and keeps its state across recreation. In
 * onCreate it installs its own view-change notifier, restores saved fields, runs the parent
 * onCreate (which binds the Bluetooth LE service), then sets the layout. Setting the layout
 * triggers onViewChanged, which looks up the views, wires four buttons to the parent's handlers
 * and finally calls initStartState. onSaveInstanceState writes five fields that
 * restoreSavedInstanceState_ reads back before the layout exists. IntentBuilder_ starts the
 * activity from a context, a framework fragment or a support fragment.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.solrenex.vsnconnect.adapter.ScannedDevice;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BluetoothConnectWizardActivity_
        extends BluetoothConnectWizardActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so while onViewChangedNotifier_
        // is current the registration in init_ attaches this activity to it; the old notifier is
        // put back once parent setup is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Restoring here, before setContentView, means initStartState later applies the restored
        // headerBtnState and contentState rather than the defaults.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call fires onViewChanged and then initStartState; for example, a restored
        // headerBtnState of 2 leaves only the third header button enabled.
        setContentView(R.layout.activity_blue_tooth_connect_wizard);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type only fails at the caller's own cast.
        return ((T) (findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so the view fields and listeners are bound again
        // whenever the content changes.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BluetoothConnectWizardActivity_.IntentBuilder_ intent(Context context) {
        return new BluetoothConnectWizardActivity_.IntentBuilder_(context);
    }

    public static BluetoothConnectWizardActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new BluetoothConnectWizardActivity_.IntentBuilder_(fragment);
    }

    public static BluetoothConnectWizardActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new BluetoothConnectWizardActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        headerBtnOne = ((Button) hasViews.internalFindViewById(R.id.header_btn_1));
        headerBtnTwo = ((Button) hasViews.internalFindViewById(R.id.header_btn_2));
        headerBtnThree = ((Button) hasViews.internalFindViewById(R.id.header_btn_3));
        mFirstStateRl = ((RelativeLayout) hasViews.internalFindViewById(R.id.container_state_0_1));
        mSecondStateRl = ((RelativeLayout) hasViews.internalFindViewById(R.id.container_state_2));
        nextBtn = ((Button) hasViews.internalFindViewById(R.id.btn_next));
        backBtn = ((Button) hasViews.internalFindViewById(R.id.btn_back));
        confirmBtn = ((Button) hasViews.internalFindViewById(R.id.btn_confirm));
        redSignal = ((ImageView) hasViews.internalFindViewById(R.id.red_signal));
        mBackBtn = ((TextView) hasViews.internalFindViewById(R.id.activity_bluetooth_wizard_back));
        mProgressView = ((FrameLayout) hasViews.internalFindViewById(R.id.progress));
        // Each listener is attached only if its id exists in the layout; a missing button simply
        // gets no handler.
        if (nextBtn != null) {
            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BluetoothConnectWizardActivity_.this.onNextBtnPress();
                }
            });
        }
        if (confirmBtn != null) {
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BluetoothConnectWizardActivity_.this.onConfirmPress();
                }
            });
        }
        if (mBackBtn != null) {
            mBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BluetoothConnectWizardActivity_.this.onBackClick();
                }
            });
        }
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BluetoothConnectWizardActivity_.this.onBackPress();
                }
            });
        }
        // Runs last because it uses the header buttons and state containers bound above. It also
        // creates the Bluetooth adapter and handler that onResume relies on, and may finish the
        // activity when BLE is unsupported.
        initStartState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("headerBtnState", headerBtnState);
        outState.putInt("contentState", contentState);
        // mSelectedDevice may be null if no device was chosen yet; a null Parcelable is stored and
        // read back as null.
        outState.putParcelable("mSelectedDevice", mSelectedDevice);
        outState.putBoolean("isModelReaded", isModelReaded);
        outState.putBoolean("isSerialReaded", isSerialReaded);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first launch the bundle is null, so the fields keep their defaults of 0, false and
        // null.
        if (savedInstanceState == null) {
            return;
        }
        // getInt and getBoolean return 0 and false for absent keys, matching the initial field
        // values.
        headerBtnState = savedInstanceState.getInt("headerBtnState");
        contentState = savedInstanceState.getInt("contentState");
        mSelectedDevice = savedInstanceState.getParcelable("mSelectedDevice");
        isModelReaded = savedInstanceState.getBoolean("isModelReaded");
        isSerialReaded = savedInstanceState.getBoolean("isSerialReaded");
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<BluetoothConnectWizardActivity_.IntentBuilder_> {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, BluetoothConnectWizardActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), BluetoothConnectWizardActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), BluetoothConnectWizardActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Preference order is support fragment, then framework fragment, then an Activity context;
         * a plain context falls back to startActivity, which delivers no result. The
         * support-fragment path does not pass lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the builder's context.
            return new PostActivityStarter(context);
        }
    }

}
