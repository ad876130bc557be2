/*
 * Runs a four-step wizard, hosted in a pager, that ends with pairing a Bluetooth device through
 * InReachManagerPG. Each page's Back and Next buttons call its onBack or onNext. Those forward to
 * the WizardFragmentCallback that the page took from its host activity in onAttach. The activity
 * maps the page's class to a neighbouring pager index and sets currentItem. The third page fills
 * an adapter from Bluetooth discovery broadcasts, and its Next opens a selection dialog that
 * advances only after pairing succeeds.
 */
package com.mm.neopanicguard.neopg.activity

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import com.zendevan.inreachapp.service.InReachManagerPG
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.inreach.InreachDeviceAdapter
import com.mm.neopanicguard.neopg.inreach.InreachDevicesListDialog
import com.mm.neopanicguard.neopg.view.WizardViewPager

import java.security.InvalidParameterException

/**
 * Serves as the callback for every page; a page attached to any other host throws in onAttach.
 */
class InReachConnectWizartActivity : AppCompatActivity(), WizardFragmentCallback {

    class WizardPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Positions 0 to 3 map to the four page classes. Because getCount is 4, the pager never
         * asks for another position, which would throw.
         */
        override fun getItem(position: Int): Fragment =
            when (position) {
                0 -> WizardPage_0_Fragment()
                1 -> WizardPage_1_Fragment()
                2 -> WizardPage_2_Fragment()
                3 -> WizardPage_3_Fragment()
                else -> throw InvalidParameterException()
        }

        override fun getCount():Int =4

    }

    /**
     * Closes the wizard from any step; the View parameter gives it a click-handler signature.
     */
    fun onExit(view:View){
        finish()
    }

    /**
     * WizardPage is a Fragment  that should be inherit by actual pages of wizard
     *
     * By default it has onBack() and onNext() methods that change curent page to previous
     * and next fragment
     *
     * If any page needs some logic on wizard go forward/backward it can override WizardPage methods
     * to implement them
     *
     */

    open class WizardPage :Fragment(){

        /**
         * Set in onAttach to the host activity. onBack and onNext dereference it with !!, so they
         * must only run while the fragment is attached.
         */
        protected var listener: WizardFragmentCallback? = null

        open fun onBack(view: View) {
            listener!!.onBack(this, null)
        }

        open fun onNext(view: View) {
            listener!!.onNext(this, null)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Buttons are found with ?., so a layout without buttonBack or buttonNext gets no
            // handler for it. Clicks go through the overridable onBack and onNext, not straight to
            // the callback.
            view.findViewById<Button>(R.id.buttonBack)?.setOnClickListener(object:View.OnClickListener {override fun onClick(v: View?) { onBack(v!!)}})
            view.findViewById<Button>(R.id.buttonNext)?.setOnClickListener(object:View.OnClickListener {override fun onClick(v: View?) { onNext(v!!)}})
        }

        override fun onAttach(context: Context) {
            super.onAttach(context)

            // Fails at once if the host cannot route page navigation.
            if (context is WizardFragmentCallback)
                listener = context
            else
                throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }

    }

    class WizardPage_0_Fragment :WizardPage(){
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_wizard_page_0, container, false)
        }

    }

    class WizardPage_1_Fragment():WizardPage(){
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_wizard_page_1, container, false)
        }
    }


    class WizardPage_2_Fragment():WizardPage(){

        var scannedDeviceAdapter: InreachDeviceAdapter? = null
        val devicesMap = HashMap<String, BluetoothDevice>()

        /**
         * Passes each device reported by Bluetooth discovery to scannedDeviceAdapter.update.
         */
        private val mReceiver = object :  BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action


                if (BluetoothDevice.ACTION_FOUND == action) {

                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)

                    scannedDeviceAdapter?.update(device)
                }
            }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_wizard_page_2, container, false)
        }

        /**
         * Overrides the default step: instead of advancing at once, it shows a device list backed
         * by scannedDeviceAdapter. onViewCreated must have run first for the !! to hold.
         */
        override fun onNext(view: View) {
            val dialog = InreachDevicesListDialog()
            dialog.setAdapter(scannedDeviceAdapter!!)
            dialog.setCallback(object : InreachDevicesListDialog.InreachDialogCallback{
                    override fun onDismissBluetoothDialog() {
                        dialog.dismiss()
                    }

                    override fun onDeviceSelected(device: BluetoothDevice?) {

                        //TODO check connection status
                        val isConnected = InReachManagerPG.pairDevice(device!!)

                        // Only a successful pairDevice result dismisses the dialog and moves on;
                        // on failure the dialog stays open for another pick.
                        if(isConnected) {
                            dialog.dismiss()
                            // Calls WizardPage.onNext, not this override, so the callback moves
                            // the pager instead of reopening the dialog.
                            super@WizardPage_2_Fragment.onNext(view)
                         }
                        else{
                            //TODO: show dialog
                            Toast.makeText(activity, "Failed to connect", Toast.LENGTH_SHORT).show()
                        }

                    }

            })

            // The dialog can close only through its callbacks. Retaining the instance keeps it
            // across configuration changes.
            dialog.isCancelable = false
            dialog.setRetainInstance(true)
            dialog.show(activity!!.supportFragmentManager, "tag")
            // Fills the list: each device found arrives as ACTION_FOUND.
            BluetoothAdapter.getDefaultAdapter()?.startDiscovery()
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // Created, with an empty list, before the receiver is registered, so every broadcast
            // finds an adapter.
            scannedDeviceAdapter = InreachDeviceAdapter(activity!!, R.layout.listitem_device, ArrayList())

            val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
            activity!!.registerReceiver(mReceiver, filter)
        }

        override fun onDestroy() {
            super.onDestroy()
            activity!!.unregisterReceiver(mReceiver)

        }

    }

    class WizardPage_3_Fragment():WizardPage(){
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_wizard_page_3, container, false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_reach_connect_wizart)

        // Hides the activity's toolbar while the wizard is shown.
        val tBar = findViewById<Toolbar>(R.id.action_bar)
        tBar.visibility=View.GONE



        val wizardViewPager = findViewById<WizardViewPager>(R.id.wizardViewPager)
        wizardViewPager.adapter = WizardPagerAdapter(supportFragmentManager)


        val wizardViewPager1 = findViewById<WizardViewPager>(R.id.wizardViewPager)
        // Switches paging off on the pager; in this code, pages change only through the
        // currentItem assignments in onBack and onNext.
        wizardViewPager1.setPagingEnabled(false)

    }

    override fun onBack(fragment: Fragment, bundle: Bundle?) {

        // Maps the calling page to the previous index: page 2 gives 1, while pages 0 and 1 both
        // give 0, so Back on the first page stays put. Unknown fragments also give 0.
        val newIndex: Int =
            if(fragment is WizardPage_0_Fragment
                ||fragment is WizardPage_1_Fragment)
                0
            else if(fragment is WizardPage_2_Fragment)
                1
            else if(fragment is WizardPage_3_Fragment)
                2
            else
                0

        val wizardViewPager = findViewById<WizardViewPager>(R.id.wizardViewPager)
        wizardViewPager.currentItem = newIndex
    }

    override fun onNext(fragment: Fragment, bundle: Bundle?) {

        // Maps the calling page to the next index; for example, page 2 gives 3. Page 3 has no next
        // page, so it finishes the activity and returns before the pager is touched.
        val newIndex: Int =
            if(fragment is WizardPage_0_Fragment)
                1
            else if(fragment is WizardPage_1_Fragment)
                2
            else if(fragment is WizardPage_2_Fragment)
                3
            else if(fragment is WizardPage_3_Fragment) {
                finish()
                return
            }
            else
                0

        val wizardViewPager = findViewById<WizardViewPager>(R.id.wizardViewPager)
        wizardViewPager.currentItem = newIndex
    }

}
