package com.mm.neopanicguard.neopg.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.fragment.WebPageFragment;

/**
 * The web view of WebPageFragment. getLayout() holds it together with a container in which a
 * page's video plays full screen. A page's file chooser is started from the hosting activity with
 * request code 10; the activity hands the result to uploadMessage (ActionActivity.onAvatarChoose).
 * When the page fails to load, the user can try again or go back home through the listener.
 */
public class VideoWebView extends WebView {

    public static final int FILE_CHOOSER_REQUEST = 10;

    public static ValueCallback<Uri[]> uploadMessage;

    private final FrameLayout layout;
    private final FrameLayout videoLayout;
    private final WebPageFragment.OnErrorListener onErrorListener;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public VideoWebView(Context context, WebPageFragment.OnErrorListener onErrorListener) {
        super(context);
        this.onErrorListener = onErrorListener;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);

        layout = new FrameLayout(context);
        layout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout = new FrameLayout(context);
        videoLayout.setBackgroundColor(Color.BLACK);
        videoLayout.setVisibility(View.GONE);
        layout.addView(videoLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    showError();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                customViewCallback = callback;
                videoLayout.addView(view);
                videoLayout.setVisibility(View.VISIBLE);
                setVisibility(View.GONE);
            }

            @Override
            public void onHideCustomView() {
                videoLayout.removeAllViews();
                videoLayout.setVisibility(View.GONE);
                setVisibility(View.VISIBLE);
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A chooser left without an answer is closed first, or the page waits forever.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                }
                uploadMessage = filePathCallback;
                try {
                    ((Activity) getContext()).startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST);
                } catch (ActivityNotFoundException e) {
                    uploadMessage = null;
                    return false;
                }
                return true;
            }
        });
    }

    public View getLayout() {
        return layout;
    }

    private void showError() {
        new AlertDialog.Builder(getContext())
                .setIcon(android.R.drawable.stat_notify_error)
                .setMessage(R.string.lost_data_connection)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onErrorListener.goToHome();
                    }
                })
                .setNegativeButton("Try again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        reload();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
