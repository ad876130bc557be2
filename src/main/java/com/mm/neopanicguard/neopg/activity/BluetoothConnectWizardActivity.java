package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.fragment.dialogs.BluetoothDevicesListDialog;
import com.mm.neopanicguard.neopg.fragment.dialogs.BluetoothWarningDialog;
import com.mm.neopanicguard.neopg.fragment.dialogs.NameYourButtonDialog;
import com.mm.neopanicguard.neopg.util.L;
import com.solrenex.vsnconnect.adapter.ScannedDevice;
import com.solrenex.vsnconnect.adapter.ScannedDeviceAdapter;
import com.solrenex.vsnconnect.service.BluetoothLeService;

import java.util.ArrayList;

/**
 * Bluetooth connect wizard.
 *
 */
public class BluetoothConnectWizardActivity
        extends FragmentActivity
        implements BluetoothDevicesListDialog.BluetoothDialogCallback,
        BluetoothWarningDialog.BluetoothWarningCallback,
        BluetoothAdapter.LeScanCallback, NameYourButtonDialog.OnUpdateNameListener

{

    /**
     * The constant SCAN_PERIOD.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * The Request enable bt.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * The M scanned device adapter.
     */
    private ScannedDeviceAdapter mScannedDeviceAdapter;

    /**
     * The Header btn one.
     */
    Button headerBtnOne;
    /**
     * The Header btn two.
     */
    Button headerBtnTwo;
    /**
     * The Header btn three.
     */
    Button headerBtnThree;
    /**
     * The M first state rl.
     */
    RelativeLayout mFirstStateRl;
    /**
     * The M second state rl.
     */
    RelativeLayout mSecondStateRl;
    /**
     * The Next btn.
     */
    Button nextBtn;
    /**
     * The Back btn.
     */
    Button backBtn;
    /**
     * The Confirm btn.
     */
    Button confirmBtn;
    /**
     * The Red signal.
     */
    ImageView redSignal;
    /**
     * The M back btn.
     */
    TextView mBackBtn;
    /**
     * The M progress.
     */
    FrameLayout mProgressView;
    /**
     * The M bluetooth adapter.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The M handler.
     */
    private Handler mHandler;
    /**
     * The M selected device.
     */
    ScannedDevice mSelectedDevice;
    /**
     * The header btn state.
     */
    int headerBtnState = 0;
    /**
     * The content state.
     */
    int contentState = 0;
    /**
     * The Is model readed.
     */
    boolean isModelReaded = false;
    /**
     * The Is serial readed.
     */
    boolean isSerialReaded = false;

    /**
     * The M bluetooth le service.
     */
    private BluetoothLeService mBluetoothLeService;

    /**
     * Flag workflow finished.
     */
    boolean mIsConnectionWorkflowFinished;
    /**
     * The M service connection.
     */
// Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        // Runs after the service binds, which can be after onResume; until then
        // mBluetoothLeService is null, so a device selected before binding would fail in
        // onDeviceSelected.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // If the service cannot initialize, the wizard closes, since every later step needs a
            // working service.
            if (!mBluetoothLeService.initialize()) {
                finish();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared so a stale service reference is not used after an unexpected disconnect.
            mBluetoothLeService = null;
        }
    };

    /**
     * The M gatt update receiver.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Device info is requested only after the GATT connection is up; this dereferences
            // mSelectedDevice, so the broadcast must follow a selection.
            if ("com.solrenex.vsnconnect.ACTION_GATT_CONNECTED".equals(action)) {
                mBluetoothLeService.getDeviceInfo(mSelectedDevice.getDeviceMac());
            } else if ("com.solrenex.vsnconnect.ACTION_DATA_DEVICE_MODEL".equals(action)) {
                // The model and serial arrive as separate broadcasts in either order, so each sets
                // its own flag.
                mSelectedDevice.setDeviceModel(intent.getExtras().getString("com.solrenex.vsnconnect.EXTRA_DATA"));
                isModelReaded = true;
            } else if ("com.solrenex.vsnconnect.ACTION_DATA_DEVICE_SERIAL".equals(action)) {
                mSelectedDevice.setDeviceSerialNumber(intent.getExtras().getString("com.solrenex.vsnconnect.EXTRA_DATA"));
                isSerialReaded = true;
            }
            // The progress overlay hides only once both model and serial are read; if either never
            // arrives, it stays visible.
            if (isSerialReaded && isModelReaded) {
                mProgressView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Make gatt update intent filter intent filter.
     *
     * @return the intent filter
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Lists exactly the three actions handled in mGattUpdateReceiver; adding a branch there
        // needs a matching action here.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrenex.vsnconnect.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.solrenex.vsnconnect.ACTION_DATA_DEVICE_MODEL");
        intentFilter.addAction("com.solrenex.vsnconnect.ACTION_DATA_DEVICE_SERIAL");
        return intentFilter;
    }

    /**
     * Init start state.
     */
    void initStartState() {
        // Reapplies the header and content state, which are restored from a saved instance before
        // the views are bound.
        setBtnState(headerBtnState);
        setGlobalState(contentState);
        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }

        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter() can return null on hardware without Bluetooth; the null check below covers
        // that.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // The adapter and handler are created before the early return, so scanLeDevice and
        // onLeScan have objects to use even while finishing.
        mScannedDeviceAdapter = new ScannedDeviceAdapter(BluetoothConnectWizardActivity.this, R.layout.listitem_device, new ArrayList<ScannedDevice>());
        mHandler = new Handler();
        Object retainedDialog = getSupportFragmentManager().findFragmentByTag("tag");
        if (retainedDialog instanceof BluetoothDevicesListDialog) {
            ((BluetoothDevicesListDialog) retainedDialog).setAdapter(mScannedDeviceAdapter);
            ((BluetoothDevicesListDialog) retainedDialog).setBlueToothCallback(this);
        }
        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

    }

    /**
     * Binding starts here, and the service arrives asynchronously in mServiceConnection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, BluetoothLeService.class);
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so GATT broadcasts are received only
        // while the wizard is in the foreground.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

        // Ensures Bluetooth is enabled on the device.  If Bluetooth is not currently enabled,
        // fire an intent to display a dialog asking the user to grant permission to enable it.
        if (!mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }

        }// Start scan
        // Scanning restarts on every resume; each start schedules its own stop SCAN_PERIOD later.
        scanLeDevice(true);

    }


    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mGattUpdateReceiver);
        // Stops scanning when the screen leaves the foreground, so callbacks do not reach a paused
        // activity.
        scanLeDevice(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs before unbinding, while the service reference is still set.
        checkAndDisconnectIfNeeded();
        unbindService(mServiceConnection);
        mBluetoothLeService = null;

    }

    @Override
    public void onBackPressed() {
        // Leaving with back disconnects a device unless the workflow finished with onAccept.
        checkAndDisconnectIfNeeded();
        super.onBackPressed();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // User chose not to enable Bluetooth.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On next btn press.
     */
    void onNextBtnPress() {
        // Starting a new selection reopens the workflow, so leaving now disconnects the device.
        mIsConnectionWorkflowFinished = false;
        setBtnState(1);
        showDevicesList();
    }

    /**
     * On confirm press.
     */
    void onConfirmPress() {
        new NameYourButtonDialog().show(getSupportFragmentManager(), "NAME_YOUR_BUTTON_DIALOG");
    }

    /**
     * On back click.
     */
    void onBackClick() {
        onBackPressed();
    }

    /**
     * On back press.
     */
    void onBackPress() {
        // Times the switch back to the first state and logs the elapsed milliseconds.
        long startTime = System.currentTimeMillis();
        setGlobalState(0);
        setBtnState(0);
        L.e("------ end :: " + (System.currentTimeMillis() - startTime));
    }

    @Override
    public void onLeScan(final BluetoothDevice bluetoothDevice, final int rssi, final byte[] bytes) {

        // Scan callbacks arrive off the UI thread, but the list adapter must be updated on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mScannedDeviceAdapter.update(bluetoothDevice, rssi, bytes);
                mScannedDeviceAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDeviceSelected(ScannedDevice scannedDevice) {


        mSelectedDevice = scannedDevice;
        isModelReaded = false;
        isSerialReaded = false;
        // The connect result is only logged; the flow continues either way and waits for the GATT
        // connected broadcast.
        boolean isConnected = mBluetoothLeService.connect(mSelectedDevice.getDeviceMac());
        L.e("---- isConnected :: " + isConnected);
        mIsConnectionWorkflowFinished = false;
        // The progress overlay stays visible until both model and serial are read.
        mProgressView.setVisibility(View.VISIBLE);
        setGlobalState(1);
        setBtnState(2);
    }

    @Override
    public void onDismissBluetoothDialog() {
        setBtnState(0);
    }

    @Override
    public void onAccept() {


        // The device is saved as JSON in private preferences before the next screen starts.
        Intent mainIntent = new Intent(this, PanicButtonSettingsActivity_.class);
        BluetoothConnectWizardActivity.this.getSharedPreferences("com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_PREF",
                Context.MODE_PRIVATE).edit().putString("com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_EXTRA", new Gson().toJson(mSelectedDevice))
                .apply();
        startActivity(mainIntent);
        mBluetoothLeService.setPairedDevice(mSelectedDevice);
        // Set before finish() so onDestroy keeps the connection to the paired device.
        mIsConnectionWorkflowFinished = true;
        finish();
    }

    @Override
    public void onUpdateName(String name) {
        // The name from NameYourButtonDialog is stored on the device, then the warning dialog asks
        // for final acceptance in onAccept.
        mSelectedDevice.setDisplayName(name);
        BluetoothWarningDialog warning = new BluetoothWarningDialog();
        warning.show(getSupportFragmentManager(), "WARNING_DIALOG_TAG");
    }


    /**
     * Show devices list.
     */
    private void showDevicesList() {
        BluetoothDevicesListDialog connectWizard = new BluetoothDevicesListDialog();
        connectWizard.setAdapter(mScannedDeviceAdapter);
        connectWizard.setBlueToothCallback(this);
        connectWizard.setCancelable(false);
        // A retained instance keeps the dialog fragment across configuration changes, and
        // initStartState hands it the new adapter and callback. The dialog cannot be cancelled,
        // so it closes only through its callbacks.
        connectWizard.setRetainInstance(true);
        connectWizard.show(getSupportFragmentManager(), "tag");
    }

    /**
     * Start red blink.
     */
    private void startRedBlink() {
        redSignal.setVisibility(View.INVISIBLE);
    }

    /**
     * Scan le device.
     *
     * @param enable the enable
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.stopLeScan(BluetoothConnectWizardActivity.this);
                }
            }, SCAN_PERIOD);

            mBluetoothAdapter.startLeScan(this);
        } else {
            mBluetoothAdapter.stopLeScan(this);
        }
    }

    /**
     * Set global state.
     *
     * @param state the state
     */
    private void setGlobalState(int state) {
        contentState = state;
        // State 0 shows the first container; any other value shows the second one and hides the
        // red signal.
        if (state == 0) {
            mFirstStateRl.setVisibility(View.VISIBLE);
            mSecondStateRl.setVisibility(View.GONE);
        } else {
            mFirstStateRl.setVisibility(View.GONE);
            mSecondStateRl.setVisibility(View.VISIBLE);
            startRedBlink();
        }
    }

    /**
     * Set header btn state.
     *
     * @param index the index
     */
    private void setBtnState(int index) {
        headerBtnState = index;
        // Exactly one header button is enabled for index 0 to 2; any other index disables all
        // three.
        headerBtnOne.setEnabled(index == 0);
        headerBtnTwo.setEnabled(index == 1);
        headerBtnThree.setEnabled(index == 2);

    }

    /**
     * Disconnect the selected device unless the connection workflow finished.
     */
    private void checkAndDisconnectIfNeeded() {
        // No device is selected before onDeviceSelected, so there is nothing to disconnect yet.
        if (!mIsConnectionWorkflowFinished && mSelectedDevice != null) {
            // Assumes the service is still bound; on back press and in onDestroy it is called
            // before unbinding.
            mBluetoothLeService.disconnect(this.mBluetoothLeService.getGatt(mSelectedDevice.getDeviceMac()), true);
        }
    }


}
