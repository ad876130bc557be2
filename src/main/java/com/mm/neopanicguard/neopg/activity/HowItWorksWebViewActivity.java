/*
 * Shows a help page in a WebView with JavaScript on, keeps link navigation inside the view, and
 * offers a back button that acts like system back.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mm.neopanicguard.neopg.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.Locale;

@EActivity(R.layout.activity_web_view)
public class HowItWorksWebViewActivity extends Activity {

    @ViewById(R.id.web_view)
    WebView webView;

    @Click(R.id.activity_web_view_back)
    void onBack() {
        onBackPressed();
    }

    @AfterViews
    void loadPage() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The query string is the device's language code, for example ?fr on a French-language
        // device.
        webView.loadUrl("https://help.example/how-it-works/?" + Locale.getDefault().getLanguage());
    }
}
