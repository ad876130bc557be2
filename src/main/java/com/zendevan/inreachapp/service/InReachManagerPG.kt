/*
 * Singleton that starts or removes Bluetooth bonds through reflection on BluetoothDevice and
 * manages one connection-loss notification. showNoConnectionNotification and
 * hideNoConnectionNotification share the noConnectionNotificationShown flag, so repeated calls
 * post or cancel only once per change of state, always under CONNECTION_NOTIFICATION_ID.
 * updateState chooses between them from isConnected, which returns false here, so a call to it
 * shows the notification. registerMessenger keeps a Messenger that wraps an EventHandler in the
 * private messenger field.
 */
package com.zendevan.inreachapp.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.os.Messenger
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.mm.neopanicguard.neopg.activity.BaseActivity
import com.mm.smartshield.R

import java.lang.reflect.Method

object InReachManagerPG {
    var dataConnectionAvailable = true
    /**
     * Only the show and hide methods change this flag; it records whether they last posted or
     * cancelled the notification.
     */
    private var noConnectionNotificationShown = false

    /**
     * The same id is used by notify and by cancel, so hide removes exactly the notification that
     * show posted.
     */
    private var CONNECTION_NOTIFICATION_ID = 2001

     fun isConnected(): Boolean {
         return false
    }

    /**
     * createBond is called by reflection; any exception, including a failed cast of the result to
     * Boolean, is logged, and false is returned.
     */
    fun pairDevice( device: BluetoothDevice): Boolean {
        var method: Method
        var result = false
        try {
            Log.i("Log", "service method is called ")
            val deviceClass = Class.forName("android.bluetooth.BluetoothDevice")
            method = deviceClass.getMethod("createBond")
            result = method.invoke(device) as Boolean
        } catch (e: Exception) {
            Log.i("Log", "Inside catch of serviceFromDevice Method")
            e.printStackTrace()
        }

        return result

    }
    /**
     * Mirrors pairDevice but calls removeBond, which is reached only through reflection because it
     * is not part of the public BluetoothDevice API.
     */
    fun unpairDevice( device: BluetoothDevice): Boolean {
        var method: Method
        var result = false
        try {
            Log.i("Log", "service method is called ")
            val deviceClass = Class.forName("android.bluetooth.BluetoothDevice")
            method = deviceClass.getMethod("removeBond")
            result = method.invoke(device) as Boolean
        } catch (e: Exception) {
            Log.i("Log", "Inside catch of serviceFromDevice Method")
            e.printStackTrace()
        }

        return result

    }

     fun sendSos() {
    }

     fun cancelSos() {
    }

    /**
     * Each call builds a new Messenger that replaces the earlier one, and the method returns
     * false.
     */
    fun registerMessenger(): Boolean {
        messenger = Messenger(EventHandler())
        return false
    }

     fun unregisterMessenger(): Boolean {
        if (messenger == null) {
            return false
        }
        return false
    }

    private fun updateState(context: Context) {
        if (!isConnected()) {
            showNoConnectionNotification(context)
        } else {
            hideNoConnectionNotification(context)
        }
    }

    fun getPairedDevice(): BluetoothDevice?{

        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        var pairedDevices = mBluetoothAdapter.bondedDevices
        if (pairedDevices.size > 0) {
            for (device in pairedDevices) {
            }
        }

        return null
    }

    fun showNoConnectionNotification(context: Context) {
        if (!InReachManagerPG.noConnectionNotificationShown) {
            val builder = NotificationCompat.Builder(context, "com.panicguard.channel")
                .setSmallIcon(R.drawable.ic_action_notification)
                .setContentTitle(context.resources.getString(com.hbb20.R.string.app_name))
                .setContentText(context.getString(R.string.inreach_connection_loss))
                .setAutoCancel(true)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // A tap reopens the class of BaseActivity.lastActiveActivity; CLEAR_TOP together with
            // SINGLE_TOP brings an existing instance forward rather than stacking a new copy.
            val activeIntent = Intent(context, BaseActivity.lastActiveActivity.javaClass)
            activeIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

            builder.setContentIntent(PendingIntent.getActivity(context, 0, activeIntent, 0))

            val notification = builder.build()

            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
            // Adds the default vibration and sound to the built notification on top of what the
            // builder set.
            notification.defaults = notification.defaults or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_SOUND

            notificationManager.notify(CONNECTION_NOTIFICATION_ID, notification)

            // Set only after notify, so later calls skip posting until hide resets the flag.
            noConnectionNotificationShown = true
        }
    }

    fun hideNoConnectionNotification(context: Context) {
        if (InReachManagerPG.noConnectionNotificationShown) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.cancel(InReachManagerPG.CONNECTION_NOTIFICATION_ID)
            noConnectionNotificationShown = false
        }
    }

    private var messenger: Messenger? = null



    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates it, so
     * registerMessenger must run on a thread that has one, such as the main thread, or
     * construction throws.
     */
    class EventHandler : Handler() {
        override fun handleMessage(msg: Message) {
        }
    }
}
