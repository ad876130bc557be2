/*
 * Shows one web page in a VideoWebView, with the URL passed in the fragment arguments by
 * newInstance. The host activity must implement OnErrorListener. onAttach stores that listener,
 * and onCreateView hands it to the web view it builds. When the fragment is recreated, the web
 * view's state goes into the instance bundle and is restored from it, so the URL is not loaded
 * again. ShowErrorFragment, shown as a child of this fragment, offers two choices: reload this web
 * view, or go back home through the same listener.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.view.VideoWebView;

public class WebPageFragment extends Fragment {

    /**
     * Bundle key that newInstance writes the page address under and onCreateView reads it back
     * from.
     */
    private static final String URL_ARG = "url";
    private VideoWebView mWebView;
    private ProgressDialog progressDialog;
    private String webPageUrl;
    private OnErrorListener onErrorListener;
    private boolean errorLoadWebPage = false;


    /**
     * The URL is kept in the arguments Bundle, not in a field set by a constructor, because
     * arguments survive when the system recreates the fragment.
     */
    public static Fragment newInstance(String url) {
        Fragment fragment = new WebPageFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString(URL_ARG, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webPageUrl = getArguments().getString(URL_ARG);
        // onAttach has already run by this point, so onErrorListener holds the host activity when
        // it is passed to the web view.
        mWebView = new VideoWebView(getActivity(), onErrorListener);

        // After recreation the web view restores its saved state; without one it loads the URL.
        if (savedInstanceState == null || mWebView.restoreState(savedInstanceState) == null) {
            mWebView.loadUrl(webPageUrl);
        }

        // The fragment shows the web view's layout, not the bare web view.
        return mWebView.getLayout();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State can be saved before onCreateView has built the web view, so this check keeps the
        // save from dereferencing null.
        if (mWebView != null) {
            mWebView.saveState(outState);
        }
    }


    public interface OnErrorListener {
        void goToHome();
    }

    @Override

    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // OnErrorListener.
        onErrorListener = (OnErrorListener) activity;
    }


    /**
     * A static nested class, so the system can recreate it. Shown through the page fragment's
     * child fragment manager, its buttons reach that fragment's web view and error listener.
     */
    public static class ShowErrorFragment extends DialogFragment {

        /**
         * The dialog has no cancel path, so only the two buttons close it.
         */
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog d = new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.stat_notify_error)
                    .setMessage(R.string.lost_data_connection)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        // OK closes the dialog and then asks the host activity, through the parent
                        // fragment's listener, to go home.
                        public void onClick(DialogInterface dialogInterface, int i) {
                            getDialog().dismiss();
                            ((WebPageFragment) getParentFragment()).onErrorListener.goToHome();
                        }
                    })
                    .setNegativeButton("Try again", new DialogInterface.OnClickListener() {
                        // "Try again" reloads the parent's web view before closing the dialog.
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ((WebPageFragment) getParentFragment()).mWebView.reload();
                            getDialog().dismiss();
                        }
                    }).setCancelable(false)
                    .create();
            // The fragment-level flag is needed too, because the DialogFragment applies its own
            // cancelable setting to the dialog. That setting overrides the builder's, so without
            // this line Back could close the dialog.
            setCancelable(false);
            d.setCanceledOnTouchOutside(false);
            return d;
        }
    }
}
