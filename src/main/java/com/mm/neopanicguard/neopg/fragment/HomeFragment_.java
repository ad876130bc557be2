/*
 * Adds view wiring, listeners and thread dispatch on top of HomeFragment's home-screen logic. In
 * onCreate, init_ registers this object with its own view-change notifier and creates the
 * ServerApiAction_. When onViewCreated fires that notifier, onViewChanged looks up every view
 * field, attaches click and seek-bar listeners to the views it found, and then runs the base
 * class's init methods. onDestroyView clears all of those references, and the builder creates
 * instances with fragment arguments.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.view.TouchAndHoldLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeFragment_
    extends HomeFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listener that init_ registers during onCreate; onViewCreated fires it so
     * onViewChanged runs once the view hierarchy exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view that internalFindViewById searches; it is null before onCreateView and again after
     * onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so the registration in init_ lands on it.
        // Running init_ before super.onCreate means apiAction is already set when the base
        // onCreate runs. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null while no view exists. The cast is unchecked, so an id whose view has the
        // wrong type fails with ClassCastException at the assignment in onViewChanged.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class wins. Otherwise fragment_home is inflated with
        // attachToRoot false, because the fragment manager attaches the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_home, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops every view reference so a destroyed hierarchy is not kept while the fragment
        // instance survives; onViewChanged fills the fields again for the next view.
        super.onDestroyView();
        contentView_ = null;
        mTouchAndHoldLayout = null;
        startTextView = null;
        destinationTextView = null;
        nameTextView = null;
        startButton = null;
        startEditText = null;
        edJourneyContainer = null;
        slider = null;
        starSwitcher = null;
        commenceRoot = null;
        commenceTextView = null;
        slideToActivateBar = null;
        trackingStatusTextView = null;
        blank_map = null;
        mHomeScreenBackground = null;
        connectionStateTxt = null;
        bluetoothSettingsImageBtn = null;
        buttonImageBtn = null;
        bluetoothBar = null;
        rlAlert = null;
        shakeToActivateTextView = null;
        activationImageView = null;
        rlJourneyButton = null;
        rlMeetingButton = null;
        knightImageView = null;
        tvMeetingTime = null;
        tvJourneyDistance = null;
        avatarImageView = null;
        bg_bg = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which is onViewChangedNotifier_ because
        // onCreate installed it just before this call.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiAction = new ServerApiAction_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged only after the base onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static HomeFragment_.FragmentBuilder_ builder() {
        return new HomeFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup can yield null if the layout lacks that id; the listeners below are attached
        // only to views that were found.
        mTouchAndHoldLayout = ((TouchAndHoldLayout) hasViews.internalFindViewById(R.id.touchAndHoldView));
        startTextView = ((TextView) hasViews.internalFindViewById(R.id.start_text_view));
        destinationTextView = ((TextView) hasViews.internalFindViewById(R.id.destination_text_view));
        nameTextView = ((TextView) hasViews.internalFindViewById(R.id.account_name_text_view));
        startButton = ((Button) hasViews.internalFindViewById(R.id.start_button));
        startEditText = ((EditText) hasViews.internalFindViewById(R.id.start_edit_text));
        edJourneyContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.journey_edittext_container));
        // Uncast lookups take their type from the field they are assigned to.
        slider = hasViews.internalFindViewById(R.id.ll_slide_to_activate);
        starSwitcher = hasViews.internalFindViewById(R.id.iv_star);
        commenceRoot = hasViews.internalFindViewById(R.id.testAllertCommenceRoot);
        commenceTextView = ((TextView) hasViews.internalFindViewById(R.id.testAllertCommenceTextView));
        slideToActivateBar = ((SeekBar) hasViews.internalFindViewById(R.id.slide_to_activate_seekbar));
        trackingStatusTextView = ((TextView) hasViews.internalFindViewById(R.id.tracking_activation_text_view));
        blank_map = ((RelativeLayout) hasViews.internalFindViewById(R.id.blank_map));
        mHomeScreenBackground = ((ViewGroup) hasViews.internalFindViewById(R.id.homescreen_background));
        connectionStateTxt = ((TextView) hasViews.internalFindViewById(R.id.connection_state_txt));
        bluetoothSettingsImageBtn = ((ImageView) hasViews.internalFindViewById(R.id.fragment_home_panic_settings_btn));
        buttonImageBtn = ((ImageView) hasViews.internalFindViewById(R.id.fragment_home_bluetooth_icon));
        bluetoothBar = ((RelativeLayout) hasViews.internalFindViewById(R.id.home_bluetooth_bar));
        rlAlert = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_alert));
        shakeToActivateTextView = hasViews.internalFindViewById(R.id.shake_to_activate_textview);
        activationImageView = ((ImageView) hasViews.internalFindViewById(R.id.switchImageView));
        rlJourneyButton = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_journey_button));
        rlMeetingButton = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_meeting_button));
        knightImageView = ((ImageView) hasViews.internalFindViewById(R.id.animation_image_view));
        tvMeetingTime = ((TextView) hasViews.internalFindViewById(R.id.tv_meeting_button_time));
        tvJourneyDistance = ((TextView) hasViews.internalFindViewById(R.id.tv_journey_button_distance));
        avatarImageView = ((ImageView) hasViews.internalFindViewById(R.id.avatar_image_view));
        bg_bg = ((LinearLayout) hasViews.internalFindViewById(R.id.bg_bg));
        // Each click listener just forwards to the matching HomeFragment method, so the behaviour
        // stays in the base class.
        if (mHomeScreenBackground!= null) {
            mHomeScreenBackground.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    hideMainScreenBG();
                }

            }
            );
        }
        if (buttonImageBtn!= null) {
            buttonImageBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onBluetoothIcon();
                }

            }
            );
        }
        if (rlJourneyButton!= null) {
            rlJourneyButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    gotoJourney();
                }

            }
            );
        }
        if (rlMeetingButton!= null) {
            rlMeetingButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    gotoMeeting();
                }

            }
            );
        }
        if (avatarImageView!= null) {
            avatarImageView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    replaceAvatar();
                }

            }
            );
        }
        if (activationImageView!= null) {
            activationImageView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSwitchActivationType();
                }

            }
            );
        }
        if (slideToActivateBar!= null) {
            slideToActivateBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                    // Called for every progress change, including programmatic ones, because
                    // fromUser is ignored.
                    onChangeTrackingTouch(seekBar);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The qualifier is required: inside this listener an unqualified
                    // onStopTrackingTouch(seekBar) would call the listener's own method and
                    // recurse forever.
                    HomeFragment_.this.onStopTrackingTouch(seekBar);
                }

            }
            );
        }
        // These run only after every field and listener above is set, in this fixed order, so they
        // can rely on the view references (which may still be null if missing from the layout).
        initMap();
        initLoginTextView();
        initConnectionState();
        initAnimation();
        showAvatar();
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1002 is handled here; results for any other code reach only the base
        // implementation.
        switch (requestCode) {
            case  1002 :
                cropResult(resultCode, data);
                break;
        }
    }

    @Override
    public void updAvatar(final String userPhotoId) {
        // Lets callers on any thread update the avatar: the base updAvatar is posted to the UI
        // thread with no delay, and this method returns without waiting.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HomeFragment_.super.updAvatar(userPhotoId);
            }

        }, 0);
    }

    @Override
    void sendDangerZoneRequest() {
        // Runs the base request on the background executor and returns at once, so callers get no
        // result or completion signal from this call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    HomeFragment_.super.sendDangerZoneRequest();
                } catch (Throwable e) {
                    // Failures are passed to the default uncaught-exception handler instead of
                    // being lost inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void downloadAvatar() {
        // Same background dispatch as sendDangerZoneRequest: the base download runs off the
        // calling thread, and errors go to the default handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    HomeFragment_.super.downloadAvatar();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Collects fragment arguments through the FragmentBuilder base class; build turns them into a
     * ready instance.
     */
    public static    class FragmentBuilder_
        extends FragmentBuilder<HomeFragment_.FragmentBuilder_, HomeFragment>
    {


        @Override
        public HomeFragment build() {
            // Instantiates this subclass rather than HomeFragment so the wiring above applies,
            // while the caller receives it typed as HomeFragment.
            HomeFragment_ fragment_ = new HomeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
