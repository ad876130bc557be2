/*
 * A four-page setup wizard runs inside a ViewPager whose swiping is turned off, so a page changes
 * only when a page's Back or Next button reaches the activity through the WizardFragmentCallback
 * the page took from its context in onAttach. Page 0 starts the Flic flow through FlicManagerPG
 * while its view exists, shows its status text, and opens a BluetoothWarningDialog on success or
 * on Next. The activity's onAccept, its BluetoothWarningCallback hook, finishes the activity. Page
 * 2 collects Bluetooth discovery broadcasts into an adapter, then pairs the device picked in a
 * list dialog through InReachManagerPG before it moves on. onBack and onNext map each page class
 * to a target index, and Next on page 3 finishes.
 */
package com.mm.neopanicguard.neopg.activity

import android.app.AlertDialog
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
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
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.zendevan.inreachapp.service.InReachManagerPG
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.flic.FlicManagerPG
import com.mm.neopanicguard.neopg.flic.WizardListener
import com.mm.neopanicguard.neopg.fragment.dialogs.BluetoothWarningDialog
import com.mm.neopanicguard.neopg.inreach.InreachDeviceAdapter
import com.mm.neopanicguard.neopg.inreach.InreachDevicesListDialog
import com.mm.neopanicguard.neopg.view.WizardViewPager

import java.security.InvalidParameterException

/**
 * The activity implements both callback interfaces: WizardPage.onAttach finds it as the host's
 * context, and the warning dialog uses it to report acceptance.
 */
class FlicConnectWizartActivity : AppCompatActivity(), WizardFragmentCallback,
    BluetoothWarningDialog.BluetoothWarningCallback {
    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_reach_connect_wizart)
        val toolbar = findViewById<View>(R.id.action_bar) as Toolbar
        toolbar.visibility = View.GONE
        findViewById<WizardViewPager>(R.id.wizardViewPager).adapter =
            WizardPagerAdapter(supportFragmentManager)
        // With paging off, currentItem changes only through onBack and onNext below.
        findViewById<WizardViewPager>(R.id.wizardViewPager).setPagingEnabled(false)
    }

    /**
     * The View parameter lets a layout onClick attribute call this method.
     */
    fun onExit(view: View) {
        finish()
    }

    override fun onBack(
        fragment: Fragment,
        data: Bundle?
    ) {
        // Back on page 3 goes to index 2, and on page 2 to index 1. Page 1, page 0 and any
        // unlisted fragment go to index 0.
        val index: Int =
            if (fragment is WizardPage_0_Fragment) 0 else if (fragment is WizardPage_1_Fragment) 0 else if (fragment is WizardPage_2_Fragment) 1 else if (fragment is WizardPage_3_Fragment) 2 else 0
        findViewById<WizardViewPager>(R.id.wizardViewPager).currentItem = index
    }

    override fun onNext(
        fragment: Fragment,
        data: Bundle?
    ) {
        // The default of 0 applies to page 0 and to any fragment the when does not list, so those
        // go to the first page.
        var nextItem = 0
        when (fragment) {
            is WizardPage_0_Fragment -> {
                nextItem = 0
            }
            is WizardPage_1_Fragment -> {
                nextItem = 2
            }
            is WizardPage_2_Fragment -> {
                nextItem = 3
            }
            is WizardPage_3_Fragment -> {
                // The return keeps the code from setting a pager item after finish.
                finish()
                return
            }
        }
        findViewById<WizardViewPager>(R.id.wizardViewPager).currentItem = nextItem
    }

    override fun onAccept() {
        finish()
    }

    /**
     * Positions 0 to 3 map one-to-one onto the page classes.
     */
    class WizardPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> WizardPage_0_Fragment()
                1 -> WizardPage_1_Fragment()
                2 -> WizardPage_2_Fragment()
                3 -> WizardPage_3_Fragment()
                else -> throw InvalidParameterException()
            }
        }

        /**
         * This must stay equal to the number of branches in getItem, or the pager would ask for a
         * position that throws InvalidParameterException.
         */
        override fun getCount(): Int {
            return 4
        }
    }

    /**
     * This page implements WizardListener, so FlicManagerPG reports progress, success and errors
     * back to it.
     */
    class WizardPage_0_Fragment : WizardPage(), WizardListener {
        override fun onNext(view: View) {
            // Next does not call the base onNext, so this page never asks the activity to move. It
            // opens the warning dialog instead.
            BluetoothWarningDialog().show(activity!!.supportFragmentManager, "WARNING_DIALOG_TAG")
        }
        
        override fun updateStatus(status: String) {
            view!!.findViewById<LinearLayout>(R.id.statusRoot).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.statusText).text = status
        }

        override fun onSuccess() {
            view!!.findViewById<LinearLayout>(R.id.statusRoot).visibility = View.GONE
            BluetoothWarningDialog().show(activity!!.supportFragmentManager, "WARNING_DIALOG_TAG")
        }

        /**
         * Code 1 selects the Bluetooth-disabled message, and every other code gets the generic
         * retry message. Try Again restarts the wizard with this fragment as listener, and Cancel
         * finishes the host activity.
         */
        override fun onError(code: Int) {
            view!!.findViewById<LinearLayout>(R.id.statusRoot).visibility = View.GONE
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(if (code == 1) "Bluetooth is currently disabled on this device, please enable and try again." else "Failed to connect the Flic button, would you like to try again?")
                .setCancelable(false)
                .setPositiveButton("Try Again", DialogInterface.OnClickListener { dialog, id ->
                    FlicManagerPG.startWizard(this@WizardPage_0_Fragment)
                })
                .setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, id ->
                    activity!!.finish()
                })
            val alert = builder.create()
            alert.setTitle("Error")
            alert.show()
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?, savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_flic_wizard_page_0, container, false)
        }

        override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
        ) {
            super.onViewCreated(view, savedInstanceState)
            // The status panel stays hidden until the first updateStatus. The wizard starts each
            // time the view is created and is stopped in onDestroyView, so a recreated view starts
            // it again.
            this.view!!.findViewById<LinearLayout>(R.id.statusRoot).visibility = View.GONE
            FlicManagerPG.startWizard(this)
        }

        override fun onDestroyView() {
            super.onDestroyView()
            FlicManagerPG.stopWizard()
        }
    }

    class WizardPage_1_Fragment : WizardPage() {
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?, savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_wizard_page_1, container, false)
        }
    }

    class WizardPage_2_Fragment : WizardPage() {
        /**
         * The adapter is created in onViewCreated. onNext dereferences it with !!, so it relies on
         * the view having been created first.
         */
        var scannedDeviceAdapter: InreachDeviceAdapter? = null
        val devicesMap: HashMap<String, BluetoothDevice> = HashMap()
        override fun onNext(view: View) {
            val dialog = InreachDevicesListDialog()
            dialog.setAdapter(scannedDeviceAdapter!!)
            dialog.setCallback(object :InreachDevicesListDialog.InreachDialogCallback{
                override fun onDeviceSelected(device: BluetoothDevice?) {
                    // When pairDevice returns true, the dialog closes and the page advances. When
                    // it returns false, a toast shows and the dialog stays open for another pick.
                    if (InReachManagerPG.pairDevice(device = device!!)) {
                        dialog.dismiss()
                        // The qualified super call runs WizardPage.onNext, which asks the activity
                        // for page 3. Calling this override instead would open the dialog again.
                        super@WizardPage_2_Fragment.onNext(view)
                    } else {
                        Toast.makeText(
                            this@WizardPage_2_Fragment.activity,
                            "Failed to connect",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onDismissBluetoothDialog() {
                    dialog.dismiss()
                }

            })
            // Because the dialog is not cancelable, only the two callbacks above dismiss it.
            dialog.isCancelable = false
            dialog.retainInstance = true
            dialog.show(activity!!.supportFragmentManager,"tag")
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?, savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_wizard_page_2, container, false)
        }

        override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
        ) {
            super.onViewCreated(view, savedInstanceState)
            scannedDeviceAdapter = InreachDeviceAdapter(
                activity!!, R.layout.listitem_device,
                ArrayList()
            )
            // This action string is the value of BluetoothDevice.ACTION_FOUND, which the
            // receiver's when checks again.
            val filter = IntentFilter("android.bluetooth.device.action.FOUND")
            activity!!.registerReceiver(mReceiver, filter)
        }

        override fun onDestroy() {
            super.onDestroy()
            // The receiver is registered in onViewCreated but unregistered here in onDestroy, so
            // the two calls run at different lifecycle points.
            activity!!.unregisterReceiver(mReceiver)
        }

        // Create a BroadcastReceiver for ACTION_FOUND.
        private val mReceiver: BroadcastReceiver = object :
            BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent
            ) {
                val action = intent.action
                // The device extra is read before the action is checked, and it is null when the
                // intent does not carry one.
                val device = intent.getParcelableExtra<BluetoothDevice>("android.bluetooth.device.extra.DEVICE")
                when (action) {
                    BluetoothDevice.ACTION_FOUND -> {
                        // The safe call drops any broadcast that arrives while no adapter exists.
                        scannedDeviceAdapter?.update(device)
                    }
                }
            }
        }
    }

    class WizardPage_3_Fragment : WizardPage() {
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?, savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_wizard_page_3, container, false)
        }
    }

    /**
     * Each page inherits the Back and Next wiring from this class, and a page overrides onNext
     * when it needs a step before moving on.
     */
    open class WizardPage : Fragment() {
        /**
         * onAttach sets this. onBack and onNext use !!, so they require the fragment to be
         * attached.
         */
        protected var listener: WizardFragmentCallback? = null
        open fun onBack(view: View) {
            listener!!.onBack(this, null)
        }

        open fun onNext(view: View) {
            listener!!.onNext(this, null)
        }

        override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
        ) {
            super.onViewCreated(view, savedInstanceState)
            // A button is wired only when the page's layout contains it, so pages can leave out
            // Back or Next.
            if (view.findViewById<Button>(R.id.buttonBack) != null) view.findViewById<Button>(R.id.buttonBack)
                .setOnClickListener { v -> onBack(v) }
            if (view.findViewById<Button>(R.id.buttonNext) != null) view.findViewById<Button>(
                R.id.buttonNext
            )
                .setOnClickListener {v ->
                    onNext(v)
                }
        }

        override fun onAttach(context: Context) {
            super.onAttach(context)
            // Attaching to a host that is not a WizardFragmentCallback throws at once, before any
            // button can be pressed.
            if (context is WizardFragmentCallback) {
                listener = context
            } else throw RuntimeException(
                context.toString()
                        + " must implement OnFragmentInteractionListener"
            )
        }
    }
}
