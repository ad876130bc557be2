/*
 * Hosts the app's main screen: a content frame for fragments, a bottom tab bar and a right-hand
 * drawer menu driven by a SlideMenuAdapter. Tabs, drawer clicks and fragment callbacks all route
 * into selectItem, which maps an adapter position to a fragment, another activity, an external
 * intent or a dialog. The bottom bar can be slid in and out, and the current
 * BottomBarStateListener fragment is told of each change. Meeting timer settings are saved to the
 * "meetingData" preferences by startMeetingFragment and read back by goToMeetingFragment to
 * rebuild the timer screen. onCreate first checks that the session holds login data and restarts
 * the app if it does not.
 */
package com.mm.neopanicguard.neopg.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.adapter.SlideMenuAdapter;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.HomeFragment;
import com.mm.neopanicguard.neopg.fragment.HomeFragment_;
import com.mm.neopanicguard.neopg.fragment.JourneyFragment;
import com.mm.neopanicguard.neopg.fragment.JourneyFragment_;
import com.mm.neopanicguard.neopg.fragment.MeetingFragment;
import com.mm.neopanicguard.neopg.fragment.MeetingNoteFragment;
import com.mm.neopanicguard.neopg.fragment.MeetingTimerFragment;
import com.mm.neopanicguard.neopg.fragment.ReportsFragment_;
import com.mm.neopanicguard.neopg.fragment.SettingsFragment;
import com.mm.neopanicguard.neopg.fragment.WebPageFragment;
import com.mm.neopanicguard.neopg.fragment.dialogs.NewAreYouSafeNowDialog;
import com.mm.neopanicguard.neopg.fragment.dialogs.NewPinCodeFragment;
import com.mm.neopanicguard.neopg.fragment.dialogs.StartAlertFragment;
import com.mm.neopanicguard.neopg.sensormanagment.FallingSensorManager;
import com.mm.neopanicguard.neopg.util.BottomBarStateListener;
import com.mm.neopanicguard.neopg.util.TestAlertCommence;
import com.mm.neopanicguard.neopg.util.Utils;

import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

/**
 * Acts as the listener for the meeting, journey, home, alert, web page, safety dialog and PIN
 * fragments, so those fragments call back into this activity rather than into each other.
 */
public class MainActivity extends BaseActivity implements MeetingNoteFragment.OnMeetingStart, MeetingTimerFragment.OnMeetingTimerInteractionListener,
    HomeFragment.HomeFragmentInterface, JourneyFragment.JourneyCancel, MeetingFragment.TimerSetListener, StartAlertFragment.OnUserAnswer, WebPageFragment.OnErrorListener,
    NewAreYouSafeNowDialog.OnUserAnswerListener, NewPinCodeFragment.OnPinEnterListener {

  private static final String TAG = MainActivity.class.getSimpleName();

  @ViewById(R.id.content_frame) FrameLayout contentFrame;

  @ViewById(R.id.container) RelativeLayout rlContainer;

  @ViewById(R.id.bottombar_linear_layout) LinearLayout bottomBar;
  @ViewById(R.id.bottombar_slider) ImageView bottomBarSwitcher;

  @ViewById(R.id.buttonTabHome) Button btnHome;
  @ViewById(R.id.buttonTabJourney) Button btnJourney;
  @ViewById(R.id.buttonTabMeetingAlert) Button btnMeeting;
  @ViewById(R.id.buttonTabMenu) Button btnMenu;
  @ViewById(R.id.buttonTabExit) Button btnExit;

  @ViewById(R.id.layoutCheckPhone) LinearLayout checkPhone;
  /**
   * Stays true until hidePanel first runs; the tab handlers test it so the "cancellable_task_hide"
   * background task is cancelled and the check-phone panel hidden only once.
   */
  boolean interruptHidePhoneIfRunning = true;
  /**
   * Starts null and is passed unchanged to JourneyFragment.newInstance whenever selectItem builds
   * a new journey screen.
   */
  String message = null;
  /**
   * Takes the switcher's selected state in switchBottomBar; both start as true.
   */
  private boolean isBottomBarHided = true;

  @ViewById(R.id.dirawer_list_layout) RelativeLayout drawerListLayout;

  @ViewById(R.id.region_listView) ListView drawerListView;

  @ViewById(R.id.drawer_layout) public DrawerLayout drawerLayout;

  public SlideMenuAdapter sideMenuAdapter;

  OnMenuChangePhoto onMenuChangePhoto;

  @ViewById(R.id.image_avatar) protected ImageView ivAvatar;

  private ActionBarDrawerToggle mDrawerToggle;
  private CharSequence mDrawerTitle;
  private CharSequence mTitle;

  FallingSensorManager fallingSensorManager;

  /**
   * Last position that got past the evidence check in selectItem; startEvidenceScreen re-checks
   * this item in the drawer list after leaving for the evidence activity.
   */
  int previousPosition = -1;
  /**
   * Fragment committed by the last selectItem call, or null when that call reused the screen
   * already shown; used to decide whether Home or Journey must be recreated.
   */
  Fragment mLastFragment = null;

  private BottomBarStateListener bottomBarStateListener;

  /**
   * Used by hidePanel: the check-phone layout is set to GONE only once its hide animation
   * finishes, so the panel stays visible while it slides out.
   */
  android.view.animation.Animation.AnimationListener animationListener = new android.view.animation.Animation.AnimationListener() {
    @Override public void onAnimationStart(Animation animation) {

    }

    @Override public void onAnimationEnd(Animation animation) {
      checkPhone.setVisibility(View.GONE);

    }

    @Override public void onAnimationRepeat(Animation animation) {

    }
  };

  @SuppressWarnings("unused") public void setChangePhoneFromDrawerListener(OnMenuChangePhoto onMenuChangePhoto) {
    this.onMenuChangePhoto = onMenuChangePhoto;
  }

  /**
   * Holds only one listener; selectItem replaces it each time it creates a home, journey or
   * meeting fragment, so bar changes reach the newest of those screens.
   */
  public void setBottomBarStateListener(BottomBarStateListener bottomBarStateListener) {
    this.bottomBarStateListener = bottomBarStateListener;
  }

  void hideJourney() {
    btnJourney.setVisibility(View.VISIBLE);
  }

  /**
   * Adapter position of the screen last routed to by selectItem; reset to -1 when contacts open in
   * their own activity.
   */
  protected int activeFragmentId = -1;

  /**
   * Dispatches on the string tag of the pressed tab view, so each tab button must carry a tag;
   * views without a tag throw on toString.
   */
  void tabSelected(View view) {

    String tag = view.getTag().toString();

    switch (tag) {

      case "file_wallet":
        if (interruptHidePhoneIfRunning) {
          BackgroundExecutor.cancelAll("cancellable_task_hide", interruptHidePhoneIfRunning);
          hidePanel();
        }

        drawerSwitcher();
        break;

      case "home":

        // Checks the top of the back stack (the last entry, despite the variable name) and does
        // nothing when Home is already showing, so tapping Home twice adds no duplicate entry.
        int position = sideMenuAdapter.getHomeIndex();

        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
          FragmentManager.BackStackEntry first = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
          if (first != null) {
            if (sideMenuAdapter.getHomeIndex() == position && first.getName().equals(HomeFragment.class.getSimpleName())) {
              break;
            }
          }
        }

        selectItem(position);
        break;

      case "meeting":
        if (interruptHidePhoneIfRunning) {
          BackgroundExecutor.cancelAll("cancellable_task_hide", interruptHidePhoneIfRunning);
          hidePanel();
        }

        position = sideMenuAdapter.getMeetingIndex();
        Log.d("TAGG", "select 3");
        selectItem(position);

        // The meeting and journey screens run without the action bar; the "exit" case shows it
        // again.
        if (getSupportActionBar() != null) {

          getSupportActionBar().hide();
        }

        break;

      case "journey":

        if (interruptHidePhoneIfRunning) {
          BackgroundExecutor.cancelAll("cancellable_task_hide", interruptHidePhoneIfRunning);

          hidePanel();
        }

        position = sideMenuAdapter.getJourneyIndex();

        selectItem(position);

        if (getSupportActionBar() != null) {
          getSupportActionBar().hide();
        }
        break;

      // The "exit" tag opens the reports screen, matching the report icon and label that onCreate
      // puts on this button; it bypasses selectItem and pushes ReportsFragment_ onto the back
      // stack directly.
      case "exit":
        if (getSupportActionBar() != null && !getSupportActionBar().isShowing()) {
          getSupportActionBar().show();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new ReportsFragment_(), "ReportsFragment")
            .addToBackStack("ReportsFragment").commitAllowingStateLoss();
        break;
    }
  }

  /**
   * Toggles the drawer attached at gravity 5, the same edge that goToMeetingFragment closes.
   */
  private void drawerSwitcher() {
    if (drawerLayout.isDrawerOpen(5)) {
      drawerLayout.closeDrawer(5);
    } else {
      drawerLayout.openDrawer(5);
    }
  }

  /**
   * Reading the login data is a probe: a NullPointerException anywhere in the chain means there is
   * no session. super.onCreate is still called before restarting and finishing, because the
   * framework requires it even when the activity closes at once.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {

    try {
      Session.getInstance().getLoginResponse().getLoginData();
    } catch (NullPointerException ex) {
      super.onCreate(savedInstanceState);
      Utils.restartApp(this);
      finish();
      return;
    }

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    changeToolbarHeight();

    // Built after setContentView so the injected buttons are no longer null.
    Button buttons[] = { btnHome, btnJourney, btnMeeting, btnMenu, btnExit };

    // The exit button gets its report icon and label before the tint loop, so the new drawable is
    // tinted like the others.
    Drawable d = getResources().getDrawable(R.drawable.ic_report_bottom_bar);
    btnExit.setCompoundDrawablesRelativeWithIntrinsicBounds(null, d, null, null);
    btnExit.setText(R.string.report);

    for (Button button : buttons) {
      Drawable[] drawables = button.getCompoundDrawables();
      for (Drawable drawable : drawables) {
        if (drawable != null) {
          drawable.setColorFilter(getResources().getColor(R.color.primary_text), PorterDuff.Mode.SRC_ATOP);
        }
      }
      // Sets the four tinted drawables (start, top, end, bottom) back on the button.
      button.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
      button.setTextColor(getResources().getColor(R.color.primary_text));
    }

    // Both titles start as the activity title, so the drawer toggle swaps between equal values
    // until one is changed.
    mTitle = mDrawerTitle = getTitle();

    // The bottom drawer entries come from the two helpers below, which use the same feature test
    // so label and icon lists stay the same length and order.
    sideMenuAdapter = new SlideMenuAdapter(this, getResources().getColor(R.color.primary_header_color), setDrawerBottomMenuStrings(), setDrawerBottomMenuIcons());

    drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

    drawerListView.setAdapter(sideMenuAdapter);
    findViewById(R.id.bottombar).setBackgroundColor(getResources().getColor(R.color.primary_header_color));

    // Every drawer item click goes through selectItem, the same router the tabs use.
    sideMenuAdapter.setOnClickToItemListner(this::selectItem);

    mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.avatar_default, R.string.drawer_open, R.string.drawer_close) {

      @Override public void onDrawerClosed(View drawerView) {
        if (getSupportActionBar() != null) {
          getSupportActionBar().setTitle(mTitle);
        }

      }

      @Override public void onDrawerOpened(View drawerView) {
        if (getSupportActionBar() != null) {
          getSupportActionBar().setTitle(mDrawerTitle);
        }

      }
    };
    drawerLayout.addDrawerListener(mDrawerToggle);

    // Only on a fresh start, so a notification intent does not reopen the meeting screen after the
    // activity is recreated with saved state.
    if (savedInstanceState == null && getIntent().getBooleanExtra("FROM_NOTIFICATION", false)) {
      Log.d("TAGG", "select 4");
      selectItem(sideMenuAdapter.getMeetingIndex());
    }

    if (getSupportActionBar() != null) {
      getSupportActionBar().setShowHideAnimationEnabled(false);
    }

    setupVersionLabel();

    // Any non-empty test-period text triggers the warning dialog once per creation.
    if (TestAlertCommence.getInstance().getCommenceValueText(this).length() > 0) {
      showErrorDialog(getString(R.string.test_period_alert));
    }

    // Switch bottom bar visibility
    bottomBarSwitcher.setColorFilter(getResources().getColor(R.color.primary_text), PorterDuff.Mode.SRC_ATOP);
    bottomBarSwitcher.setBackgroundColor(getResources().getColor(R.color.primary_header_color));
    // Starts selected, matching isBottomBarHided's initial true; each click flips the state and
    // animates the bar.
    bottomBarSwitcher.setSelected(true);
    bottomBarSwitcher.setOnClickListener(v -> {
      v.setSelected(!v.isSelected());
      switchBottomBar(v, v.isSelected());
    });

    // A feature key absent from the remote map hides its tab; if the map itself is null, all three
    // tabs keep their layout visibility.
    if (mRemoteConfig.getFeatures() != null) {
      btnJourney.setVisibility(mRemoteConfig.getFeatures().get("journey") == null ? View.GONE : View.VISIBLE);
      btnMeeting.setVisibility(mRemoteConfig.getFeatures().get("meeting") == null ? View.GONE : View.VISIBLE);
      btnExit.setVisibility(mRemoteConfig.getFeatures().get("report") == null ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * When the feature map exists but lacks "file_wallet", the wallet icon is dropped and two icons
   * are returned instead of three; a null map keeps all three.
   */
  private int[] setDrawerBottomMenuIcons() {
    if (mRemoteConfig.getFeatures() != null && mRemoteConfig.getFeatures().get("file_wallet") == null) {
      return new int[] { R.drawable.ic_menu_settings, R.drawable.ic_menu_exit };
    } else {
      return new int[] { R.drawable.ic_menu_settings, R.drawable.ic_wallet_menu, R.drawable.ic_menu_exit };
    }
  }

  /**
   * Mirrors setDrawerBottomMenuIcons so each label lines up with its icon; e.g. without
   * "file_wallet" the lists are settings then exit.
   */
  private List<Integer> setDrawerBottomMenuStrings() {
    if (mRemoteConfig.getFeatures() != null && mRemoteConfig.getFeatures().get("file_wallet") == null) {
      return Arrays.asList(R.string.menu_array_settings, R.string.menu_array_exit);
    } else {
      return Arrays.asList(R.string.menu_array_settings, R.string.home_file_wallet, R.string.menu_array_exit);
    }
  }

  /**
   * Records the new state, runs the slide and then notifies the current fragment listener, if one
   * is set.
   */
  private void switchBottomBar(View v, boolean show) {
    isBottomBarHided = show;
    Log.d(TAG, "switchBottomBar: isBottomBarHided = " + isBottomBarHided);
    changeSate(v, show);
    if (bottomBarStateListener != null) {
      bottomBarStateListener.onStateChanged(show);
    }
  }

  /**
   * With a bar height of 56 px, true slides from a 56 px offset to 0 and restores the full height
   * at start, so the bar comes into view; false slides from 0 to 56 px and sets the height to 0
   * when the slide ends.
   */
  void changeSate(View v, boolean animation) {
    int fromHeight;
    int toHeight;

    int bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.bottombar_height);
    if (animation) {
      fromHeight = bottomBarHeight;
      toHeight = 0;
      animate(fromHeight, toHeight, bottomBarHeight, v);
    } else {
      fromHeight = 0;
      toHeight = bottomBarHeight;
      animate(fromHeight, toHeight, 0, v);
    }
  }

  /**
   * A non-zero endHeight is applied when the animation starts and a zero one when it ends, so the
   * bar has its full height while sliding in and keeps it until it has slid out. The same 500 ms
   * animation runs on both the switcher and the bar, so they move together.
   */
  private void animate(int fromHeight, int toHeight, int endHeight, View v) {
    TranslateAnimation anim = new TranslateAnimation(0, 0, fromHeight, toHeight);
    anim.setDuration(500);

    anim.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
        if (endHeight != 0) {
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
          params.height = endHeight;
          bottomBar.setLayoutParams(params);
        }
      }

      @Override public void onAnimationEnd(Animation animation) {

        if (endHeight == 0) {
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
          params.height = endHeight;
          bottomBar.setLayoutParams(params);
        }
      }

      @Override public void onAnimationRepeat(Animation animation) {

      }
    });

    v.startAnimation(anim);
    bottomBar.startAnimation(anim);
  }

  /**
   * A non-empty version string resource wins over the package versionName. The label is added to
   * the drawer layout, which is a RelativeLayout, and then pinned to the bottom with a 10 dp left
   * and bottom margin, e.g. 20 px at density 2.0. A lookup failure leaves the drawer without a
   * label.
   */
  private void setupVersionLabel() {
    try {

      PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
      String version = getString(R.string.version).length() > 0 ? getString(R.string.version) : pInfo.versionName;

      TextView tv = new TextView(this);
      tv.setTextColor(getResources().getColor(R.color.primary_text));
      tv.setText(getString(R.string.version_prefix) + version);
      drawerListLayout.addView(tv);

      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

      int dp10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
      params.setMargins(dp10, 0, 0, dp10);

    } catch (PackageManager.NameNotFoundException e) {
    }
  }

  /**
   * Called on every resume to obtain the falling sensor manager instance for this activity.
   */
  private void initFallTraking() {
    fallingSensorManager = FallingSensorManager.getInstance(this);
  }

  /**
   * A total of zero minutes is rejected with an error; e.g. 1 h 30 m gives 90 and opens the note
   * screen with those values. This replace is not added to the back stack.
   */
  @Override public void onTimerSet(int hours, int minutes, boolean mandown, String message) {
    if (hours * 60 + minutes == 0) {
      showErrorDialog(getString(R.string.set_time));
    } else {
      Fragment fragment = MeetingNoteFragment.newInstance(hours, minutes, mandown);
      getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
  }

  @Override public void onTimerUpdate(int leftSec) {

  }

  @Override public void onMeetingStartEvent(int hours, int minutes, boolean mandown, String message) {
  }

  /**
   * Passes code 6 to the dialog when a journey meeting is running, otherwise 1; onJourneyCancel
   * uses 6 or 2 the same way.
   */
  @Override public void onMeetingCancelEvent() {
    if (Session.isJourneyMeetingRunning()) {
      showNewAreYouSafeDialog(6);
    } else {
      showNewAreYouSafeDialog(1);
    }
  }

  @Override public void onMeetingGoToHome() {
    // Go to HomeFragment after meeting stop
    selectItem(sideMenuAdapter.getHomeIndex());
  }

  /**
   * Forwards the icon flag to stateChanged tagged as a meeting trigger.
   */
  @Override public void onMeetingTimeOver(Boolean hideIcon) {
    stateChanged(hideIcon, Storage.TriggerType.Meeting);
  }

  @Override public void openMeetingFragment() {
    Log.d("TAGG", "select 5");
    selectItem(sideMenuAdapter.getMeetingIndex());
  }

  @Override public void openJourneyFragment() {
    int position = sideMenuAdapter.getJourneyIndex();
    selectItem(position);
  }

  @Override public void onJourneyCancel() {
    if (Session.isJourneyMeetingRunning()) {
      showNewAreYouSafeDialog(6);
    } else {
      showNewAreYouSafeDialog(2);
    }
  }

  @Override public void goToHome() {
    // Go to HomeFragment after meeting stop
    selectItem(sideMenuAdapter.getHomeIndex());
  }

  @Override public void startAlert(boolean alert) {

  }

  @Override public void onUserAnswer(boolean answer, int which) {
    Log.d("TAG", "onUserAnswer");

  }

  /**
   * Reuses the timer fragment kept from startMeetingFragment; if there is none, it is rebuilt from
   * the saved hours, minutes and fall flag, in the order getMeetingData returns them.
   */
  protected void goToMeetingFragment() {
    Log.d("TAGG", "goToMeetingFragment");
    Object[] timerData = getMeetingData();
    if (fragmentMeetingTimer == null && timerData != null) {
      fragmentMeetingTimer = MeetingTimerFragment.newInstance((int) timerData[0], (int) timerData[1], (boolean) timerData[2]);
    }
    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragmentMeetingTimer, "FragmentMeetingTimer").addToBackStack("FragmentMeetingTimer")
        .commitAllowingStateLoss();
    drawerLayout.closeDrawer(5);
  }

  /**
   * Set by startMeetingFragment or goToMeetingFragment and kept so a running meeting reopens the
   * same timer fragment.
   */
  Fragment fragmentMeetingTimer;

  /**
   * The order matters: evidence and exit return before previousPosition or activeFragmentId
   * change, and a running meeting sends the meeting position to the timer instead of the setup
   * screen. The remaining branches build a fragment, start an activity or intent and return, or
   * log an unmatched position.
   */
  @SuppressWarnings("ResourceType") public void selectItem(int position) {
    Log.d("TAGG", "select item " + position);
    if (sideMenuAdapter.isEvidence(position)) {
      startEvidenceScreen();
      return;
    }
    previousPosition = position;

    if (sideMenuAdapter.isExit(position)) {
      showNewAreYouSafeDialog(3);
      return;
    }
    activeFragmentId = position;
    if (Session.isMeetingRunning && sideMenuAdapter.isMeeting(position)) {
      goToMeetingFragment();
      return;
    }
    Fragment fragment = null;
    FragmentManager fragmentManager = getSupportFragmentManager();

    String tag = "ProfileFragment";

    // Opens the support URL from the session settings outside the app; any exception, such as
    // missing data or no activity to handle the link, is ignored.
    if (sideMenuAdapter.isSupport(position)) {
      try {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Session.getInstance().getSettingsData().supportUrl)));
      } catch (Exception ex) {
        // Do NOTHING
      }
      return;
    } else if (sideMenuAdapter.isHome(position)) {
      // Home is recreated unless the last fragment shown is the generated HomeFragment_ and still
      // fills content_frame. The new fragment then becomes the bottom-bar listener.
      if (mLastFragment == null || mLastFragment != fragmentManager.findFragmentById(R.id.content_frame) || !mLastFragment.getClass().equals(HomeFragment_.class)) {
        fragment = HomeFragment.newInstance();
        setBottomBarStateListener((BottomBarStateListener) fragment);
      }
      tag = HomeFragment.class.getSimpleName();
    } else if (sideMenuAdapter.isProfile(position)) {
      fragment = WebPageFragment.newInstance(Session.getInstance().getLoginResponse().getLoginData().auto_login_link);
      tag = "ProfileFragment";
    } else if (sideMenuAdapter.isJourney(position)) {
      // Same reuse rule as Home: a new journey screen is made only when the last committed
      // fragment is not the JourneyFragment_ now filling content_frame.
      if (mLastFragment == null || mLastFragment != fragmentManager.findFragmentById(R.id.content_frame) || !mLastFragment.getClass().equals(JourneyFragment_.class)) {
        fragment = JourneyFragment.newInstance(message);
        setBottomBarStateListener((BottomBarStateListener) fragment);
      }
      tag = JourneyFragment.class.getSimpleName();
    } else if (sideMenuAdapter.isMeeting(position)) {
      fragment = MeetingFragment.newInstance();
      setBottomBarStateListener((BottomBarStateListener) fragment);
      tag = "MeetingFragment";
    } else if (sideMenuAdapter.isSettings(position)) {
      fragment = SettingsFragment.newInstance();
      tag = "SettingsFragment";

    } else if (sideMenuAdapter.isEvidence(position)) {
      startEvidenceScreen();
      return;
    } else if (sideMenuAdapter.isWallet(position)) {
      fragment = WebPageFragment.newInstance("https://www.wallet-site.example");
      tag = "WalletFragment";
    } else if (sideMenuAdapter.isDynamic(position)) {
      // A "tel:" URL starts a phone call intent right away; any other URL opens in a web page
      // fragment under the default tag.
      String url = sideMenuAdapter.getUrlForButton(position);
      if (url.startsWith("tel:")) {
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(url)));
        return;
      }
      fragment = WebPageFragment.newInstance(url);

    } else if (sideMenuAdapter.isContacts(position)) {

      // Contacts open in their own activity, so no fragment is active here.
      activeFragmentId = -1;
      drawerLayout.closeDrawer(Gravity.END);
      Intent intent = new Intent();
      intent.setClass(getApplicationContext(), ContactsActivity_.class);
      startActivity(intent);
      return;
    } else {
      Log.e(TAG, "No fragment found");
      return;
    }

    // The fragment stays null when Home or Journey is reused, so nothing is committed, but the
    // drawer check and close still run.
    if (fragment != null) {
      fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
    }
    mLastFragment = fragment;

    drawerListView.setItemChecked(position, true);

    drawerLayout.closeDrawer(drawerListLayout);
  }

  /**
   * Evidence is a separate activity, so the drawer highlight is moved back to the item that was
   * selected before.
   */
  private void startEvidenceScreen() {
    Intent intent = new Intent();
    intent.setClass(getApplicationContext(), EvidenceActivity_.class);
    startActivity(intent);

    drawerListView.setItemChecked(previousPosition, true);
    drawerLayout.closeDrawer(drawerListLayout);
  }

  /**
   * The drawer toggle must see configuration changes to keep its state in step with the new
   * configuration.
   */
  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    mDrawerToggle.onConfigurationChanged(newConfig);

  }

  @Override public void onPinListener(boolean success, boolean cancel, int linkPin) {
  }

  interface OnMenuChangePhoto {
    void onClick();
  }

  /**
   * Removes the fragment tagged "PIN_FRAGMENT_TAG" if one is attached; with none attached this
   * does nothing.
   */
  protected void hideCancelFragment() {
    //Cancel PIN fragment
    Fragment pinFragment = getSupportFragmentManager().findFragmentByTag("PIN_FRAGMENT_TAG");
    if (pinFragment != null) {
      getSupportFragmentManager().beginTransaction().remove(pinFragment).commit();
    }
  }

  /**
   * Shake tracking starts only when the profile flag is set; the falling sensor manager is fetched
   * again on each resume.
   */
  @Override protected void onResume() {

    super.onResume();

    setShouldUpdateGlobalSettings(true);

    if (Session.PROFILE_SHAKE_TO_ACTIVATE) {
      startAccelerometerTracking(false);
    }
    initFallTraking();
  }

  void delayToHide() {
    hidePanel();
  }

  /**
   * The framework calls onStart before onResume, so after a normal resume this false is followed
   * by the true set in onResume.
   */
  @Override protected void onStart() {
    super.onStart();

    setShouldUpdateGlobalSettings(false);
  }

  /**
   * Clearing the flag first stops later tab presses from cancelling the hide task and replaying
   * this animation; the shared listener hides the panel once the animation ends.
   */
  void hidePanel() {
    interruptHidePhoneIfRunning = false;
    Animation hideCheckPhone = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_check_phone);
    hideCheckPhone.setAnimationListener(animationListener);
    checkPhone.startAnimation(hideCheckPhone);
  }

  /**
   * The values are saved before the fragment is built so goToMeetingFragment can rebuild the timer
   * later. When a journey meeting is running, a pop of the top back stack entry is requested right
   * after the transaction is queued. Exceptions are only logged.
   */
  void startMeetingFragment(int hours, int min, boolean useFall) {
    try {
      persistMeetingData(hours, min, useFall);

      fragmentMeetingTimer = MeetingTimerFragment.newInstance(hours, min, useFall);
      FragmentManager fm = getSupportFragmentManager();
      fm.beginTransaction().replace(R.id.content_frame, fragmentMeetingTimer).addToBackStack("meetingstart").commitAllowingStateLoss();
      if (Session.isJourneyMeetingRunning()) {
        fm.popBackStack();
      }
    } catch (Exception ex) {
      Log.e(TAG, "startMeetingFragment", ex);
    }
  }

  /**
   * Stores the three values under "h", "m" and "mandown"; apply writes them asynchronously.
   */
  private void persistMeetingData(int hours, int min, boolean useFall) {
    SharedPreferences prefs = getSharedPreferences("meetingData", Context.MODE_PRIVATE);
    prefs.edit().putInt("h", hours).putInt("m", min).putBoolean("mandown", useFall).apply();
  }

  /**
   * The "h" key marks whether any meeting was saved: null when absent, otherwise hours, minutes
   * and fall flag in that order.
   */
  private Object[] getMeetingData() {
    SharedPreferences prefs = getSharedPreferences("meetingData", Context.MODE_PRIVATE);
    if (!prefs.contains("h")) {
      return null;
    }
    return new Object[] { prefs.getInt("h", 0), prefs.getInt("m", 0), prefs.getBoolean("mandown", false) };
  }

  /**
   * Drops the drawer photo listener and stops the pulse effect once the activity is destroyed.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    onMenuChangePhoto = null;
    stopPulse();
  }

  /**
   * Returns the last state set by switchBottomBar, true before any toggle.
   */
  public boolean isBottomBarHided() {
    return isBottomBarHided;
  }
}
