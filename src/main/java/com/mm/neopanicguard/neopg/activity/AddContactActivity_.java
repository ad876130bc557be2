/*
 * Extends AddContactActivity by filling its dependency fields, intent extras and view fields,
 * attaching click handlers, and sending chosen parent methods to the main thread or to a
 * background executor. During onCreate this activity's own OnViewChangedNotifier is installed
 * while init_ runs, so init_ registers this activity on it. The later setContentView call fires
 * onViewChanged, which binds the views and runs the parent's setup calls. Extras are read in init_
 * and read again whenever setIntent replaces the intent. IntentBuilder_ writes the same extra keys
 * that injectExtras_ reads.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler_;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.EmergencyContactsSendJson;
import com.mm.neopanicguard.neopg.objects.OneGroupResponse;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Acts as both the view source (HasViews) and the listener it notifies, so onViewChanged looks
 * views up on this same activity.
 */
public final class AddContactActivity_ extends AddContactActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during init_ and is fired by each setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes the registration inside init_ land here; the
        // previous notifier is put back afterwards so other components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the parent's onCreate already sees the helpers,
        // extras and apiAction.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored; the override below notifies this activity, and
        // every view field stays null until that happens.
        setContentView(R.layout.activity_add_contact);
    }

    /**
     * The cast is unchecked; if the caller's target type differs from the view's real class, a
     * ClassCastException is thrown at the assignment.
     */
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registration comes first so the listener is in place before any setContentView call.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        myErrorHandler = ServerApiErrorHandler_.getInstance_(this);
        // Extras are injected before apiAction is built, and setExceptionHandler runs last, after
        // apiAction and myErrorHandler are assigned.
        injectExtras_();
        apiAction = new ServerApiAction_(this);
        setExceptionHandler();
    }

    /**
     * Each overload inflates first and then notifies, so onViewChanged sees the new hierarchy;
     * another setContentView call rebinds every field and reruns the setup calls.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for starting this screen, e.g.
     * intent(ctx).contactID("7").updateAction(true).startForResult(1) puts "id" and "update" into
     * the intent.
     */
    public static AddContactActivity_.IntentBuilder_ intent(Context context) {
        return new AddContactActivity_.IntentBuilder_(context);
    }

    public static AddContactActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AddContactActivity_.IntentBuilder_(fragment);
    }

    public static AddContactActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new AddContactActivity_.IntentBuilder_(supportFragment);
    }

    public void onViewChanged(HasViews hasViews) {
        // Any lookup returns null when the id is not in the inflated layout; each listener below
        // is attached only when its view is non-null.
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        firsNameTextView = ((TextView) hasViews.internalFindViewById(R.id.first_name_text_view));
        lastNameTextView = ((TextView) hasViews.internalFindViewById(R.id.last_name_text_view));
        phoneEditText = ((EditText) hasViews.internalFindViewById(R.id.phone_edit_text));
        emailEditText = ((EditText) hasViews.internalFindViewById(R.id.email_edit_text));
        emailSpiner = ((Spinner) hasViews.internalFindViewById(R.id.email_spiner));
        phoneSpiner = ((Spinner) hasViews.internalFindViewById(R.id.phone_spiner));
        contacgtAvatar = ((ImageView) hasViews.internalFindViewById(R.id.emergency_contacts));
        fromAddressBook = ((Button) hasViews.internalFindViewById(R.id.from_address_book_button));
        eraseButton = ((Button) hasViews.internalFindViewById(R.id.reset_button));
        countryCodes = ((TextView) hasViews.internalFindViewById(R.id.country_codes_edittext));
        addGroupsEditText = ((EditText) hasViews.internalFindViewById(R.id.groups_edit_text));
        // The save button is kept only as a local, since its click handler is all that is needed.
        View view_save_button = hasViews.internalFindViewById(R.id.save_button);
        if (fromAddressBook!= null) {
            fromAddressBook.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    getFromAddressBook();
                }

            }
            );
        }
        if (eraseButton!= null) {
            eraseButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    eraseActivity();
                }

            }
            );
        }
        if (countryCodes!= null) {
            countryCodes.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    setUpCountryCodes();
                }

            }
            );
        }
        if (view_save_button!= null) {
            view_save_button.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    saveContact();
                }

            }
            );
        }
        if (addGroupsEditText!= null) {
            addGroupsEditText.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    showGroupsDialog();
                }

            }
            );
        }
        if (contacgtAvatar!= null) {
            contacgtAvatar.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    replaceAvatar();
                }

            }
            );
        }
        // These setup calls run after every field is bound and every listener attached, always in
        // this order, so they can use the view fields assigned above.
        tuneSupportActionBar();
        addAppStateListener();
        hideActionBar();
        showOrHideCountryCodeSpinner();
        ifUpdateInitViews();
        initViews();
    }

    /**
     * Each field is copied only when its key is present. A missing key, or no extras bundle at
     * all, leaves the field's previous value. The keys match the constants and builder methods
     * below.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("id")) {
                contactID = extras_.getString("id");
            }
            if (extras_.containsKey("update")) {
                updateAction = extras_.getBoolean("update");
            }
            if (extras_.containsKey("groupNameId")) {
                groupNameId1 = extras_.getInt("groupNameId");
            }
            if (extras_.containsKey("OneGroupResponse")) {
                // The cast succeeds when the value was stored by groupResponseXML(...), which
                // takes a OneGroupResponse.
                groupResponseXML = ((OneGroupResponse) extras_.getSerializable("OneGroupResponse"));
            }
            if (extras_.containsKey("message")) {
                messageString = extras_.getString("message");
            }
        }
    }

    /**
     * Re-reading the extras keeps the fields in step with a replacement intent; keys absent from
     * the new intent keep their old values.
     */
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Hands the parent's method to UiThreadExecutor with no delay and an empty id, so a caller on
     * a background thread gets the dialog shown on the main thread.
     */
    protected void showErrorDialog(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AddContactActivity_.super.showErrorDialog(message);
            }

        }
        , 0L);
    }

    protected void showErrorDialog(final String info, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AddContactActivity_.super.showErrorDialog(info, message);
            }

        }
        , 0L);
    }

    /**
     * Same main-thread hand-off as the dialogs, used for the progress helpers below as well.
     */
    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AddContactActivity_.super.revertProgress();
            }

        }
        , 0L);
    }

    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AddContactActivity_.super.hideProgrestBar();
            }

        }
        , 0L);
    }

    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AddContactActivity_.super.showProgressDialog();
            }

        }
        , 0L);
    }

    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AddContactActivity_.super.hideProgressDialog();
            }

        }
        , 0L);
    }

    /**
     * Lets a response obtained off the main thread be handled by the parent on the main thread.
     */
    void checkResult(final DefaultJsonResponse xmlResponse) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AddContactActivity_.super.checkResult(xmlResponse);
            }

        }
        , 0L);
    }

    /**
     * Runs the parent's save or update on BackgroundExecutor; the call returns before that work is
     * done.
     */
    void saveUpdateContact(final EmergencyContactsSendJson userXml) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    AddContactActivity_.super.saveUpdateContact(userXml);
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught exception handler instead of
                    // ending silently on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Extra keys shared by injectExtras_ and IntentBuilder_; a key renamed in one place must be
     * renamed in the other.
     */
    public static final String MESSAGE_STRING_EXTRA = "message";
    public static final String CONTACT_ID_EXTRA = "id";
    public static final String GROUP_RESPONSE_XML_EXTRA = "OneGroupResponse";
    public static final String UPDATE_ACTION_EXTRA = "update";
    public static final String GROUP_NAME_ID1_EXTRA = "groupNameId";

    /**
     * Remembers the fragment it was created from, so the result of startForResult is delivered to
     * that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<AddContactActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AddContactActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as context, so the fragment must be attached when the
            // builder is created.
            super(fragment.getActivity(), AddContactActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AddContactActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the launcher in this order: support fragment, platform fragment, an Activity
         * context, then plain startActivity. In the last case, e.g. with an Application context,
         * requestCode is dropped and no result comes back.
         */
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // This path passes no lastOptions, unlike the other branches.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter adds one extra and returns the builder, so calls can be chained before
         * starting.
         */
        public AddContactActivity_.IntentBuilder_ contactID(String contactID) {
            return super.extra("id", contactID);
        }

        public AddContactActivity_.IntentBuilder_ updateAction(boolean updateAction) {
            return super.extra("update", updateAction);
        }

        public AddContactActivity_.IntentBuilder_ groupNameId1(int groupNameId1) {
            return super.extra("groupNameId", groupNameId1);
        }

        public AddContactActivity_.IntentBuilder_ groupResponseXML(OneGroupResponse groupResponseXML) {
            return super.extra("OneGroupResponse", groupResponseXML);
        }

        public AddContactActivity_.IntentBuilder_ messageString(String messageString) {
            return super.extra("message", messageString);
        }

    }

}
