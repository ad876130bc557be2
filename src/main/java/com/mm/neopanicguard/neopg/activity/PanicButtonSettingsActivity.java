/*
 * Settings screen for three alert devices: a Bluetooth LE panic button, an inReach device and a
 * Flic button. onCreate binds BluetoothLeService and restores the paired panic button from its
 * stored JSON. onResume registers for GATT and Flic broadcasts, asks the service to reconnect, and
 * shows only the sections that Session enables. Service binding, broadcasts and the Flic
 * connection listener each refresh their section's buttons, status text and header colour. Pair
 * and unpair actions either change the saved pairing in place or open a wizard or picker.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendevan.inreachapp.service.InReachManagerPG;
import com.google.gson.Gson;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.flic.ConnectionListener;
import com.mm.neopanicguard.neopg.flic.FlicManagerPG;
import com.mm.neopanicguard.neopg.flic.FlicProductInfoDialog;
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

public class PanicButtonSettingsActivity extends FragmentActivity
        implements NameYourButtonDialog.OnUpdateNameListener, FindPanicButtonDialog.FindPanicButtonCallBack, ConnectionListener {

    /**
     * Built per instance from the runtime class name and used only as the log tag.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * onActivityResult compares against this code to tell when the user declined to turn Bluetooth
     * on.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private BluetoothLeService mBluetoothLeService;

    /**
     * Used as the SharedPreferences file name; PAIRED_DEVICE_EXTRA is the key that stores the
     * device as Gson JSON.
     */
    public static final String PAIRED_DEVICE_PREF = "com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_PREF";
    public static final String PAIRED_DEVICE_EXTRA = "com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_EXTRA";

    /**
     * Null means no panic button is saved; pairing, unpairing, renaming and the button labels all
     * branch on it.
     */
    ScannedDevice mDevice;

    Button mUnpairBtn;
    Button mRenameBtn;
    Button mProductInfoBtn;
    Button mNotificationSettingBtn;
    Button mHowItWorksBtn;
    TextView mBackBtn;
    ImageView mWearableIcon;
    TextView mConnectionState;
    Button mFindPanicBtn;
    View mPanicButtonRoot;

    View mInReachRoot;
    Button mInReachUnPair;
    LinearLayout mInReachHeaderLL;
    TextView mConnectionStateInReach;
    Button mInReachProductInfo;
    LinearLayout mHeaderLL;

    View mFlicRoot;

    Button mFlicUnPair;
    Button mFlicProductInfo;
    Button mFindFlicBtn;
    LinearLayout mFlicHeaderLL;
    TextView mConnectionStateFlic;

    /**
     * Opens the find dialog and starts the alert on each enabled device; the dialog's OK calls
     * onFindButtonOkPress to stop it.
     */
    void onFindPanicBtnClick(){
        FindPanicButtonDialog dialog = new FindPanicButtonDialog();
        dialog.show(getSupportFragmentManager(), "FindPanicButtonDialog");
        startButtonFinding();
    }

    void onBackClick(){
        onBackPressed();
    }

    void onNotificationSettingsClick(){
        BluetoothNotificationsDialog dialog = new BluetoothNotificationsDialog();
        dialog.show(getSupportFragmentManager(), "BluetoothNotificationsDialog");
    }

    void onHowWorksClick(){
        Intent intent = new Intent(this, HowItWorksWebViewActivity_.class);
        startActivity(intent);
    }

    /**
     * With no saved device this button reads "pair", so it opens the connection wizard and closes
     * this screen.
     */
    void onUnpairClick(){
        if(mDevice == null){
            startActivity(new Intent(this, BluetoothConnectWizardActivity_.class));
            finish();
        }else
            unpair();
    }

    void onRenameBtnClick() {
        NameYourButtonDialog dialog = new NameYourButtonDialog();
        dialog.show(getSupportFragmentManager(), "NameYourButtonDialog");
    }

    /**
     * mDevice goes to the dialog under "device" and may be null.
     */
    void onProductInfoClick(){
        BluetoothInfoDialog dialog = new BluetoothInfoDialog();
        Bundle data = new Bundle();
        data.putParcelable("device", mDevice);
        dialog.setArguments(data);
        dialog.show(getSupportFragmentManager(), "BluetoothInfoDialog");
    }

    /**
     * Set only after the binder arrives; pair, unpair and the find alert check this flag before
     * using mBluetoothLeService.
     */
    private boolean isBLEServiceConnected = false;
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast needs the service to run in this process and return its LocalBinder.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // finish() does not stop this method, so the flag and UI updates below still run after
            // a failed initialize.
            if (!mBluetoothLeService.initialize()) {
                finish();
            }
            isBLEServiceConnected = true;
            if(mDevice != null) {
                // When the service binds, the live state for the saved MAC is read, so the header
                // is right without waiting for a GATT broadcast.
                boolean isConnected = (BluetoothStateUtil.checkConnectionState(PanicButtonSettingsActivity.this, mDevice.getDeviceMac()));
                initConnectionState(isConnected);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
            isBLEServiceConnected = false;
        }
    };



    @Override
    public void onFindButtonOkPress() {
        stopButtonFinding();
    }

    /**
     * The find button follows isConnected. With no saved device, the other three buttons follow it
     * too and the unpair button reads "pair". For example, with mDevice null and no connection,
     * the buttons are disabled, the label is pair_btn and the header turns light gray.
     */
    void initConnectionState(boolean isConnected){
        mFindPanicBtn.setEnabled(isConnected);

        if(mDevice == null){
            mNotificationSettingBtn.setEnabled(isConnected);
            mRenameBtn.setEnabled(isConnected);
            mProductInfoBtn.setEnabled(isConnected);
            mUnpairBtn.setText(R.string.pair_btn);
        }else{
            mUnpairBtn.setText(R.string.bluetooth_unpair);
        }

        if(isConnected){
            mConnectionState.setText(R.string.bluetooth_сonnected_status);
            mWearableIcon.setImageResource(R.drawable.panicbutton_bluetooth_selector);
            mHeaderLL.setBackgroundColor(getResources().getColor(R.color.bluetooth_settings_header_connected));
        }else{
            mConnectionState.setText(R.string.bluetooth_disconnected_status);
            mWearableIcon.setImageResource(R.drawable.panicbutton_bluetooth_selector);
            mHeaderLL.setBackgroundColor(getResources().getColor(R.color.light_gray));
        }
    }

    /**
     * Shows the panic-button section as disconnected.
     */
    void initStartState(){
        boolean isConnected = false;
        initConnectionState(isConnected);
    }

    @Override
    public void onUpdateName(String name) {
        // Nothing is renamed when no device is saved.
        if (mDevice == null) {
            return;
        }
        mDevice.setDisplayName(name);
        // The whole device is written back as JSON, so the new name survives restarts; apply()
        // saves it in the background.
        getSharedPreferences(PAIRED_DEVICE_PREF, Context.MODE_PRIVATE).edit().putString(PAIRED_DEVICE_EXTRA, new Gson().toJson(mDevice)).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // BIND_AUTO_CREATE starts the service if needed; binding is asynchronous, so
        // mBluetoothLeService stays null until onServiceConnected.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

        SharedPreferences pref = getSharedPreferences(PAIRED_DEVICE_PREF, Context.MODE_PRIVATE);
        String deviceJSON = pref.getString(PAIRED_DEVICE_EXTRA, "");
        // The rest of the class treats a null mDevice as "no panic button paired".
        mDevice = new Gson().fromJson(deviceJSON, ScannedDevice.class);

        Object retained = getSupportFragmentManager().findFragmentByTag("tag");
        if (retained instanceof InreachDevicesListDialog) {
            InreachDevicesListDialog retainedDialog = (InreachDevicesListDialog) retained;
            retainedDialog.setCallback(createInreachCallback(retainedDialog));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so broadcasts sent while paused are missed; the
        // calls below re-sync state on each resume.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

        // On the first resume the service may not be bound yet; in that case onServiceConnected
        // updates the UI instead.
        if (mBluetoothLeService != null && mDevice != null) {
            final boolean result = mBluetoothLeService.connect(mDevice.getDeviceMac());
            Log.d(TAG, "Connect request result=" + result);
        }
        // inReach status is read only when that feature is enabled in Session.
        if(Session.getInstance().getInReachEnabled()){
            initConnectionStateInReach(InReachManagerPG.INSTANCE.isConnected());
        }
        // Each header and its body are shown only when Session enables that device type.
        mHeaderLL.setVisibility(Session.getInstance().getButtonEnabled() ? View.VISIBLE : View.GONE);
        mPanicButtonRoot.setVisibility(Session.getInstance().getButtonEnabled() ? View.VISIBLE : View.GONE);

        mInReachHeaderLL.setVisibility(Session.getInstance().getInReachEnabled() ? View.VISIBLE : View.GONE);
        mInReachRoot.setVisibility(Session.getInstance().getInReachEnabled() ? View.VISIBLE : View.GONE);

        mFlicHeaderLL.setVisibility(Session.getInstance().getFlicEnabled() ? View.VISIBLE : View.GONE);
        mFlicRoot.setVisibility(Session.getInstance().getFlicEnabled() ? View.VISIBLE : View.GONE);
        // The Flic section is refreshed on every resume, even when Flic is disabled and its
        // section hidden.
        onConnectionStateChange();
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
        // Only a declined Bluetooth-enable request is ignored; any other result, from any request
        // code, runs pair(). For example, code 1 with RESULT_OK reconnects or opens the wizard.
        if(requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED){
            return;
        }
        pair();
        super.onActivityResult(requestCode, resultCode, data);
    }


    /*
     * Service reciever
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string decides the branch: GATT connect and disconnect update the
            // panic-button section, a battery reading is toasted, and Flic's TAG action refreshes
            // the Flic section.
            final String action = intent.getAction();
            if ("com.solrenex.vsnconnect.ACTION_GATT_CONNECTED".equals(action)) {
                initConnectionState(true);
            } else if ("com.solrenex.vsnconnect.ACTION_GATT_DISCONNECTED".equals(action)) {
                initConnectionState(false);
                // On disconnect, the service's disconnection notice runs as well as the UI update.
                BluetoothLeService.notifyDisconnection(PanicButtonSettingsActivity.this);
            } else if ("com.solrenex.vsnconnect.ACTION_DATA_BATTERY_LEVEL".equals(action)) {
                Toast.makeText(PanicButtonSettingsActivity.this, intent.getExtras().get("com.solrenex.vsnconnect.EXTRA_DATA")+"", Toast.LENGTH_SHORT).show();
            }else if(FlicManagerPG.INSTANCE.getTAG().equals(action)){
                onConnectionStateChange();
            }
        }
    };

    /**
     * Every action handled in onReceive must be added here, or the receiver never gets it.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrenex.vsnconnect.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.solrenex.vsnconnect.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.solrenex.vsnconnect.ACTION_DATA_BATTERY_LEVEL");
        intentFilter.addAction(FlicManagerPG.INSTANCE.getTAG());

        return intentFilter;
    }

    /**
     * A saved device reconnects only if the service is bound, and nothing happens otherwise; with
     * no device the connection wizard opens.
     */
    private void pair(){
        if(mDevice != null){
            if(isBLEServiceConnected)
                mBluetoothLeService.connect(mDevice.getDeviceMac());
        }else{
            startActivity(new Intent(this, BluetoothConnectWizardActivity_.class));
        }
    }

    /**
     * Does nothing while the service is unbound. The MAC is read before mDevice is cleared, then
     * the stored JSON is removed, so a restart also finds nothing paired.
     */
    private void unpair(){
        if (isBLEServiceConnected) {
            mBluetoothLeService.disconnect(mBluetoothLeService.getGatt(mDevice.getDeviceMac()), true);
            BluetoothLeService.notifyDisconnection(this);
            mDevice = null;
            SharedPreferences pref = getSharedPreferences(PanicButtonSettingsActivity.PAIRED_DEVICE_PREF, Context.MODE_PRIVATE);
            pref.edit().remove(PAIRED_DEVICE_EXTRA).apply();
            initConnectionState(false);
        }
    }

    private void checkBatteryLevel(){
        mBluetoothLeService.getBatteryLevel(mDevice.getDeviceMac());

    }

    /**
     * Each enabled device type that can be reached gets the alert, so the panic button and the
     * Flic button can both sound.
     */
    private void startButtonFinding(){
        if(Session.getInstance().getButtonEnabled()) {
            if (isBLEServiceConnected && mDevice != null) {
                mBluetoothLeService.initFindAlert(true, mDevice.getDeviceMac());
            }
        }
        if(Session.getInstance().getFlicEnabled()) {
            if (FlicManagerPG.INSTANCE.isConnected()) {
                FlicManagerPG.INSTANCE.startFindButton();
            }
        }
    }

    /**
     * Mirrors startButtonFinding with the same checks, so it reaches the same devices.
     */
    private void stopButtonFinding(){
        if(Session.getInstance().getButtonEnabled()) {
            if (isBLEServiceConnected && mDevice != null) {
                mBluetoothLeService.initFindAlert(false, mDevice.getDeviceMac());
            }
        }
        if(Session.getInstance().getFlicEnabled()) {
            if (FlicManagerPG.INSTANCE.isConnected()) {
                FlicManagerPG.INSTANCE.stopFindButton();
            }
        }
    }

    /**
     * The dialog opens only when an inReach device is paired and connected; otherwise the click
     * does nothing.
     */
    void onProductInfoInreach(){
        if(InReachManagerPG.INSTANCE.getPairedDevice() != null && InReachManagerPG.INSTANCE.isConnected()) {
            InreachProductInfoDialog dialog = new InreachProductInfoDialog();
            Bundle data = new Bundle();
            data.putParcelable("device", mDevice);
            dialog.setArguments(data);
            dialog.show(getSupportFragmentManager(), "BluetoothInfoDialog");
        }
    }

    void onProductInfoFlic(){
        if(FlicManagerPG.INSTANCE.hasConnectedButton()) {
            FlicProductInfoDialog dialog = new FlicProductInfoDialog();
            dialog.show(getSupportFragmentManager(), "BluetoothInfoDialog");
        }
    }

    /**
     * Same pattern as initConnectionState: product info is toggled, and the label reads "pair",
     * only when no inReach device is paired.
     */
    void initConnectionStateInReach(boolean isConnected){
        if(InReachManagerPG.INSTANCE.getPairedDevice()  == null){
            mInReachProductInfo.setEnabled(isConnected);
            mInReachUnPair.setText(R.string.pair_btn);
        }else{
            mInReachUnPair.setText(R.string.bluetooth_unpair);
        }

        if(isConnected){
            mConnectionStateInReach.setText(R.string.inreach_сonnected_status);
            mInReachHeaderLL.setBackgroundColor(getResources().getColor(R.color.bluetooth_settings_header_connected));
        }else{
            mConnectionStateInReach.setText(R.string.inreach_disconnected_status);
            mInReachHeaderLL.setBackgroundColor(getResources().getColor(R.color.bluetooth_settings_header_not_connected));
        }
    }

    /**
     * Takes no argument and reads everything from FlicManagerPG, so any state-change path can call
     * it.
     */
    void initConnectionStateFlic(){
        mFindFlicBtn.setEnabled(FlicManagerPG.INSTANCE.isConnected());
        if(FlicManagerPG.INSTANCE.hasConnectedButton()){
            mFlicProductInfo.setEnabled(true);
            mFlicUnPair.setText(R.string.bluetooth_unpair);
        }else{
            mFlicUnPair.setText(R.string.pair_btn);
            mFlicProductInfo.setEnabled(false);
        }

        if(FlicManagerPG.INSTANCE.isConnected()){
            mConnectionStateFlic.setText(R.string.flic_сonnected_status);
            mFlicHeaderLL.setBackgroundColor(getResources().getColor(R.color.bluetooth_settings_header_connected));
        }else{
            mConnectionStateFlic.setText(R.string.flic_disconnected_status);
            mFlicHeaderLL.setBackgroundColor(getResources().getColor(R.color.bluetooth_settings_header_not_connected));
        }
    }

    /**
     * A connected Flic button is unpaired in place; otherwise the Flic wizard opens and this
     * screen closes.
     */
    void onPairUnpairFlic(){
        if(FlicManagerPG.INSTANCE.hasConnectedButton()){
            FlicManagerPG.INSTANCE.unpair();
            mFlicUnPair.setText(R.string.pair_btn);
            initConnectionStateFlic();
        }else{
            startActivity(new Intent(this, FlicConnectWizartActivity.class));
            finish();
        }
    }

    /**
     * Unpairs the current inReach device, or opens a device picker. The picker is non-cancelable
     * and retained, and onCreate finds it again by the tag "tag".
     */
    void onPairUnpairInReach(){
        BluetoothDevice paired = InReachManagerPG.INSTANCE.getPairedDevice();
        if(paired != null){
            InReachManagerPG.INSTANCE.unpairDevice(paired);
            mInReachUnPair.setText(R.string.pair_btn);
            initConnectionStateInReach(false);
        }else{
            final InreachDevicesListDialog dialog = new InreachDevicesListDialog();
            dialog.setAdapter(new InreachDeviceAdapter(this, R.layout.listitem_device, new ArrayList<BluetoothDevice>()));
            dialog.setCallback(createInreachCallback(dialog));
            dialog.setCancelable(false);
            dialog.setRetainInstance(true);
            dialog.show(getSupportFragmentManager(), "tag");
        }
    }

    /**
     * On successful pairing the picker is dismissed and the section shows connected; on failure a
     * toast appears and the picker stays open for another choice.
     */
    private InreachDevicesListDialog.InreachDialogCallback createInreachCallback(final InreachDevicesListDialog dialog) {
        return new InreachDevicesListDialog.InreachDialogCallback() {
            @Override
            public void onDeviceSelected(BluetoothDevice device) {
                if(InReachManagerPG.INSTANCE.pairDevice(device)){
                    dialog.dismiss();
                    mInReachUnPair.setText(R.string.bluetooth_unpair);
                    initConnectionStateInReach(true);
                }else{
                    Toast.makeText(PanicButtonSettingsActivity.this, "Failed to connect", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDismissBluetoothDialog() {
                dialog.dismiss();
            }
        };
    }

    @Override
    public void onConnectionStateChange() {
        initConnectionStateFlic();
    }

    /**
     * Same flow as onFindPanicBtnClick, so it also rings the panic button when that is enabled and
     * connected.
     */
    void onFindFlic(){
        FindPanicButtonDialog dialog = new FindPanicButtonDialog();
        dialog.show(getSupportFragmentManager(), "FindPanicButtonDialog");
        startButtonFinding();
    }

    void onHowItWorks(){
        Intent intent = new Intent(this, HowItWorksWebViewActivity_.class);
        startActivity(intent);
    }
}
