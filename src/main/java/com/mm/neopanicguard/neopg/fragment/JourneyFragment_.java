/*
 * Subclass of JourneyFragment that supplies the view lookups, click wiring, argument injection and
 * thread dispatch the base fragment relies on. During onCreate it installs its own
 * OnViewChangedNotifier, registers itself, reads the "message" argument and creates the error
 * handler and ServerApiAction_, then puts the previous notifier back. After onCreateView stores
 * the root view, onViewCreated fires onViewChanged, which binds each field by id, attaches click
 * listeners and then calls initMap, initView and initTutorial in that order. Several overridden
 * methods re-post the base call to the UI thread or to a background executor, and FragmentBuilder_
 * creates instances with the message argument preset.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler_;
import com.mm.neopanicguard.neopg.view.MapWrapperLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class JourneyFragment_ extends JourneyFragment implements HasViews, OnViewChangedListener {

    /**
     * Root view returned by onCreateView; internalFindViewById searches only inside it, and it is
     * cleared in onDestroyView so lookups return null once the view is gone.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this fragment's notifier the current one so that
        // registerOnViewChangedListener inside init_ attaches to it; the prior notifier is
        // restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so intentMessage, myErrorHandler and apiAction are
        // already set when the base onCreate body runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root, so every lookup yields null
        // and the null checks in onViewChanged skip the listener wiring.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class is used as is; only when it returns null is
        // fragment_jorney inflated, with attachToRoot false because the fragment manager adds the
        // view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_jorney, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping every bound view reference lets the old hierarchy be collected while the
        // fragment instance is kept; onViewChanged binds fresh ones when a new view is created.
        contentView_ = null;
        startTextView = null;
        destinationTextView = null;
        pintPickerView = null;
        startButton = null;
        startEditText = null;
        edJourneyContainer = null;
        mapContainer = null;
        markerView = null;
        mCurrentLocationButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier onCreate has just installed, which is this fragment's own,
        // so notifyViewChanged in onViewCreated reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        myErrorHandler = ServerApiErrorHandler_.getInstance_(getActivity());
        apiAction = new ServerApiAction_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged only after the base onViewCreated, so binding and the init calls
        // happen once the view hierarchy exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id in contentView_; an id missing from the layout yields
        // null, which is why each listener below is attached only under a null check.
        startTextView = ((TextView) hasViews.internalFindViewById(R.id.start_text_view));
        destinationTextView = ((TextView) hasViews.internalFindViewById(R.id.destination_text_view));
        pintPickerView = hasViews.internalFindViewById(R.id.point_picker_view);
        startButton = ((Button) hasViews.internalFindViewById(R.id.start_button));
        startEditText = ((EditText) hasViews.internalFindViewById(R.id.start_edit_text));
        edJourneyContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.journey_edittext_container));
        mapContainer = ((MapWrapperLayout) hasViews.internalFindViewById(R.id.map_root));
        markerView = ((ImageView) hasViews.internalFindViewById(R.id.marker_view));
        mCurrentLocationButton = ((ImageButton) hasViews.internalFindViewById(R.id.current_location_button));
        if (destinationTextView != null) {
            destinationTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JourneyFragment_.this.clickDestination();
                }
            });
        }
        if (startTextView != null) {
            startTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JourneyFragment_.this.clickStart();
                }
            });
        }
        if (startEditText != null) {
            startEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JourneyFragment_.this.startFindPoint();
                }
            });
        }
        if (mCurrentLocationButton != null) {
            mCurrentLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JourneyFragment_.this.clickCurrentLocation();
                }
            });
        }
        if (startButton != null) {
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JourneyFragment_.this.startStopJourney();
                }
            });
        }
        // initMap, initView and initTutorial run after all fields and listeners are bound, so they
        // can use any of them.
        initMap();
        initView();
        initTutorial();
    }

    /**
     * Copies the "message" argument into intentMessage; with no arguments or no such key the field
     * keeps its prior value.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("message")) {
                intentMessage = args.getString("message");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 delivers the result to onResultDestination and 200 to onResultStart,
        // both with the "value" extra; when the result has no data or no extras an empty Bundle is
        // substituted, so the value passed is null. Other codes are ignored.
        switch (requestCode) {
            case 100:
                Bundle bundle_100;
                if (data!= null && data.getExtras()!= null) {
                    bundle_100 = data.getExtras();
                } else {
                    bundle_100 = new Bundle();
                }
                onResultDestination(resultCode, data, bundle_100.getString(VALUE_EXTRA));
                break;
            case 200:
                Bundle bundle_200;
                if (data!= null && data.getExtras()!= null) {
                    bundle_200 = data.getExtras();
                } else {
                    bundle_200 = new Bundle();
                }
                onResultStart(resultCode, data, bundle_200.getString(VALUE_EXTRA));
                break;
            default:
                break;
        }
    }

    @Override
    void showErrorLostDataConnection() {
        // Posts the base implementation to the UI thread with no delay, so callers on background
        // threads can use it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                JourneyFragment_.super.showErrorLostDataConnection();
            }
        }, 0);
    }

    @Override
    void setAddress(final String address, final LatLng latLng) {
        // Same UI-thread hop as above; address and latLng are final so the Runnable can capture
        // them.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                JourneyFragment_.super.setAddress(address, latLng);
            }
        }, 0);
    }

    @Override
    void sendDangerZoneRequest() {
        // Runs the base request on BackgroundExecutor with empty id, zero delay and empty serial;
        // any Throwable is handed to the default uncaught exception handler rather than vanishing
        // on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    JourneyFragment_.super.sendDangerZoneRequest();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getAddressByCoord(final LatLng latLng) {
        // Geocoding for the given coordinate also runs off the UI thread, with the same error
        // routing.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    JourneyFragment_.super.getAddressByCoord(latLng);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getMyCurrentAddressByCoord() {
        // Same background dispatch for the current-location lookup.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    JourneyFragment_.super.getMyCurrentAddressByCoord();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * build creates a JourneyFragment_ with the collected arguments; intentMessage stores the
     * value under "message", the key injectFragmentArguments_ reads back.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, JourneyFragment> {

        @Override
        public JourneyFragment build() {
            JourneyFragment_ fragment_ = new JourneyFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ intentMessage(String intentMessage) {
            args.putString("message", intentMessage);
            return this;
        }

    }

    /**
     * Key of the extra read from both activity results.
     */
    public static final String VALUE_EXTRA = "value";
    public static final String INTENT_MESSAGE_ARG = "message";
}
