package com.mm.neopanicguard.neopg.fragment;

import android.support.v4.app.Fragment;

import org.androidannotations.annotations.EFragment;

/**
 * Screen for trying the shake gesture. Its generated subclass binds nothing, so the fragment adds
 * nothing to Fragment.
 */
@EFragment
public class ShakeTestFragment extends Fragment {
}
