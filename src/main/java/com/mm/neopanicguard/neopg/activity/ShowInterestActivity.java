package com.mm.neopanicguard.neopg.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mm.neopanicguard.neopg.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.Locale;

/**
 * Shows the register-your-interest page, or the sign-up page when opened with isRegister, in an
 * embedded WebView.
 */
@EActivity(R.layout.activity_show_interest)
public class ShowInterestActivity extends BaseActivity {

    @ViewById(R.id.webView)
    WebView webView;

    @Extra
    boolean isRegister = false;

    @AfterViews
    void hideActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @AfterViews
    void loadPage() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The device language code is appended as the query string to pick the page language.
        String page = isRegister ? "register" : "show-interest";
        webView.loadUrl("https://help.example/" + page + "/?" + Locale.getDefault().getLanguage());
    }
}
