/*
 * Callback notified whenever a Flic button's connection state changes, without details.
 */
package com.mm.neopanicguard.neopg.flic

interface ConnectionListener {

    fun onConnectionStateChange()
}
