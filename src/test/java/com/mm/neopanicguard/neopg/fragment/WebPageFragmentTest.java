package com.mm.neopanicguard.neopg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.activity.ActionActivity_;
import com.mm.neopanicguard.neopg.activity.BluetoothSettingsActivity_;
import com.mm.neopanicguard.neopg.activity.HowItWorksWebViewActivity_;
import com.mm.neopanicguard.neopg.adapter.SlideMenuAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class WebPageFragmentTest {
    private final Host host = new Host();

    /** The address the screen's web view was asked to load. */
    private static String page(Activity a) {
        return shadowOf(webView(a.getWindow().getDecorView())).getLastLoadedUrl();
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    @Test
    public void drawerPagesLoadTheirLinksAndATelButtonCalls() throws Exception {
        // tim's settings hold two dynamic menu buttons (a page and a tel: link) and the file wallet.
        host.signIn("tim@example.org", "Web1989");
        ActionActivity_ main = (ActionActivity_) host.current;
        SlideMenuAdapter menu = main.sideMenuAdapter;
        main.selectItem(menu.getProfileIndex());
        host.settle(300);
        assertTrue(page(main), page(main).startsWith("https://eu.guardservice.example/profile/?token="));
        for (int i = 0; i < menu.getCount(); i++) {
            if (!menu.isDynamic(i)) continue;
            main.selectItem(i);
            String url = menu.getUrlForButton(i);
            if (url.startsWith("tel:")) {
                ShadowLooper.idleMainLooper();
                Intent call = shadowOf(main).getNextStartedActivity();
                assertEquals(Intent.ACTION_CALL, call.getAction());
                assertEquals(Uri.parse("tel:+442079460000"), call.getData());
            } else {
                host.settle(300);
                assertEquals("https://guardservice.example/guide", page(main));
            }
        }
        main.selectItem(menu.getWalletPosition());
        host.settle(300);
        assertEquals("https://www.wallet-site.example", page(main));
        // Bluetooth settings -> How it works.
        host.start(new Intent(main, BluetoothSettingsActivity_.class));
        host.click("how_it_works_btn");
        assertEquals(HowItWorksWebViewActivity_.class, host.current.getClass());
        assertEquals("https://help.example/how-it-works/?en", page(host.current));
    }
}
