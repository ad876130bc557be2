/*
 * One callback for reporting that a field lost focus.
 */
package com.mm.neopanicguard.neopg.registration.fragment;

public interface FocusLostListener {
    void onFocusLost();
}
