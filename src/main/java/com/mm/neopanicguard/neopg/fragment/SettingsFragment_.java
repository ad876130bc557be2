/*
 * Extends SettingsFragment to inflate fragment_settings, bind its view fields and attach click
 * handlers through the AndroidAnnotations notifier API. During onCreate, this fragment's notifier
 * is made current so init_ registers the fragment on it, and then the previous notifier is
 * restored. When the view is created, onViewCreated fires that notifier, which calls
 * onViewChanged. onViewChanged looks views up from contentView_, wires listeners on those found,
 * and runs the load and visibility steps. onDestroyView clears the view and the bound fields, so
 * they are null between view lifecycles.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mm.neopanicguard.neopg.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsFragment_
    extends SettingsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds listeners registered while this fragment's onCreate runs and notifies them once the
     * view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view used for id lookups. It is null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must enclose init_ and super.onCreate so the registration lands on this
        // fragment's notifier. The previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null instead of searching when no view exists. onViewChanged then skips wiring
        // for views it cannot find.
        return ((contentView_ == null)?null:(( contentView_ .findViewById(id) )));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the parent's view when it supplies one. Otherwise it inflates fragment_settings
        // without attaching it, since the fragment manager adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Nulls the root and each bound field after the parent tears down the view. A later
        // onViewChanged binds fresh views.
        super.onDestroyView();
        contentView_ = null;
        your_phone_row_textview = null;
        panic_button_settings = null;
        soft_alert_check_box = null;
        test_alert_button = null;
        uom_row = null;
        mandown_active_button = null;
        facebook = null;
        twitter = null;
        softalert = null;
        mandown = null;
        tutorial_reset = null;
        profileTextView = null;
        trackingLevel = null;
        uomSettings = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current at this point, which onCreate has set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies only after the parent's onViewCreated, when contentView_ is set and lookups can
        // succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Used by SettingsFragment.newInstance to create instances.
     */
    public static SettingsFragment_.FragmentBuilder_ builder() {
        return new SettingsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds fields by id. An id missing from the layout leaves its field null.
        your_phone_row_textview = ((TextView) hasViews.internalFindViewById(R.id.your_phone_row_textview));
        panic_button_settings = hasViews.internalFindViewById(R.id.panic_button_settings);
        soft_alert_check_box = ((CheckBox) hasViews.internalFindViewById(R.id.soft_alert_check_box));
        test_alert_button = ((Button) hasViews.internalFindViewById(R.id.test_alert_button));
        uom_row = hasViews.internalFindViewById(R.id.uom_row);
        mandown_active_button = ((ToggleButton) hasViews.internalFindViewById(R.id.mandown_active_button));
        facebook = hasViews.internalFindViewById(R.id.facebook_profile_row);
        twitter = hasViews.internalFindViewById(R.id.twitter_profile_row);
        softalert = hasViews.internalFindViewById(R.id.soft_alert_row);
        mandown = hasViews.internalFindViewById(R.id.mandown_profile_row);
        tutorial_reset = hasViews.internalFindViewById(R.id.reset_tutorial_root);
        profileTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_text_view));
        trackingLevel = ((TextView) hasViews.internalFindViewById(R.id.tracking_level));
        uomSettings = ((TextView) hasViews.internalFindViewById(R.id.uom_text_view));
        // These views are only click targets, so they stay local instead of being kept in fields.
        View view_alarm_profile_row = hasViews.internalFindViewById(R.id.alarm_profile_row);
        View view_your_phone_row_edit = hasViews.internalFindViewById(R.id.your_phone_row_edit);
        View view_mandown_profile_edit = hasViews.internalFindViewById(R.id.mandown_profile_edit);
        View view_reset_tutorial = hasViews.internalFindViewById(R.id.reset_tutorial);
        View view_tracking_row = hasViews.internalFindViewById(R.id.tracking_row);
        View view_info_alert_profile = hasViews.internalFindViewById(R.id.info_alert_profile);
        View view_info_man_down = hasViews.internalFindViewById(R.id.info_man_down);
        View view_info_tracking_level = hasViews.internalFindViewById(R.id.info_tracking_level);
        View view_info_soft_alert = hasViews.internalFindViewById(R.id.info_soft_alert);
        View view_info_panic_button = hasViews.internalFindViewById(R.id.info_panic_button);
        View view_info_distance_units = hasViews.internalFindViewById(R.id.info_distance_units);
        View view_info_phone_number = hasViews.internalFindViewById(R.id.info_phone_number);
        View view_info_reset_tutorial = hasViews.internalFindViewById(R.id.info_reset_tutorial);
        // Each listener is attached only when its view was found.
        if (view_alarm_profile_row!= null) {
            view_alarm_profile_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.goToAlarmProfilesList();
                }
            });
        }
        if (view_your_phone_row_edit!= null) {
            view_your_phone_row_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.goToPhoneConfirm();
                }
            });
        }
        // The mandown row and its edit button both open the mandown settings screen.
        if (mandown!= null) {
            mandown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.goToMandown();
                }
            });
        }
        if (view_mandown_profile_edit!= null) {
            view_mandown_profile_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.goToMandown();
                }
            });
        }
        if (test_alert_button!= null) {
            test_alert_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.startTestAlert();
                }
            });
        }
        if (view_reset_tutorial!= null) {
            view_reset_tutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.resetTutorial();
                }
            });
        }
        if (soft_alert_check_box!= null) {
            soft_alert_check_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.updSoftAlertStatus();
                }
            });
        }
        if (mandown_active_button!= null) {
            mandown_active_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onMandownActiveButton();
                }
            });
        }
        if (view_tracking_row!= null) {
            view_tracking_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.showDialogTrackingLevel();
                }
            });
        }
        // The units dialog opens from the units text view itself, not from uom_row.
        if (uomSettings!= null) {
            uomSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.showDialogUOM();
                }
            });
        }
        // All info icons share onInfo, which tells them apart by view id.
        if (view_info_alert_profile!= null) {
            view_info_alert_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onInfo(view);
                }
            });
        }
        if (view_info_man_down!= null) {
            view_info_man_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onInfo(view);
                }
            });
        }
        if (view_info_tracking_level!= null) {
            view_info_tracking_level.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onInfo(view);
                }
            });
        }
        if (view_info_soft_alert!= null) {
            view_info_soft_alert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onInfo(view);
                }
            });
        }
        if (view_info_panic_button!= null) {
            view_info_panic_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onInfo(view);
                }
            });
        }
        if (view_info_distance_units!= null) {
            view_info_distance_units.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onInfo(view);
                }
            });
        }
        if (view_info_phone_number!= null) {
            view_info_phone_number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onInfo(view);
                }
            });
        }
        if (view_info_reset_tutorial!= null) {
            view_info_reset_tutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onInfo(view);
                }
            });
        }
        // Runs after the listeners are set. The phone and soft-alert steps come first, and
        // loadSoftAlertStatus also syncs the mandown toggle and service. initView runs last; it
        // hides the action bar and may hide the mandown section.
        loadPhone();
        loadSoftAlertStatus();
        updateResetTutorialVisibility();
        hideSocialIfNeeded();
        hideSoftAlertIfNeeded();
        hideManDownIfNeeded();
        hideTestAlertIfNeeded();
        hideUOM();
        initView();
    }

    /**
     * Collects fragment arguments and produces a SettingsFragment_, so the bindings above are
     * present.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<SettingsFragment_.FragmentBuilder_, SettingsFragment>
    {


        @Override
        public SettingsFragment build() {
            SettingsFragment_ fragment_ = new SettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
