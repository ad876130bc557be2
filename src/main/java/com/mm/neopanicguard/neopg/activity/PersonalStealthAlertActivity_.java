/*
 * Extends the personal/stealth alert screen with setup, view binding, intent extras and
 * main-thread wrappers. onCreate sets helpers and reads extras in init_ before the superclass
 * runs. setContentView then fires onViewChanged, which binds the views, attaches the tap-to-cancel
 * handler and runs the screen's startup steps in a fixed order. Six progress and error-dialog
 * methods are overridden to re-run their superclass versions on the main thread, so code on worker
 * threads can call them. IntentBuilder_ starts the screen and carries the three boolean flags that
 * injectExtras_ reads back.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler_;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.video.CameraManager_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PersonalStealthAlertActivity_ extends PersonalStealthAlertActivity
    implements HasViews, OnViewChangedListener {

  /**
   * These extra keys are shared by IntentBuilder_ and injectExtras_. A sender must use these exact
   * strings, or the flags are not read.
   */
  public static final String FROM_NOTIFICATION_EXTRA = "from_notification";
  public static final String FROM_RECEIVER_EXTRA = "FROM_RECEIVER";
  public static final String MANDOWN_EXTRA = "mandown";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // init_ must run while onViewChangedNotifier_ is current, so the listener registration lands
    // on it. The previous notifier is restored right after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_personal_alert);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Helpers, extras, apiAction and the exception handler are all set up before super.onCreate
    // runs.
    mGpsUtils = CheckGPSUtils_.getInstance_(this);
    mRemoteConfig = RemoteConfig_.getInstance_(this);
    cameraManager = CameraManager_.getInstance_(this);
    myErrorHandler = ServerApiErrorHandler_.getInstance_(this);
    injectExtras_();
    apiAction = new ServerApiAction_(this);
    setExceptionHandler();
  }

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
    // Views are bound before any startup step, because setupImage goes on to use alert,
    // addimageTextview and backgrondsLayout.
    progressLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout);
    shakeProgressWheel = (ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build);
    profileNameTextView = (TextView) hasViews.internalFindViewById(R.id.profile_name_textview);
    backgrondsLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.alert_bg);
    addimageTextview = (TextView) hasViews.internalFindViewById(R.id.addimage_textview);
    btnTapToCancel = (TextView) hasViews.internalFindViewById(R.id.btnTapToCancel);
    btnDoubleTapToCancel = (TextView) hasViews.internalFindViewById(R.id.btnDoubleTapToCancel);
    alert = (TextView) hasViews.internalFindViewById(R.id.alert_in_progress);
    // Only the single-tap label gets a click handler here. The double-tap label gets its touch
    // handler during the stealth profile setup.
    if (btnTapToCancel != null) {
      btnTapToCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PersonalStealthAlertActivity_.this.cancelAlert();
        }
      });
    }
    // The startup order is action bar, app-state listener, afterViews, then setupImage to choose
    // the profile UI, and last checkAlarmStatus to start or stop accelerometer tracking.
    tuneSupportActionBar();
    addAppStateListener();
    afterViews();
    setupImage();
    checkAlarmStatus();
  }

  private void injectExtras_() {
    // Each flag is overwritten only when its key is present. A missing key leaves the field's
    // current value, whether that is its initial value or one set by an earlier intent.
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(MANDOWN_EXTRA)) {
        mandown = extras_.getBoolean(MANDOWN_EXTRA);
      }
      if (extras_.containsKey(FROM_RECEIVER_EXTRA)) {
        fromReceiver = extras_.getBoolean(FROM_RECEIVER_EXTRA);
      }
      if (extras_.containsKey(FROM_NOTIFICATION_EXTRA)) {
        fromNotification = extras_.getBoolean(FROM_NOTIFICATION_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // Re-reads the flags whenever the intent is replaced, so a new intent passed to setIntent
    // updates mandown, fromReceiver and fromNotification.
    super.setIntent(newIntent);
    injectExtras_();
  }

  @Override
  protected void showErrorDialog(final String errorMsg) {
    // Posts the superclass call to the main thread with no delay, so the dialog code runs on the
    // UI thread whichever thread called. The five wrappers below follow the same pattern.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        // The qualified super is needed inside the Runnable to reach the superclass version.
        // Calling this override instead would post the task again on every run.
        PersonalStealthAlertActivity_.super.showErrorDialog(errorMsg);
      }
    }, 0L);
  }

  @Override
  protected void showErrorDialog(final String title, final String errorMsg) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        PersonalStealthAlertActivity_.super.showErrorDialog(title, errorMsg);
      }
    }, 0L);
  }

  @Override
  protected void revertProgress() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        PersonalStealthAlertActivity_.super.revertProgress();
      }
    }, 0L);
  }

  @Override
  protected void hideProgrestBar() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        PersonalStealthAlertActivity_.super.hideProgrestBar();
      }
    }, 0L);
  }

  @Override
  public void showProgressDialog() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        PersonalStealthAlertActivity_.super.showProgressDialog();
      }
    }, 0L);
  }

  @Override
  public void hideProgressDialog() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        PersonalStealthAlertActivity_.super.hideProgressDialog();
      }
    }, 0L);
  }

  /**
   * Builds the intent that starts PersonalStealthAlertActivity_. The constructor used decides what
   * starts the activity.
   */
  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, PersonalStealthAlertActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), PersonalStealthAlertActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), PersonalStealthAlertActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public  PostActivityStarter startForResult(int requestCode) {
      // The starter is chosen in this order: support fragment, platform fragment, Activity
      // context, and last a plain context, which cannot receive a result.
      if (fragmentSupport_ != null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_ != null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

    /**
     * Stores the flag under MANDOWN_EXTRA. For example,
     * intent(ctx).mandown(true).fromReceiver(true) gives mandown and fromReceiver as true in the
     * new activity, while fromNotification keeps its current value.
     */
    public IntentBuilder_ mandown(boolean mandown) {
      return super.extra(MANDOWN_EXTRA, mandown);
    }

    public IntentBuilder_ fromReceiver(boolean fromReceiver) {
      return super.extra(FROM_RECEIVER_EXTRA, fromReceiver);
    }

    public IntentBuilder_ fromNotification(boolean fromNotification) {
      return super.extra(FROM_NOTIFICATION_EXTRA, fromNotification);
    }
  }
}
