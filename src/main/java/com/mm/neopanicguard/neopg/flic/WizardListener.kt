/*
 * Callbacks through which the Flic pairing wizard reports progress text, success or an error code.
 */
package com.mm.neopanicguard.neopg.flic

interface WizardListener {
    fun updateStatus(status: String)

    fun onSuccess()

    fun onError(errorCode: Int)
}
