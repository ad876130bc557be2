/*
 * Adds the setup DestinationPickerActivity needs around its own onCreate. Before the base onCreate
 * runs, it fills the helper singletons, apiAction, the Places lookup object and the requestCode
 * extra. After the layout is set, it binds the view fields, hooks the search field's text changes
 * into textChanged and runs the base setup steps. getPlaces, deletePoint and updatePoint are sent
 * to background threads, while the dialog, progress, list and data-change methods are sent back to
 * the main thread. The nested IntentBuilder_ starts this screen from a Context or from either kind
 * of fragment and carries requestCode as an extra.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.api.GetPlacecesByTextFromGoogle_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler_;
import com.mm.neopanicguard.neopg.objects.AdressesGson;
import com.mm.neopanicguard.neopg.objects.PlaceFromXml;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DestinationPickerActivity_
    extends DestinationPickerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Private notifier that holds this activity's view listeners; every setContentView overload
     * fires it, so onViewChanged runs again whenever the content is replaced.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in first so that registerOnViewChangedListener inside init_
        // attaches this activity to its own notifier rather than to whichever one was current; the
        // previous notifier is put back right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the base class's onCreate already finds the
        // helpers, apiAction, getPlacecesByTextFromGoogle and requestCode set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // View fields are assigned only through onViewChanged, which this call triggers, so they
        // are still unset while super.onCreate runs.
        setContentView(R.layout.activity_destination_picker);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The base call comes first so the new layout exists before listeners look views up in it.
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

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier that is current at this point, which onCreate has just made
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        myErrorHandler = ServerApiErrorHandler_.getInstance_(this);
        injectExtras_();
        apiAction = new ServerApiAction_(this);
        getPlacecesByTextFromGoogle = new GetPlacecesByTextFromGoogle_(this);
        setExceptionHandler();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: T is whatever the caller expects, so a view of the wrong type fails with
        // ClassCastException at the caller's assignment rather than here.
        return ((T) findViewById(id));
    }

    /**
     * Each intent overload returns a new builder; the fragment variants make startForResult
     * deliver the result to that fragment instead of to its activity.
     */
    public static DestinationPickerActivity_.IntentBuilder_ intent(Context context) {
        return new DestinationPickerActivity_.IntentBuilder_(context);
    }

    public static DestinationPickerActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new DestinationPickerActivity_.IntentBuilder_(fragment);
    }

    public static DestinationPickerActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new DestinationPickerActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the current layout leaves the matching field null, because
        // findViewById returns null for it.
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        pointEditText = ((EditText) hasViews.internalFindViewById(R.id.points_edittext));
        pointsListView = ((ListView) hasViews.internalFindViewById(R.id.points_list_view));
        listViewStatusTextView = ((TextView) hasViews.internalFindViewById(R.id.status_title));
        {
            // Looked up again as a TextView to attach the watcher; the null check skips the
            // listener when the layout has no points_edittext.
            final TextView view = ((TextView) hasViews.internalFindViewById(R.id.points_edittext));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int j, int k) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each text change passes the field and its full current text to
                        // textChanged; the before and after callbacks are left empty.
                        textChanged(view, s);
                    }
                });
            }
        }
        // These base setup calls run only after all six view fields above have been assigned, in
        // this fixed order.
        tuneSupportActionBar();
        addAppStateListener();
        hideActionBar();
        initListviewFromDb();
    }

    private void injectExtras_() {
        // With no extras, or no requestCode key, requestCode keeps whatever value it already had.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("requestCode")) {
                requestCode = extras_.getInt("requestCode");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras so requestCode follows the intent that was just set.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    protected void showErrorDialog(final String message) {
        // Posts the base dialog call to the main thread with no delay, so the background tasks
        // below can call it directly.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DestinationPickerActivity_.super.showErrorDialog(message);
            }
        }
, 0L);
    }

    @Override
    protected void showErrorDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DestinationPickerActivity_.super.showErrorDialog(title, message);
            }
        }
, 0L);
    }

    @Override
    protected void revertProgress() {
        // Like the dialog methods, this and the progress, list-update and data-change methods
        // below run their base versions on the main thread through UiThreadExecutor.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DestinationPickerActivity_.super.revertProgress();
            }
        }
, 0L);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DestinationPickerActivity_.super.hideProgrestBar();
            }
        }
, 0L);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DestinationPickerActivity_.super.showProgressDialog();
            }
        }
, 0L);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DestinationPickerActivity_.super.hideProgressDialog();
            }
        }
, 0L);
    }

    @Override
    void updateListFromGooglePlaces(final AdressesGson answer) {
        // The answer is captured as a final local and handed unchanged to the base method on the
        // main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DestinationPickerActivity_.super.updateListFromGooglePlaces(answer);
            }
        }
, 0L);
    }

    @Override
    void notyfiDataChange() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DestinationPickerActivity_.super.notyfiDataChange();
            }
        }
, 0L);
    }

    @Override
    void getPlaces(final String text) {
        // Debounced: a newer search replaces a pending one with the same id
        BackgroundExecutor.execute(new BackgroundExecutor.Task("cancellable_task", 400L, "") {

            @Override
            public void execute() {
                try {
                    // Runs the base search on a background thread once the task's 400 ms delay has
                    // passed; any throwable is handed to the default uncaught-exception handler
                    // together with the current thread.
                    DestinationPickerActivity_.super.getPlaces(text);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
);
    }

    @Override
    void deletePoint(final String extraPlaceId) {
        // Uses an empty id, no delay and an empty serial, so it is not grouped with the search
        // task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // Failures follow the same path as in getPlaces: they are passed to the
                    // default uncaught-exception handler.
                    DestinationPickerActivity_.super.deletePoint(extraPlaceId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
);
    }

    @Override
    void updatePoint(final PlaceFromXml extraPlace, final String extraName) {
        // The place and name are captured as final locals, and the base update runs off the main
        // thread in the same way as deletePoint.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    DestinationPickerActivity_.super.updatePoint(extraPlace, extraName);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
);
    }

    /**
     * Key shared by injectExtras_ and requestCode(int); both sides must use exactly this string.
     */
    public static final String REQUEST_CODE_EXTRA = "requestCode";

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
        {

            /**
             * At most one of these is set, by the matching fragment constructor; both stay null
             * when the builder is made from a Context.
             */
            private Fragment fragment_;
            private android.support.v4.app.Fragment fragmentSupport_;

            @Override
            public PostActivityStarter startForResult(int requestCode) {
                // The launcher is chosen in a fixed order: support fragment, then platform
                // fragment, then an Activity context; the result returns to whichever one started
                // the screen.
                if (fragmentSupport_!= null) {
                    // This call passes no lastOptions, unlike the other two result-returning
                    // branches.
                    fragmentSupport_.startActivityForResult(intent, requestCode);
                } else {

                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {

                if ((context instanceof Activity)) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A context that is not an Activity cannot receive a result, so the screen is
                    // started with plain startActivity and requestCode is not used.
                    context.startActivity(intent, lastOptions);
                }

                }
}
                return new PostActivityStarter(context);
            }

    public IntentBuilder_(Context context1) {
        super(context1, com.mm.neopanicguard.neopg.activity.DestinationPickerActivity_.class);
    }

    public IntentBuilder_(android.app.Fragment fragment1) {
        // The fragment's host activity becomes the builder's context, and the fragment is kept so
        // startForResult can launch through it.
        super(fragment1.getActivity(), com.mm.neopanicguard.neopg.activity.DestinationPickerActivity_.class);
        fragment_ = fragment1;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
        super(fragment.getActivity(), com.mm.neopanicguard.neopg.activity.DestinationPickerActivity_.class);
        fragmentSupport_ = fragment;
    }

    public DestinationPickerActivity_.IntentBuilder_ requestCode(int requestCode) {
        // Stores the value under requestCode, which injectExtras_ reads back when the screen is
        // created or its intent is reset.
        return ((DestinationPickerActivity_.IntentBuilder_) super.extra("requestCode", requestCode));
    }
    }

}
