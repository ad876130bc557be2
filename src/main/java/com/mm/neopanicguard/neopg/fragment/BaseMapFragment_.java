/*
 * A concrete subclass of BaseMapFragment that supplies the ServerApiAction, runs
 * sendDangerZoneRequest on a background executor and starts map setup once the view exists. During
 * onCreate it installs its own view notifier so that init_ registers this fragment as a listener.
 * onViewCreated then fires onViewChanged, which calls initMap. The nested builder creates
 * instances that carry the builder's fragment arguments.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.neopanicguard.neopg.api.ServerApiAction_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BaseMapFragment_ extends BaseMapFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public BaseMapFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The notifier swap surrounds init_ so the listener registration lands on this fragment's
        // notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs first so that apiAction exists when BaseMapFragment.onCreate sets its root
        // URL.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);

    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no content view is held, that is, before onCreateView or after
        // onDestroyView.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view reference is released together with the view.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        apiAction = new ServerApiAction_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies the registered listener, this fragment, which leads to initMap.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initMap();
    }

    @Override
    void sendDangerZoneRequest() {
        // Queues the base fetch on the annotation library's background executor instead of running
        // it on the calling thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    BaseMapFragment_.super.sendDangerZoneRequest();
                } catch (Throwable e) {
                    // Any throwable from the fetch is passed to the thread's default
                    // uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BaseMapFragment> {

        @Override
        public BaseMapFragment build() {
            BaseMapFragment_ fragment_ = new BaseMapFragment_();
            // Carries the arguments collected by the builder into the new fragment.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
