/*
 * Callback the host implements to receive the confirmed password.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs

interface SetPasswordListener {
    fun onPasswordSet(password: String)
}
