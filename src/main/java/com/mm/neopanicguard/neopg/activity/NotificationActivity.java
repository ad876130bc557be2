/*
 * Finishes itself as soon as it is created, so it never shows a screen.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

}
