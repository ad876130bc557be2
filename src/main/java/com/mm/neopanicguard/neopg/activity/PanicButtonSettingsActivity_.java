/*
 * Extends the settings activity to bind its views and click handlers and to build intents that
 * start it. onCreate makes this activity's notifier the current one while the superclass creates,
 * and registers this object as its listener. Each setContentView then fires that notifier, which
 * calls onViewChanged. onViewChanged looks up the buttons, labels and section roots by id,
 * attaches click handlers that forward to superclass methods, and finally calls initStartState.
 * The static intent methods return an IntentBuilder_ that starts the activity from a Context, a
 * platform Fragment or a support Fragment.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PanicButtonSettingsActivity_ extends PanicButtonSettingsActivity
    implements HasViews, OnViewChangedListener {

  /**
   * Holds this activity's view-changed listener. It is filled while it is the current notifier
   * during onCreate and is fired after every setContentView.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier returns the notifier that was current, so it can be put back after
    // super.onCreate. Without this swap, init_ would register the listener on whichever notifier
    // was current, and onViewChanged would not be reached through this field.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Called after the previous notifier is restored. The override below still fires this
    // activity's own notifier field, so the views are bound and onViewChanged runs here.
    setContentView(R.layout.activity_panic_button_settings);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The cast is unchecked: T is whatever the caller expects. A view of another type fails with
    // ClassCastException where the result is assigned, and a missing id yields null.
    return (T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    // Adds this activity to the notifier made current in onCreate, which is
    // onViewChangedNotifier_.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Fires only after the layout is in place, so the lookups in onViewChanged find the new views.
    // The other two overloads do the same.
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
   * Usage sketch: intent(context).startForResult(code). The three overloads differ only in what
   * object later starts the activity.
   */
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
    // A lookup yields null when the current layout has no view with that id. Each field is
    // assigned regardless, and only the non-null ones get listeners below.
    mFindPanicBtn = (Button) hasViews.internalFindViewById(R.id.find_panic_btn);
    mNotificationSettingBtn = (Button) hasViews.internalFindViewById(R.id.notification_setting_btn);
    mHowItWorksBtn = (Button) hasViews.internalFindViewById(R.id.how_it_works_btn);
    mUnpairBtn = (Button) hasViews.internalFindViewById(R.id.unpair_btn);
    mRenameBtn = (Button) hasViews.internalFindViewById(R.id.rename_btn);
    mProductInfoBtn = (Button) hasViews.internalFindViewById(R.id.product_info_btn);
    mBackBtn = (TextView) hasViews.internalFindViewById(R.id.activity_bluetooth_settings_back);
    mConnectionState = (TextView) hasViews.internalFindViewById(R.id.device_connection_state_txt);
    mWearableIcon = (ImageView) hasViews.internalFindViewById(R.id.wearable_icon);
    mHeaderLL = (LinearLayout) hasViews.internalFindViewById(R.id.header_bg);
    mPanicButtonRoot = hasViews.internalFindViewById(R.id.panic_button_root);
    mInReachRoot = hasViews.internalFindViewById(R.id.inreach_root);
    mInReachUnPair = (Button) hasViews.internalFindViewById(R.id.unpair_inreach);
    mInReachHeaderLL = (LinearLayout) hasViews.internalFindViewById(R.id.header_bg_inreach);
    mInReachProductInfo = (Button) hasViews.internalFindViewById(R.id.product_info_inreach);
    mConnectionStateInReach = (TextView) hasViews.internalFindViewById(R.id.device_connection_state_txt_inreach);
    mFlicRoot = hasViews.internalFindViewById(R.id.flic_root);
    mFlicUnPair = (Button) hasViews.internalFindViewById(R.id.unpair_flic);
    mFlicHeaderLL = (LinearLayout) hasViews.internalFindViewById(R.id.header_bg_flic);
    mFlicProductInfo = (Button) hasViews.internalFindViewById(R.id.product_info_flic);
    mConnectionStateFlic = (TextView) hasViews.internalFindViewById(R.id.device_connection_state_txt_flic);
    mFindFlicBtn = (Button) hasViews.internalFindViewById(R.id.find_flic_btn);
    // This view is kept only in a local variable and is used solely to attach its click handler
    // below.
    final View howItWorksFlic = hasViews.internalFindViewById(R.id.how_it_works_flic);
    // Each handler forwards to a superclass method. The null checks let the same code run against
    // a layout that lacks some of these buttons.
    if (mFindPanicBtn != null) {
      mFindPanicBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PanicButtonSettingsActivity_.this.onFindPanicBtnClick();
        }
      });
    }
    if (mBackBtn != null) {
      mBackBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PanicButtonSettingsActivity_.this.onBackClick();
        }
      });
    }
    if (mNotificationSettingBtn != null) {
      mNotificationSettingBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PanicButtonSettingsActivity_.this.onNotificationSettingsClick();
        }
      });
    }
    if (mHowItWorksBtn != null) {
      mHowItWorksBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PanicButtonSettingsActivity_.this.onHowWorksClick();
        }
      });
    }
    if (mUnpairBtn != null) {
      mUnpairBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PanicButtonSettingsActivity_.this.onUnpairClick();
        }
      });
    }
    if (mRenameBtn != null) {
      mRenameBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PanicButtonSettingsActivity_.this.onRenameBtnClick();
        }
      });
    }
    if (mProductInfoBtn != null) {
      mProductInfoBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PanicButtonSettingsActivity_.this.onProductInfoClick();
        }
      });
    }
    if (mInReachProductInfo != null) {
      mInReachProductInfo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PanicButtonSettingsActivity_.this.onProductInfoInreach();
        }
      });
    }
    if (mFlicProductInfo != null) {
      mFlicProductInfo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PanicButtonSettingsActivity_.this.onProductInfoFlic();
        }
      });
    }
    if (mFlicUnPair != null) {
      mFlicUnPair.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PanicButtonSettingsActivity_.this.onPairUnpairFlic();
        }
      });
    }
    if (mInReachUnPair != null) {
      mInReachUnPair.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PanicButtonSettingsActivity_.this.onPairUnpairInReach();
        }
      });
    }
    if (mFindFlicBtn != null) {
      mFindFlicBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PanicButtonSettingsActivity_.this.onFindFlic();
        }
      });
    }
    if (howItWorksFlic != null) {
      howItWorksFlic.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PanicButtonSettingsActivity_.this.onHowItWorks();
        }
      });
    }
    // Runs last, so it sees every field above already bound and every listener attached.
    initStartState();
  }

  /**
   * Builds the Intent for PanicButtonSettingsActivity_. The constructor used decides what starts
   * the activity in startForResult.
   */
  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, PanicButtonSettingsActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // fragment.getActivity() supplies the context, so the fragment must be attached when the
      // builder is made; a detached fragment gives a null context.
      super(fragment.getActivity(), PanicButtonSettingsActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), PanicButtonSettingsActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public  PostActivityStarter startForResult(int requestCode) {
      if (fragmentSupport_ != null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_ != null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
          } else {
            // A plain Context cannot receive a result, so the request code goes unused and the
            // activity is simply started.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      // Returned so callers can chain a follow-up, such as a transition animation, on the same
      // context.
      return new PostActivityStarter(context);
    }
  }
}
