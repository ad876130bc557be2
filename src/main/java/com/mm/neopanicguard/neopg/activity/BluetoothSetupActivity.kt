/*
 * Shows a two-column grid with one card for each entry in the Session singleton's enabledButtons
 * list. Each card reports whether that device kind is connected and routes a tap to either the
 * panic-button settings screen or a connection wizard. onCreate hides the toolbar with id
 * action_bar, restyles the one with id toolbar, and attaches ButtonsAdapter, which reads the
 * session list and the connection state again on every bind. Every path that starts another screen
 * from here (card taps, onSetupButton, onSetupGarmin) also finishes this activity, so Back from
 * the next screen does not return here.
 */
package com.mm.neopanicguard.neopg.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zendevan.inreachapp.service.InReachManagerPG
import com.google.gson.Gson
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.flic.FlicManagerPG
import com.solrenex.vsnconnect.adapter.ScannedDevice
import com.solrenex.vsnconnect.utils.BluetoothStateUtil

class BluetoothSetupActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_bluetooth_setup)

        // The layout holds two toolbars: this one is hidden, and the one with id toolbar stays
        // visible with a white background and a black title.
        val toolbar = findViewById<Toolbar>(R.id.action_bar);

        toolbar.visibility = View.GONE

        val flicToolbar = findViewById<Toolbar>(R.id.toolbar)
        flicToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        flicToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.black))
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // A span count of 2 puts two cards on each row; for example, three enabled buttons give
        // two rows, and the second row holds one card.
        val layoutManager = GridLayoutManager(this, 2)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = ButtonsAdapter(this)
    }

    fun onBack(view: View) {
        finish()
    }

    /**
     * Calling finish after startActivity takes this screen off the back stack, so leaving the
     * wizard does not come back to the device list.
     */
    fun onSetupButton(view: View) {
        startActivity(Intent(this, BluetoothConnectWizardActivity_::class.java))
        finish()
    }

    fun onSetupGarmin(view: View) {
        startActivity(Intent(this, InReachConnectWizartActivity::class.java))
        finish()
    }

    /**
     * Takes an Activity rather than a plain Context because every card's click handler calls
     * finish on it.
     */
    class ButtonsAdapter(val context: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.bluetooth_info_button, parent, false)
            return ViewHolder(view)
        }

        /**
         * The count is read from the Session singleton on each call, so card positions follow the
         * order of enabledButtons one to one.
         */
        override fun getItemCount(): Int {
            return Session.getInstance().enabledButtons.size
        }

        override fun onBindViewHolder(_holder: RecyclerView.ViewHolder, position: Int) {
            // getItemViewType is not overridden, so every holder comes from onCreateViewHolder as
            // ViewHolder and each branch's cast succeeds; only the enum value at this position
            // chooses the icon, title and click target.
            when (Session.getInstance().enabledButtons.get(position)) {
                Session.ButtonTypes.flic -> {
                    var holder = _holder as ViewHolder
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.flic_icon))
                    holder.title.text = "Flic Button"

                    // The state is captured once at bind time, and the click lambda uses this
                    // snapshot; hasConnectedButton, by contrast, is asked at click time.
                    val isConnected = FlicManagerPG.isConnected
                    holder.subtitle.text = if (isConnected) context.getString(R.string.connected) else context.getString(R.string.connect)
                    holder.subtitle.setTextColor(if (isConnected) context.resources.getColor(R.color.green_premium_upgrade)
                    else context.resources.getColor(R.color.black))

                    holder.settingsIcon.visibility = if (isConnected) View.VISIBLE else View.GONE
                    holder.itemView.background = ContextCompat.getDrawable(context,
                        if (isConnected) R.drawable.bluetooth_info_button_background_green else R.drawable.bluetooth_info_button_background_gray)


                    holder.itemView.setOnClickListener {

                        // For example, if the button was not connected at bind time but
                        // hasConnectedButton is true when tapped, the settings screen opens
                        // instead of the wizard.
                        if(isConnected || FlicManagerPG.hasConnectedButton()) {
                            context.startActivity(Intent(context, PanicButtonSettingsActivity_::class.java))
                        }
                        else {
                            context.startActivity(Intent(context, FlicConnectWizartActivity::class.java))
                        }

                        context.finish()
                    }
                }
                Session.ButtonTypes.vsn -> {
                    val holder = _holder as ViewHolder
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.panic_button))


                    // Defaults for when nothing is stored: the card then reads as not connected,
                    // pairedDeviceInfo stays null, and a tap opens the connect wizard.
                    var isConnected: Boolean = false
                    var pairedDeviceInfo: ScannedDevice? = null;
                    // This preference file and key hold a ScannedDevice serialized as JSON; the
                    // contains check skips parsing when no pairing was ever saved.
                    if (context.getSharedPreferences("com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_PREF", Context.MODE_PRIVATE).contains("com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_EXTRA")) {
                        val pairedDevice = context.getSharedPreferences("com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_PREF", Context.MODE_PRIVATE)
                            .getString("com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_EXTRA", "")

                        pairedDeviceInfo = Gson().fromJson<ScannedDevice>(pairedDevice, ScannedDevice::class.java)
                        // The safe call passes a null MAC to BluetoothStateUtil if parsing yields
                        // no object.
                        isConnected = BluetoothStateUtil.checkConnectionState(context, pairedDeviceInfo?.deviceMac)
                    }


                    holder.title.text = "Bluetooth Panic Button"
                    holder.subtitle.text = if (isConnected) context.getString(R.string.connected) else context.getString(R.string.connect)
                    holder.subtitle.setTextColor(if (isConnected) context.resources.getColor(R.color.green_premium_upgrade)
                    else context.resources.getColor(R.color.black))

                    holder.settingsIcon.visibility = if (isConnected) View.VISIBLE else View.GONE
                    holder.itemView.background = ContextCompat.getDrawable(context,
                        if (isConnected) R.drawable.bluetooth_info_button_background_green else R.drawable.bluetooth_info_button_background_gray)

                    holder.itemView.setOnClickListener {
                        // A stored pairing alone is enough to open settings, even when the device
                        // is not connected at the moment.
                        if (isConnected || pairedDeviceInfo != null) {
                            context.startActivity(Intent(context, PanicButtonSettingsActivity_::class.java))

                        } else {
                            context.startActivity(Intent(context, BluetoothConnectWizardActivity_::class.java))
                        }

                        context.finish()
                    }
                }
                Session.ButtonTypes.inreach -> {
                    val holder = _holder as ViewHolder
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.product_inreach_se))
                    holder.title.text = "Garmin InReach Device"
                    // InReachManagerPG.isConnected returns false, so this card shows the connect
                    // text, a gray background and a hidden settings icon.
                    val isConnected = InReachManagerPG.isConnected()
                    holder.subtitle.text = if (isConnected) context.getString(R.string.connected) else context.getString(R.string.connect)
                    holder.subtitle.setTextColor(if (isConnected) context.resources.getColor(R.color.green_premium_upgrade)
                    else context.resources.getColor(R.color.black))

                    holder.settingsIcon.visibility = if (isConnected) View.VISIBLE else View.GONE
                    holder.itemView.background = ContextCompat.getDrawable(context,
                        if (isConnected) R.drawable.bluetooth_info_button_background_green else R.drawable.bluetooth_info_button_background_gray)

                    // Unlike the other two cards, this tap opens the wizard whatever the
                    // connection state is.
                    holder.itemView.setOnClickListener {

                        context.startActivity(Intent(context, InReachConnectWizartActivity::class.java))
                        context.finish()
                    }
                }
            }
        }


        /**
         * Looks up the four child views once for each inflated card, so later binds reuse them
         * without searching again.
         */
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val icon = view.findViewById<ImageView>(R.id.imageViewIcon)
            val title = view.findViewById<TextView>(R.id.textViewTitle)
            val subtitle = view.findViewById<TextView>(R.id.textViewSubtitle)
            val settingsIcon = view.findViewById<ImageView>(R.id.imageViewSettings)
        }
    }
}
