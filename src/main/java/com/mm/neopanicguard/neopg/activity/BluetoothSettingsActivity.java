/*
 * Shows the settings screen for a saved Bluetooth LE panic button and for an inReach device. The
 * button is stored as Gson JSON in private preferences, loaded into mDevice in onCreate (and again
 * in onResume while still null), rewritten on rename and removed on unpair. BluetoothLeService is
 * bound in onCreate and arrives later through mServiceConnection; until then isBLEServiceConnected
 * is false and service calls are skipped. The service connection and a GATT receiver, registered
 * only between onResume and onPause, both feed initConnectionState, which sets button states,
 * labels and header colour. initConnectionStateInReach does the same for the inReach section,
 * using state held by the InReachManagerPG singleton.
 */
package com.mm.neopanicguard.neopg.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendevan.inreachapp.service.InReachManagerPG;
import com.google.gson.Gson;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.dialogs.BluetoothInfoDialog;
import com.mm.neopanicguard.neopg.fragment.dialogs.BluetoothNotificationsDialog;
import com.mm.neopanicguard.neopg.fragment.dialogs.FindPanicButtonDialog;
import com.mm.neopanicguard.neopg.fragment.dialogs.NameYourButtonDialog;
import com.mm.neopanicguard.neopg.inreach.InreachDeviceAdapter;
import com.mm.neopanicguard.neopg.inreach.InreachDevicesListDialog;
import com.mm.neopanicguard.neopg.inreach.InreachProductInfoDialog;
import com.solrenex.vsnconnect.adapter.ScannedDevice;
import com.solrenex.vsnconnect.service.BluetoothLeService;
import com.solrenex.vsnconnect.utils.BluetoothStateUtil;

import java.util.ArrayList;

public class BluetoothSettingsActivity extends FragmentActivity implements NameYourButtonDialog.OnUpdateNameListener,
        FindPanicButtonDialog.FindPanicButtonCallBack {

    /**
     * Key inside the PAIRED_DEVICE_PREF file under which the saved ScannedDevice is kept as JSON.
     */
    public static final String PAIRED_DEVICE_EXTRA = "com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_EXTRA";
    public static final String PAIRED_DEVICE_PREF = "com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_PREF";
    /**
     * Request code checked in onActivityResult to spot a cancelled Bluetooth enable request.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private final String TAG = getClass().getSimpleName();

    /**
     * The view fields are package-visible and never assigned in this class; a subclass fills them
     * after setContentView, so they are null until then.
     */
    Button mFindPanicBtn;

    Button mNotificationSettingBtn;

    Button mHowItWorksBtn;

    Button mUnpairBtn;

    Button mRenameBtn;

    Button mProductInfoBtn;

    TextView mBackBtn;

    TextView mConnectionState;

    LinearLayout mHeaderLL;

    Button mInReachUnPair;

    LinearLayout mInReachHeaderLL;

    Button mInReachProductInfo;

    TextView mConnectionStateInReach;

    /**
     * Set only once binding completes and cleared on disconnect or destroy, so any use must go
     * through the isBLEServiceConnected or null checks.
     */
    private BluetoothLeService mBluetoothLeService;

    /**
     * Guards the service calls in pair, unpair and the find alert; when it is false those actions
     * do nothing.
     */
    private boolean isBLEServiceConnected = false;

    /**
     * The saved panic button, or null when none is stored or after unpair; most methods branch on
     * this null.
     */
    ScannedDevice mDevice;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // finish() only asks for the activity to close; the lines below still run.
            if (!mBluetoothLeService.initialize()) {
                finish();
            }
            isBLEServiceConnected = true;
            // Refreshes the UI from the real link state once the service exists, because onResume
            // may have run before binding finished.
            if (mDevice != null)
                initConnectionState(BluetoothStateUtil.checkConnectionState(BluetoothSettingsActivity.this, mDevice.getDeviceMac()));
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
            isBLEServiceConnected = false;
        }
    };

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.solrenex.vsnconnect.ACTION_GATT_CONNECTED".equals(action)) {
                initConnectionState(true);
            } else if ("com.solrenex.vsnconnect.ACTION_GATT_DISCONNECTED".equals(action)) {
                initConnectionState(false);
                // A disconnect both resets the UI and has the service announce the disconnection.
                BluetoothLeService.notifyDisconnection(BluetoothSettingsActivity.this);

            } else if ("com.solrenex.vsnconnect.ACTION_DATA_BATTERY_LEVEL".equals(action)) {
                // The battery value is shown as raw text; the "" + turns whatever object the extra
                // holds into a string, printing "null" when it is absent.
                Toast.makeText(BluetoothSettingsActivity.this, "" + intent.getExtras().get("com.solrenex.vsnconnect.EXTRA_DATA"), Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * The alert keeps running until the dialog's OK reaches onFindButtonOkPress, which stops it.
     */
    void onFindPanicBtnClick() {
        FindPanicButtonDialog findPanicButtonDialog = new FindPanicButtonDialog();
        findPanicButtonDialog.show(getSupportFragmentManager(), "FindPanicButtonDialog");
        startButtonFinding();
    }

    void onBackClick() {
        onBackPressed();
    }

    void onNotificationSettingsClick() {
        BluetoothNotificationsDialog dialog = new BluetoothNotificationsDialog();
        dialog.show(getSupportFragmentManager(), "BluetoothNotificationsDialog");
    }

    void onHowWorksClick() {
        startActivity(new Intent(BluetoothSettingsActivity.this, HowItWorksWebViewActivity_.class));
    }

    /**
     * With no saved device this button is labelled Pair by initConnectionState, so it opens the
     * connect wizard and closes this screen instead of unpairing.
     */
    void onUnpairClick() {
        if (mDevice == null) {
            startActivity(new Intent(BluetoothSettingsActivity.this, BluetoothConnectWizardActivity_.class));
            finish();
        } else {
            unpair();
        }
    }

    void onRenameBtnClick() {
        NameYourButtonDialog dialog = new NameYourButtonDialog();
        dialog.show(getSupportFragmentManager(), "NameYourButtonDialog");
    }

    void onProductInfoClick() {
        BluetoothInfoDialog dialog = new BluetoothInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("device", mDevice);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "BluetoothInfoDialog");
    }

    @Override
    public void onFindButtonOkPress() {
        stopButtonFinding();
    }

    /**
     * Enablement of Notifications, Rename and Product Info follows the connection only while no
     * device is saved; with a saved device those buttons keep their current state. Example: after
     * unpair(), mDevice is null and isConnected is false, so all three are disabled and the button
     * reads Pair.
     */
    void initConnectionState(boolean isConnected) {
        mFindPanicBtn.setEnabled(isConnected);
        if (mDevice == null) {
            mNotificationSettingBtn.setEnabled(isConnected);
            mRenameBtn.setEnabled(isConnected);
            mProductInfoBtn.setEnabled(isConnected);
            mUnpairBtn.setText(R.string.pair_btn);
        } else {
            mUnpairBtn.setText(R.string.bluetooth_unpair);
        }
        if (isConnected) {
            mConnectionState.setText(R.string.bluetooth_сonnected_status);
            mHeaderLL.setBackgroundColor(getResources().getColor(R.color.bluetooth_settings_header_connected));
        } else {
            mConnectionState.setText(R.string.bluetooth_disconnected_status);
            mHeaderLL.setBackgroundColor(getResources().getColor(R.color.light_gray));
        }
    }

    /**
     * Same pattern for inReach: Product Info is toggled only while no inReach device is paired,
     * and the button label follows whether one is paired.
     */
    void initConnectionStateInReach(boolean isConnected) {
        if (InReachManagerPG.INSTANCE.getPairedDevice() == null) {
            mInReachProductInfo.setEnabled(isConnected);
            mInReachUnPair.setText(R.string.pair_btn);
        } else {
            mInReachUnPair.setText(R.string.bluetooth_unpair);
        }
        if (isConnected) {
            mConnectionStateInReach.setText(R.string.inreach_сonnected_status);
            mInReachHeaderLL.setBackgroundColor(getResources().getColor(R.color.bluetooth_settings_header_connected));
        } else {
            mConnectionStateInReach.setText(R.string.inreach_disconnected_status);
            mInReachHeaderLL.setBackgroundColor(getResources().getColor(R.color.bluetooth_settings_header_not_connected));
        }
    }


    /**
     * Runs once the views are bound and starts the screen as disconnected until the service or a
     * broadcast reports otherwise.
     */
    void initStartState() {
        ScannedDevice device = mDevice;
        initConnectionState(false);
    }

    @Override
    public void onUpdateName(String name) {
        // Nothing is renamed when no device is saved. The new name is written back to the
        // preferences, so the next onCreate loads it.
        if (mDevice == null) {
            return;
        }
        mDevice.setDisplayName(name);
        getSharedPreferences(PAIRED_DEVICE_PREF, MODE_PRIVATE).edit().putString(PAIRED_DEVICE_EXTRA, new Gson().toJson(mDevice)).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inReach list dialog is shown with tag "tag" and retains its instance, so it can
        // outlive a recreated activity; it gets a new callback here so its events reach this
        // instance.
        Object retainedDialog = getSupportFragmentManager().findFragmentByTag("tag");
        if (retainedDialog instanceof InreachDevicesListDialog) {
            InreachDevicesListDialog inreachDialog = (InreachDevicesListDialog) retainedDialog;
            inreachDialog.setCallback(createInreachCallback(inreachDialog));
        }
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // Binding is asynchronous; BIND_AUTO_CREATE starts the service if it is not running, and
        // the result arrives in mServiceConnection.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

        SharedPreferences preferences = getSharedPreferences(PAIRED_DEVICE_PREF, MODE_PRIVATE);
        String mDeviceJson = preferences.getString(PAIRED_DEVICE_EXTRA, "");
        mDevice = new Gson().fromJson(mDeviceJson, ScannedDevice.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must stay paired with the unregister in onPause, so broadcasts are only handled while
        // the screen is in the foreground.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        if (mDevice == null) {
            // Reads the preferences again so a device saved elsewhere, such as by the connect
            // wizard, is picked up on return.
            mDevice = new Gson().fromJson(getSharedPreferences(PAIRED_DEVICE_PREF, MODE_PRIVATE).getString(PAIRED_DEVICE_EXTRA, ""), ScannedDevice.class);
        }
        // When the service is not yet bound the connect is skipped, and onServiceConnected
        // refreshes the state instead.
        if (mBluetoothLeService != null && mDevice != null) {
            boolean result = mBluetoothLeService.connect(mDevice.getDeviceMac());
            Log.d(TAG, "Connect request result=" + result);
        }
        // The inReach section is refreshed only when the session has inReach enabled.
        if (Session.getInstance().getInReachEnabled()) {
            initConnectionStateInReach(InReachManagerPG.INSTANCE.isConnected());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with bindService in onCreate.
        unbindService(mServiceConnection);
        mBluetoothLeService = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Bluetooth enable request cancelled by the user
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
            return;
        }
        // Any other result, for any request code, leads to pair().
        pair();
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The three actions here must match those handled in mGattUpdateReceiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrenex.vsnconnect.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.solrenex.vsnconnect.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.solrenex.vsnconnect.ACTION_DATA_BATTERY_LEVEL");
        return intentFilter;
    }

    /**
     * With a saved device it reconnects only if the service is bound; with none it opens the
     * wizard but, unlike onUnpairClick, leaves this screen open.
     */
    private void pair() {
        if (mDevice != null) {
            if (isBLEServiceConnected) {
                mBluetoothLeService.connect(mDevice.getDeviceMac());
            }
        } else {
            startActivity(new Intent(BluetoothSettingsActivity.this, BluetoothConnectWizardActivity_.class));
        }
    }

    private void unpair() {
        // When the service is not bound nothing happens and the saved device stays in the
        // preferences.
        if (isBLEServiceConnected) {
            mBluetoothLeService.disconnect(mBluetoothLeService.getGatt(mDevice.getDeviceMac()), true);
            BluetoothLeService.notifyDisconnection(BluetoothSettingsActivity.this);
            // mDevice is cleared before initConnectionState so the screen renders the no-device
            // state with the Pair label.
            mDevice = null;
            getSharedPreferences(PAIRED_DEVICE_PREF, MODE_PRIVATE).edit().remove(PAIRED_DEVICE_EXTRA).apply();
            initConnectionState(false);
        }
    }

    private void checkBatteryLevel() {
        mBluetoothLeService.getBatteryLevel(mDevice.getDeviceMac());
    }

    private void startButtonFinding() {
        if (isBLEServiceConnected && mDevice != null) {
            // true starts the alert on the button; stopButtonFinding sends false for the same MAC.
            mBluetoothLeService.initFindAlert(true, mDevice.getDeviceMac());
        }
    }

    private void stopButtonFinding() {
        // Like startButtonFinding, this also checks for a null device, because unpairing may
        // have cleared mDevice while the dialog was open.
        if (isBLEServiceConnected && mDevice != null) {
            mBluetoothLeService.initFindAlert(false, mDevice.getDeviceMac());
        }
    }

    /**
     * Passes mDevice, the panic button and possibly null, under key "device", and reuses the same
     * tag as BluetoothInfoDialog.
     */
    void onProductInfoInreach() {
        InreachProductInfoDialog dialog = new InreachProductInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("device", mDevice);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "BluetoothInfoDialog");

    }

    /**
     * Toggles on InReachManagerPG: a paired device is unpaired at once, otherwise a device list
     * dialog is opened to choose one.
     */
    void onPairUnpairInReach() {
        BluetoothDevice bluetoothDevice = InReachManagerPG.INSTANCE.getPairedDevice();

        if (bluetoothDevice != null) {
            InReachManagerPG.INSTANCE.unpairDevice(bluetoothDevice);
            mInReachUnPair.setText(R.string.pair_btn);
            initConnectionStateInReach(false);
        } else {
            final InreachDevicesListDialog dialog = new InreachDevicesListDialog();
            // The adapter starts with an empty device list.
            dialog.setAdapter(new InreachDeviceAdapter(BluetoothSettingsActivity.this, R.layout.listitem_device, new ArrayList<BluetoothDevice>()));
            dialog.setCallback(createInreachCallback(dialog));
            // The dialog cannot be cancelled, so it closes only through selection or its own
            // dismiss callback. Retaining the instance keeps it across configuration changes;
            // onCreate gives it a callback bound to the new activity.
            dialog.setCancelable(false);
            dialog.setRetainInstance(true);
            dialog.show(getSupportFragmentManager(), "tag");
        }
    }

    /**
     * The callback closes over the given dialog, so dismiss acts on that instance and UI updates
     * go to the activity that created the callback.
     */
    private InreachDevicesListDialog.InreachDialogCallback createInreachCallback(final InreachDevicesListDialog dialog) {
        return new InreachDevicesListDialog.InreachDialogCallback() {
            @Override
            public void onDeviceSelected(BluetoothDevice device) {
                // On failure the dialog stays open so another device can be picked.
                if (InReachManagerPG.INSTANCE.pairDevice(device)) {
                    dialog.dismiss();
                    mInReachUnPair.setText(R.string.bluetooth_unpair);
                    initConnectionStateInReach(true);
                } else {
                    Toast.makeText(BluetoothSettingsActivity.this, "Failed to connect", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDismissBluetoothDialog() {
                dialog.dismiss();
            }
        };
    }
}
