/*
 * Subclass that wires HowItWorksWebViewActivity: when a content view is set, it looks up the web
 * view, connects the back button to onBack and calls loadPage. onCreate registers this activity
 * with its own notifier before super.onCreate and sets the layout afterwards, which triggers the
 * binding. IntentBuilder_ starts this subclass, optionally for a result from a fragment or an
 * activity.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mm.neopanicguard.neopg.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HowItWorksWebViewActivity_
    extends HowItWorksWebViewActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * A notifier owned by this instance, made current in onCreate only while init_ registers this
     * activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * setContentView must follow the registration; otherwise onViewChanged would never run and
     * webView would stay null when loadPage needs it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_web_view);
    }

    /**
     * This is an unchecked cast; a view of the wrong type throws ClassCastException where the
     * result is assigned.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T)(findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each overload notifies after the content is set, so setting the content again rebinds the
     * views and reloads the page.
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

    public static HowItWorksWebViewActivity_.IntentBuilder_ intent(Context context) {
        return new HowItWorksWebViewActivity_.IntentBuilder_(context);
    }

    public static HowItWorksWebViewActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new HowItWorksWebViewActivity_.IntentBuilder_(fragment);
    }

    public static HowItWorksWebViewActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new HowItWorksWebViewActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * A missing back button is skipped, but loadPage always runs and needs the web view.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        webView = ((WebView) hasViews.internalFindViewById(R.id.web_view));
        View view_activity_web_view_back = hasViews.internalFindViewById(R.id.activity_web_view_back);
        if (view_activity_web_view_back!= null) {
            view_activity_web_view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HowItWorksWebViewActivity_.this.onBack();
                }

            }
            );
        }
        // Runs after the back button is wired and once webView is assigned.
        loadPage();
    }

    /**
     * Builds intents for the subclass, so the started activity gets its view binding.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<HowItWorksWebViewActivity_.IntentBuilder_>
    {

        /**
         * Only the field matching the constructor used is set.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, HowItWorksWebViewActivity_ .class);
        }

        /**
         * The fragment must be attached, since its activity becomes the context.
         */
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), HowItWorksWebViewActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), HowItWorksWebViewActivity_ .class);
            fragmentSupport_ = fragment;
        }

        /**
         * Tries a support fragment (which gets no lastOptions), then a platform fragment, then an
         * Activity context. For any other context, the activity starts without delivering a
         * result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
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
            return new PostActivityStarter(context);
        }

    }

}
