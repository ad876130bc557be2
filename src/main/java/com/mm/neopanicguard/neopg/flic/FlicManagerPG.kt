/*
 * Pairs, connects and watches a Flic button through the Flic library, and turns a three-second
 * press into an alert. The scan wizard or connectButton sets connectedButton and attaches the
 * shared buttonListener. From then on, every connection event from that button calls
 * connectionListener and broadcasts an Intent whose action is TAG. context must be set before any
 * such event or long press, because the listener dereferences it with !!. The wizard reports
 * progress to the stored WizardListener. Find and unpair act on whatever connectedButton holds at
 * the moment.
 */
package com.mm.neopanicguard.neopg.flic

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.widget.Toast
import com.mm.neopanicguard.neopg.Storage
import com.mm.neopanicguard.neopg.util.Utils
import io.flic.poiclib.FlicButton
import io.flic.poiclib.FlicButtonAdapter
import io.flic.poiclib.FlicButtonListener
import io.flic.poiclib.FlicManager
import io.flic.poiclib.FlicScanWizard
import java.util.Timer
import kotlin.concurrent.schedule

@SuppressLint("StaticFieldLeak")
object FlicManagerPG {

    /**
     * Doubles as the action of the state-change broadcast, so receivers must filter on this exact
     * string.
     */
    val TAG = "FlickManagerPG"
    /**
     * Held statically for broadcasts, toasts and alerts; it must be assigned before any button
     * callback fires, or the !! below throws.
     */
    var context: Context? = null
    var connectionListener: ConnectionListener? = null
    var connectedButton: FlicButton? = null

    val handler = Handler()
    var listener: WizardListener? = null
    /**
     * Shared across presses so that a release or a new press can cancel the pending long-press
     * alert.
     */
    var timer: Timer? = null

    /**
     * One instance is handed to every button, so all buttons share the same timer and callbacks.
     */
    var buttonListener: FlicButtonListener = object : FlicButtonAdapter() {

        override fun onConnect(button: FlicButton) {
            Log.i(TAG, "onConnect: ${button.bdAddr}")
            // Each connection callback does the same two things: notify the in-process listener,
            // then broadcast TAG for components that registered a receiver.
            connectionListener?.onConnectionStateChange()
            context!!.sendBroadcast(Intent(TAG))
        }

        override fun onReady(button: FlicButton) {
            Log.i(TAG, "onReady: ${button.bdAddr}")
            connectionListener?.onConnectionStateChange()
            context!!.sendBroadcast(Intent(TAG))
        }

        override fun onDisconnect(button: FlicButton, status: Int, willReconnect: Boolean) {
            Log.i(
                TAG,
                "onDisconnect: ${button.bdAddr}, error: $status, willReconnect: $willReconnect"
            )
            connectionListener?.onConnectionStateChange()
            context!!.sendBroadcast(Intent(TAG))
        }

        override fun onConnectionFailed(button: FlicButton, status: Int) {
            Log.e(TAG, "onConnectionFailed ${button.bdAddr}, status $status")
            connectionListener?.onConnectionStateChange()
            context!!.sendBroadcast(Intent(TAG))
        }

        override fun onButtonUpOrDown(
            button: FlicButton,
            wasQueued: Boolean,
            timeDiff: Int,
            isUp: Boolean,
            isDown: Boolean
        ) {
            Log.i(
                TAG, "Button ${button.bdAddr} was " + if (isDown) "pressed" else "released"
            )
            if (isDown) {
                // Cancel any earlier countdown so that two quick presses never leave two alerts
                // pending.
                timer?.apply {
                    purge()
                    cancel()
                }

                // raise the alert if the button stays down for 3 seconds
                timer = Timer("Flic", false)
                // Runs on a non-daemon thread. For example, down at 0 s and up at 2 s cancels the
                // task in the else branch, while holding past 3 s runs it once.
                timer!!.schedule(3000) {
                    button.setLED(2, 1, 1, 1)
                    Log.d(TAG, "raise alert")
                    Utils.showAlert(context, Storage.TriggerType.Button)
                    // Cancels this task, then the timer itself, so its thread ends after the
                    // alert.
                    cancel()
                    timer!!.apply {
                        purge()
                        cancel()
                    }
                }
            } else {
                // A release before 3 s discards the countdown, and no alert fires.
                timer?.apply {
                    purge()
                    cancel()
                }
            }
        }
    }

    /**
     * True only when a button is held and the library reports it connected; hasConnectedButton
     * only checks that a reference exists.
     */
    val isConnected: Boolean
        get() = connectedButton != null && connectedButton!!.connectionState == FlicButton.STATE_CONNECTED

    fun hasConnectedButton(): Boolean = connectedButton != null

    fun connectButton() {
        try {
            // Every known button gets the listener and a connect request, but connectedButton ends
            // up pointing at the last one; with no known buttons it keeps its previous value.
            for (button in FlicManager.getManager().getKnownButtons()) {
                connectedButton = button
                connectedButton!!.addEventListener(buttonListener)
                button.connect()
            }
        } catch (ex: KotlinNullPointerException) {
        }
    }

    fun unpair() {
        // Forgets the current button in the library, then drops the reference so that isConnected
        // and hasConnectedButton both turn false.
        FlicManager.getManager().forgetButton(connectedButton)
        connectedButton = null
    }

    fun startWizard(wizardListener: WizardListener) {
        // Stored in the object so the callbacks below read it at call time, which lets stopWizard
        // silence them.
        FlicManagerPG.listener = wizardListener
        Toast.makeText(context, "Press your button to pair", Toast.LENGTH_SHORT).show()

        val wizard = FlicManager.getManager().scanWizard
        wizard.start(object : FlicScanWizard.Callback() {
            override fun onDiscovered(
                flicScanWizard: FlicScanWizard?,
                bdAddr: String?,
                rssi: Int,
                isPrivateMode: Boolean,
                revision: Int
            ) {

                // A private-mode button must be made public by the user before the wizard can go
                // on.
                if (isPrivateMode) {
                    listener?.updateStatus("Found a private button. Hold it down for 7 seconds to make it public.")
                } else {
                    listener?.updateStatus("Found a button. Now connecting...")
                }
            }

            override fun onBLEConnected(flicScanWizard: FlicScanWizard?, bdAddr: String?) {
                listener?.updateStatus("Connection established. Now verifying...")
            }

            // The new button replaces any earlier one. After 1000 ms, onSuccess fires only if
            // listener is still set, so a stopWizard within that second suppresses it.
            override fun onCompleted(flicScanWizard: FlicScanWizard?, button: FlicButton) {
                listener?.updateStatus("New button successfully added!")

                connectedButton = button
                connectedButton!!.setEventListener(buttonListener)

                // report success after a delay
                Handler().postDelayed({ listener?.onSuccess() }, 1000)
            }

            override fun onFailed(flicScanWizard: FlicScanWizard?, flicScanWizardErrorCode: Int) {
                // The wizard's error code is passed through unchanged.
                listener?.onError(flicScanWizardErrorCode)
            }
        })
    }

    fun startFindButton() {
        // Needs a paired button, since the !! throws when there is none; does nothing unless that
        // button is connected.
        if (connectedButton!!.connectionState == FlicButton.STATE_CONNECTED) {
            connectedButton!!.setLED(2, 1, 1, 0)
        }
    }

    fun stopFindButton() {
        if (connectedButton!!.connectionState == FlicButton.STATE_CONNECTED) {
            // Switches off the LED that startFindButton lit, again only while the button is
            // connected.
            connectedButton!!.turnOffLED()
        }
    }

    fun stopWizard() {
        // Cleared first so that any callback or delayed onSuccess still in flight finds no
        // listener.
        listener = null
        val wizard = FlicManager.getManager().scanWizard
        wizard.cancel()
    }
}
