/*
 * Confirmation page after registration that greets the user by the first name from its arguments.
 * It offers two choices: continue to the optional profile steps or go straight to the app.
 */
package com.mm.neopanicguard.neopg.registration.fragment;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.neopanicguard.neopg.R;

public class CompletingFragment extends BaseRegistryFragment {

    public static final String TAG = "CompletingFragment";
    public final static String BUNDLE_TAG = "name";
    private String firstName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the greeting stays empty.
        if (getArguments() != null) {
            firstName = getArguments().getString(BUNDLE_TAG);
        }
        return inflater.inflate(R.layout.fragment_completing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatTextView tvUserName = (AppCompatTextView) view.findViewById(R.id.tvUserName);
        tvUserName.setText(firstName);
        // Both choices go through onAboutYouFragment: true opens the about-you step and false
        // finishes registration.
        view.findViewById(R.id.btnComplete).setOnClickListener(view1 -> nextFragmentListener.onAboutYouFragment(true));
        view.findViewById(R.id.tvGoToApp).setOnClickListener(view1 -> nextFragmentListener.onAboutYouFragment(false));
    }
}
