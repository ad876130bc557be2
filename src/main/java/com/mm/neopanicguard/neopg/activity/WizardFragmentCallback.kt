/*
 * Lets wizard pages ask their host to move one step back or forward.
 */
package com.mm.neopanicguard.neopg.activity

import android.os.Bundle
import android.support.v4.app.Fragment

interface WizardFragmentCallback {
    fun onBack(fragment: Fragment, bundle: Bundle?)
    fun onNext(fragment: Fragment, bundle: Bundle?)
}
