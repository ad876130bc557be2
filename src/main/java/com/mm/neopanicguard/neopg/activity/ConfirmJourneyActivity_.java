/*
 * Builds on ConfirmJourneyActivity by supplying its helper objects, binding its views and click
 * handlers, and moving selected methods onto the main thread or a background executor. In
 * onCreate, init_ assigns the helper fields and then super.onCreate runs. Only after that is the
 * layout set. Each setContentView override then fires onViewChangedNotifier_, which calls
 * onViewChanged to look up views, attach listeners and run the view-dependent setup methods. The
 * wrappers for UI work post the base method through UiThreadExecutor, and the wrappers for network
 * or storage work pass it to BackgroundExecutor. IntentBuilder_ launches the activity from a
 * context, a framework fragment or a support fragment.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.api.GetDirectionsFromGoogle_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler_;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.Place;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConfirmJourneyActivity_ extends ConfirmJourneyActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Holds the listener that init_ registers. Every setContentView override below fires it, so
     * view binding follows each layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is the current one, registerOnViewChangedListener in init_ adds this
        // activity to it. The previous notifier is put back afterwards, so registrations made
        // elsewhere do not land here.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the helper fields are already assigned while the base
        // class's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier swap is undone. The override still notifies
        // onViewChangedNotifier_ directly, which triggers onViewChanged.
        setContentView(R.layout.activity_confirm_journey);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. The type the caller expects decides T, and a mismatched view type
        // fails with ClassCastException at the caller's cast.
        return (T) findViewById(id);
    }

    /**
     * The two setup calls at the end come after every helper field is assigned, so they can rely
     * on those fields being non-null.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        myErrorHandler = ServerApiErrorHandler_.getInstance_(this);
        apiAction = new ServerApiAction_(this);
        getDirectionsFromGoogle = new GetDirectionsFromGoogle_(this);
        setExceptionHandler();
        setUpstartLocationIfNeeded();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after super.setContentView has inflated the layout, so the lookups in
        // onViewChanged can find the new views.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The lookup returns null for an id missing from the current layout. That is why each
        // listener below is attached only when its view is non-null.
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        startAddressTextview = ((TextView) hasViews.internalFindViewById(R.id.start_address_textview));
        update_your_contacts = ((TextView) hasViews.internalFindViewById(R.id.textView));
        finishAddressTextview = ((TextView) hasViews.internalFindViewById(R.id.finish_address_textview));
        startAddressEditText = ((EditText) hasViews.internalFindViewById(R.id.start_address_edittext));
        finishAddresseEditText = ((EditText) hasViews.internalFindViewById(R.id.finish_address_edittext));
        finishImageView = ((ImageView) hasViews.internalFindViewById(R.id.save_finish_image_view));
        startImageView = ((ImageView) hasViews.internalFindViewById(R.id.save_start_image_view));
        finishMarkerImageView = ((ImageView) hasViews.internalFindViewById(R.id.finish_image_view));
        startMarkerImageView = ((ImageView) hasViews.internalFindViewById(R.id.start_image_view));
        startJourney = ((TextView) hasViews.internalFindViewById(R.id.start_journey));
        start_container = ((LinearLayout) hasViews.internalFindViewById(R.id.start_container));
        dest_container = ((LinearLayout) hasViews.internalFindViewById(R.id.dest_container));
        // Taps on the save-start image call saveStart. The save-finish image and the start-journey
        // text are wired the same way below.
        if (startImageView != null) {
            startImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveStart();
                }
            });
        }
        if (finishImageView != null) {
            finishImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveDestination();
                }
            });
        }
        if (startJourney != null) {
            startJourney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startJourneyClicked();
                }
            });
        }
        // These run after every field above is bound, in this order, and again on each later
        // setContentView call.
        tuneSupportActionBar();
        addAppStateListener();
        updateBrandName();
        setWhiteMarkers();
        hideActionBar();
        initAddressPicker();
        initMap();
    }

    @Override
    protected void showErrorDialog(final String title) {
        // Posts the base method to the main thread with no delay, so background tasks such as
        // sendStartJourney can safely call it to touch views. Each UiThreadExecutor wrapper below
        // follows the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ConfirmJourneyActivity_.super.showErrorDialog(title);
            }
        }, 0L);
    }

    @Override
    protected void showErrorDialog(final String errorTitle, final String errorMessage) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ConfirmJourneyActivity_.super.showErrorDialog(errorTitle, errorMessage);
            }
        }, 0L);
    }

    @Override
    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ConfirmJourneyActivity_.super.revertProgress();
            }
        }, 0L);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ConfirmJourneyActivity_.super.hideProgrestBar();
            }
        }, 0L);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ConfirmJourneyActivity_.super.showProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ConfirmJourneyActivity_.super.hideProgressDialog();
            }
        }, 0L);
    }

    /**
     * finalList and route are final so the posted Runnable can pass them to the base method
     * unchanged.
     */
    @Override
    void animateToPoints(final ArrayList<LatLng> finalList, final boolean route) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ConfirmJourneyActivity_.super.animateToPoints(finalList, route);
            }
        }, 0L);
    }

    @Override
    void goToHome(final DefaultJsonResponse xmlResponse) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ConfirmJourneyActivity_.super.goToHome(xmlResponse);
            }
        }, 0L);
    }

    @Override
    void savePlace(final Place place, final String name) {
        // Queues the base method on BackgroundExecutor with an empty id and serial and no delay.
        // The caller returns at once, so the result must reach the UI through one of the UI-thread
        // wrappers.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ConfirmJourneyActivity_.super.savePlace(place, name);
                } catch (Throwable e) {
                    // Any Throwable from the background work goes to the thread's default
                    // uncaught-exception handler instead of staying inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getRoutPoints() {
        // The route lookup runs off the main thread. Results can return through animateToPoints,
        // which posts back to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ConfirmJourneyActivity_.super.getRoutPoints();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void sendStartJourney() {
        // The journey request runs in the background. goToHome and the error-dialog wrappers are
        // main-thread entry points for its outcome.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ConfirmJourneyActivity_.super.sendStartJourney();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The inherited intent already targets ConfirmJourneyActivity_. The two fragment fields record
     * where a result should be delivered.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ConfirmJourneyActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is used as the context. Keeping the fragment lets
            // startForResult route the result back to that fragment.
            super(fragment.getActivity(), ConfirmJourneyActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ConfirmJourneyActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The checks go in this order: support fragment, framework fragment, activity context,
            // plain context. For example, a builder made from an Activity with requestCode 5
            // reaches ActivityCompat.startActivityForResult with 5.
            if (fragmentSupport_ != null) {
                // Unlike the other branches, this one does not pass lastOptions.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                // A context that is not an Activity cannot receive results, so requestCode is
                // ignored and the activity is simply started.
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
