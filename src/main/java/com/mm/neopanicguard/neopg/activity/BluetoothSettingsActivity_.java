/*
 * Subclass that gives BluetoothSettingsActivity its layout, view fields and click handlers, plus
 * an intent builder. onCreate installs its own notifier around super.onCreate so init_ registers
 * this activity with it, then restores the previous notifier. The following setContentView fires
 * notifyViewChanged, which calls onViewChanged: it looks up the views, assigns the parent's
 * fields, attaches listeners and finally calls initStartState. Because the layout is set after
 * super.onCreate, the view fields are still null during the parent's onCreate, which therefore
 * must not touch them.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BluetoothSettingsActivity_
    extends BluetoothSettingsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ the current notifier so the registration in init_ is
        // recorded on it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the earlier notifier so later registrations do not land on this activity's
        // notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged through the overridden setContentView.
        setContentView(R.layout.activity_blue_tooth_settings);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each setContentView overload notifies, so views are rebound whichever form is used.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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


    /**
     * Three factories share one builder: a Context, a framework Fragment or a support Fragment,
     * which decides how startForResult launches.
     */
    public static BluetoothSettingsActivity_.IntentBuilder_ intent(Context context) {
        return new BluetoothSettingsActivity_.IntentBuilder_(context);
    }

    public static BluetoothSettingsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new BluetoothSettingsActivity_.IntentBuilder_(fragment);
    }

    public static BluetoothSettingsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new BluetoothSettingsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a view of another type fails with ClassCastException where the
        // result is assigned, and a missing id yields null.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned before any listener or initStartState runs, since
        // initConnectionState dereferences them.
        mFindPanicBtn = ((Button) hasViews.internalFindViewById(R.id.find_panic_btn));
        mNotificationSettingBtn = ((Button) hasViews.internalFindViewById(R.id.notification_setting_btn));
        mHowItWorksBtn = ((Button) hasViews.internalFindViewById(R.id.how_it_works_btn));
        mUnpairBtn = ((Button) hasViews.internalFindViewById(R.id.unpair_btn));
        mRenameBtn = ((Button) hasViews.internalFindViewById(R.id.rename_btn));
        mProductInfoBtn = ((Button) hasViews.internalFindViewById(R.id.product_info_btn));
        mBackBtn = ((TextView) hasViews.internalFindViewById(R.id.activity_bluetooth_settings_back));
        mConnectionState = ((TextView) hasViews.internalFindViewById(R.id.device_connection_state_txt));
        mHeaderLL = ((LinearLayout) hasViews.internalFindViewById(R.id.header_bg));
        mInReachUnPair = ((Button) hasViews.internalFindViewById(R.id.unpair_inreach));
        mInReachHeaderLL = ((LinearLayout) hasViews.internalFindViewById(R.id.header_bg_inreach));
        mInReachProductInfo = ((Button) hasViews.internalFindViewById(R.id.product_info_inreach));
        mConnectionStateInReach = ((TextView) hasViews.internalFindViewById(R.id.device_connection_state_txt_inreach));
        {
            // Each listener is attached only if the id exists in the layout; a missing view is
            // skipped silently.
            View view = hasViews.internalFindViewById(R.id.find_panic_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(android.view.View view) {
                        BluetoothSettingsActivity_.this.onFindPanicBtnClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.activity_bluetooth_settings_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(android.view.View view) {
                        BluetoothSettingsActivity_.this.onBackClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.notification_setting_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(android.view.View view) {
                        BluetoothSettingsActivity_.this.onNotificationSettingsClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.how_it_works_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(android.view.View view) {
                        BluetoothSettingsActivity_.this.onHowWorksClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.unpair_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(android.view.View view) {
                        BluetoothSettingsActivity_.this.onUnpairClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.rename_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(android.view.View view) {
                        BluetoothSettingsActivity_.this.onRenameBtnClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.product_info_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(android.view.View view) {
                        BluetoothSettingsActivity_.this.onProductInfoClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.product_info_inreach);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(android.view.View view) {
                        BluetoothSettingsActivity_.this.onProductInfoInreach();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.unpair_inreach);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(android.view.View view) {
                        BluetoothSettingsActivity_.this.onPairUnpairInReach();
                    }

                }
                );
            }
        }
        // Runs last, after every field is set, because it writes to the header and buttons.
        initStartState();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<BluetoothSettingsActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two fields is set, by the matching constructor, and it is used only
         * in startForResult.
         */
        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, BluetoothSettingsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), BluetoothSettingsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), BluetoothSettingsActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Launches from the most specific source: support fragment, then framework fragment, then
         * an Activity context with the request code; a plain Context falls back to startActivity
         * and receives no result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // The support fragment call passes no options, so lastOptions is used only on the
                // other paths.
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
            // The returned starter wraps the builder's context whichever path launched the
            // activity.
            return new PostActivityStarter(context);
        }

    }

}
