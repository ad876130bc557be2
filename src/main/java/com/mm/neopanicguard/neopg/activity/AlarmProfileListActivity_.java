/*
 * Extends AlarmProfileListActivity with AndroidAnnotations wiring. init_ fills the location,
 * remote-config and API helpers before the superclass onCreate runs. Setting the layout afterwards
 * fires onViewChanged, which binds the three profile check boxes, hooks up the edit and save
 * buttons, and loads the stored profile. The dialog and progress overrides re-post each call to
 * the UI thread. The nested IntentBuilder_ starts this activity from a Context, platform Fragment
 * or support Fragment and carries no extras of its own.
 */
package com.mm.neopanicguard.neopg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlarmProfileListActivity_
    extends AlarmProfileListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * This is the notifier for this instance; the setContentView overloads fire it to run
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the registration in init_ attaches to it; the
        // previous one is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so mGpsUtils, mRemoteConfig and apiAction are set for
        // anything the superclass does there.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // onViewChanged runs only after this call, so the check box fields stay null until the
        // layout is set.
        setContentView(R.layout.activity_alarm_profile_list);
    }

    @SuppressWarnings("unchecked")
    @SuppressLint("Override")
    public<T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked, so a wrong expected type surfaces as a ClassCastException
        // where the result is assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        apiAction = new ServerApiAction_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after each content change rebinds every field, reattaches the listeners and
        // runs loadFromSettings again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams lp) {
        super.setContentView(view, lp);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AlarmProfileListActivity_.IntentBuilder_ intent(Context context) {
        return new AlarmProfileListActivity_.IntentBuilder_(context);
    }

    public static AlarmProfileListActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new AlarmProfileListActivity_.IntentBuilder_(fragment);
    }

    public static AlarmProfileListActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new AlarmProfileListActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Binds the views, then wires the clicks, then runs setup. loadFromSettings must come after
     * the three check boxes are assigned, because it sets their checked state.
     */
    public void onViewChanged(HasViews hasViews) {
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        personalRadioButton = ((CheckBox) hasViews.internalFindViewById(R.id.personal_radio_button));
        deterrentRadioButton = ((CheckBox) hasViews.internalFindViewById(R.id.deterrent_radio_button));
        stealthlRadioButton = ((CheckBox) hasViews.internalFindViewById(R.id.stealth_radio_button));
        // The three edit views and the save button are looked up only to attach listeners and are
        // not kept in fields.
        View view_edit_deterrent = hasViews.internalFindViewById(R.id.edit_deterrent);
        View view_edit_personal = hasViews.internalFindViewById(R.id.edit_personal);
        View view_edit_stealth = hasViews.internalFindViewById(R.id.edit_stealth);
        View view_save_button = hasViews.internalFindViewById(R.id.save_button);
        // Each edit view passes itself, so its tag picks the profile that is sent to the editor as
        // the ViewTag extra.
        if (view_edit_deterrent!= null) {
            view_edit_deterrent.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    AlarmProfileListActivity_.this.goToEditAlarmProfileActivity(view);
                }

            });
        }
        if (view_edit_personal!= null) {
            view_edit_personal.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    AlarmProfileListActivity_.this.goToEditAlarmProfileActivity(view);
                }

            });
        }
        if (view_edit_stealth!= null) {
            view_edit_stealth.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    AlarmProfileListActivity_.this.goToEditAlarmProfileActivity(view);
                }

            });
        }
        // Each check box forwards to profileChosen, which clears all three boxes and rechecks the
        // clicked one by its tag.
        if (personalRadioButton!= null) {
            personalRadioButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    AlarmProfileListActivity_.this.profileChosen(view);
                }

            });
        }
        if (deterrentRadioButton!= null) {
            deterrentRadioButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    AlarmProfileListActivity_.this.profileChosen(view);
                }

            });
        }
        if (stealthlRadioButton!= null) {
            stealthlRadioButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    AlarmProfileListActivity_.this.profileChosen(view);
                }

            });
        }
        // The save click calls saveBtn, which finishes the activity; the profile is written by the
        // onPause that follows.
        if (view_save_button!= null) {
            view_save_button.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    AlarmProfileListActivity_.this.saveBtn();
                }

            });
        }
        tuneSupportActionBar();
        addAppStateListener();
        // Loads the stored profile into the boxes. It also assigns storage, so the field is set
        // even before the first onResume.
        loadFromSettings();
        hideActionBar();
    }

    @Override
    protected void showErrorDialog(final String message) {
        // Posts the superclass call to the UI thread with an empty id and no delay, so these
        // helpers can be called from any thread. The remaining overrides below follow the same
        // pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AlarmProfileListActivity_.super.showErrorDialog(message);
            }

        }
        , 0);
    }

    @Override
    protected void showErrorDialog(final String title, final String text) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AlarmProfileListActivity_.super.showErrorDialog(title, text);
            }

        }
        , 0);
    }

    @Override
    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AlarmProfileListActivity_.super.revertProgress();
            }

        }
        , 0);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AlarmProfileListActivity_.super.hideProgrestBar();
            }

        }
        , 0);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AlarmProfileListActivity_.super.showProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AlarmProfileListActivity_.super.hideProgressDialog();
            }

        }
        , 0);
    }

    /**
     * Builds an Intent for AlarmProfileListActivity_ and keeps the fragment, if any, that should
     * receive the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<AlarmProfileListActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AlarmProfileListActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's host activity is used as the context for the intent.
            super(fragment.getActivity(), AlarmProfileListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AlarmProfileListActivity_.class);
            fragmentSupport_ = fragment;
        }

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
            return new PostActivityStarter(context);
        }

    }

}
