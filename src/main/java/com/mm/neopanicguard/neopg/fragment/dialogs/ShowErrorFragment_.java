/*
 * Subclass of ShowErrorFragment that fills its fields from the fragment arguments and keeps a
 * reference to the content view for id lookups. onCreate runs the argument injection before the
 * base onCreate, so the fields are set before onCreateDialog reads them. FragmentBuilder_ offers a
 * chained way to fill the same Bundle keys that the injection later reads.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShowErrorFragment_
    extends ShowErrorFragment
    implements HasViews
{
    public final static String ERROR_MESSAGE_ARG = "Error_string";
    public final static String M_ERROR_TITLE_MESSAGE_ARG = "error_title";
    public final static String M_IS_NEED_SHOW_ICON_ARG = "error_show_icon";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made the current one only for init_ and the base onCreate.
        // The previous notifier is restored afterwards so that other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null while no content view is held, that is, before onCreateView or after
        // onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ShowErrorFragment_.FragmentBuilder_ builder() {
        return new ShowErrorFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A null Bundle or a missing key leaves the field default from ShowErrorFragment. For
        // example, newInstance("Disk full") yields errorMessage "Disk full", a null title and
        // mIsNeedShowIcon true.
        if (args_!= null) {
            if (args_.containsKey(ERROR_MESSAGE_ARG)) {
                errorMessage = args_.getString(ERROR_MESSAGE_ARG);
            }
            if (args_.containsKey(M_ERROR_TITLE_MESSAGE_ARG)) {
                mErrorTitleMessage = args_.getString(M_ERROR_TITLE_MESSAGE_ARG);
            }
            if (args_.containsKey(M_IS_NEED_SHOW_ICON_ARG)) {
                mIsNeedShowIcon = args_.getBoolean(M_IS_NEED_SHOW_ICON_ARG);
            }
        }
    }

    /**
     * Each setter writes the same key that injectFragmentArguments_ reads. build hands the
     * collected Bundle to a new ShowErrorFragment_, so the values only reach the fields once that
     * fragment's onCreate runs.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ShowErrorFragment_.FragmentBuilder_, ShowErrorFragment>
    {


        @Override
        public ShowErrorFragment build() {
            ShowErrorFragment_ fragment_ = new ShowErrorFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ errorMessage(String errorMessage) {
            args.putString(ERROR_MESSAGE_ARG, errorMessage);
            return this;
        }

        public FragmentBuilder_ mErrorTitleMessage(String mErrorTitleMessage) {
            args.putString(M_ERROR_TITLE_MESSAGE_ARG, mErrorTitleMessage);
            return this;
        }

        public FragmentBuilder_ mIsNeedShowIcon(boolean mIsNeedShowIcon) {
            args.putBoolean(M_IS_NEED_SHOW_ICON_ARG, mIsNeedShowIcon);
            return this;
        }

    }

}
