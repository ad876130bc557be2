/*
 * Runs a foreground Android service that keeps one remembered BLE panic button connected, turns
 * its button presses into alerts, and reports GATT results to the app through broadcasts. The
 * device is restored from saved preferences in onCreate, and initialize, scan results and connect
 * open a GATT link that is stored in a static map keyed by MAC address. After service discovery,
 * configuration writes and notification enabling go through the ProcessQueueExecutor queue, and
 * write completions chain further writes. A press stamps panicTimeStamp, which a polling thread
 * turns into an alert after the hold threshold, while a second thread repeats a stealth write
 * every 30 seconds. onDestroy stops both threads through shared flags and interrupts.
 */
package com.solrenex.vsnconnect.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils;
import com.mm.neopanicguard.neopg.util.L;
import com.mm.neopanicguard.neopg.util.Utils;
import com.mm.smartshield.R;
import com.solrenex.vsnconnect.Constants;
import com.solrenex.vsnconnect.adapter.ScannedDevice;
import com.solrenex.vsnconnect.executor.ProcessQueueExecutor;
import com.solrenex.vsnconnect.executor.ReadWriteCharacteristic;
import com.solrenex.vsnconnect.handlers.BluetoothActionHandler;
import com.solrenex.vsnconnect.handlers.BluetoothStateHandler;
import com.solrenex.vsnconnect.utils.BluetoothStateUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Also acts as its own scan callback, so onLeScan receives the results of every scan that
 * scanLeDevice starts.
 */
public class BluetoothLeService extends Service implements BluetoothStateHandler,
        BluetoothActionHandler, BluetoothAdapter.LeScanCallback {

    /**
     * How long the button must stay pressed, in milliseconds, before the timer thread raises an
     * alert; the thread polls every 500 ms, so the alert comes between 3000 and about 3500 ms
     * after the press.
     */
    private final static int PANIC_DELAY = 3000;
    /**
     * Gap in milliseconds between the periodic stealth writes of connectedBeeperThread.
     */
    private final static int BEEP_DELAY = 30000;

    /**
     * Both sentinels are negative, so they can never equal a real System.currentTimeMillis() press
     * time.
     */
    private static final int IDLE_PANIC_TIMER_THREAD = -1;
    private static final int STOP_PANIC_TIMER_THREAD = -2;

    /**
     * These statics are shared by every instance of the service; initialize fills the manager and
     * adapter, which scanLeDevice and connect need before they run.
     */
    private static BluetoothManager sBluetoothManager;
    private static BluetoothAdapter sBluetoothAdapter;
    /**
     * The remembered device, restored from preferences in onCreate and cleared by disconnect(gatt,
     * true).
     */
    private static ScannedDevice sPairedDevice;
    private static BluetoothGattService sGattService;
    /**
     * Open GATT links keyed by device MAC address; connect adds entries, and disconnects and
     * failed discovery remove them.
     */
    private static HashMap<String, BluetoothGatt> bluetoothGattMap = new HashMap<String, BluetoothGatt>();

    private Handler mMainThreadHandler;
    /**
     * The device that stealth, urgent alert and beeper writes go to; onCreate, connect and the
     * logout action set it.
     */
    private BluetoothDevice device = null;

    public BluetoothGattCharacteristic mCharVerification = null;
    public ProcessQueueExecutor processQueueExecutor = new ProcessQueueExecutor();

    /**
     * Pending action that writes the immediate alert level; onCharacteristicWrite posts it once
     * after a stealth write of 0 completes, then clears it.
     */
    private Runnable mOnFindStealthModeOff;
  
    /**
     * Holds either a press time in milliseconds or one of the two sentinels; it is volatile
     * because the GATT callback thread writes it and the timer thread reads it.
     */
    private volatile static long panicTimeStamp = IDLE_PANIC_TIMER_THREAD;
  
    private boolean stopConnectedBeeperThread = false;
    /**
     * While true, the beeper thread keeps sending its periodic stealth write; toggleAlert and
     * initFindAlert switch it.
     */
    private boolean allowBeep = true;

    private boolean soundIsOff = false;
    private boolean buttonIsUp = false;
    private boolean urgentAlertActivated = false;
    private boolean alertStarted = false;
	/**
	 * Drops the paired device's link, plays the disconnect feedback and restarts scanning, then
	 * lets the periodic write resume.
	 */
	private Runnable disconnectRunnable = new Runnable() {
		@Override
	    public void run() {
            if (sPairedDevice != null) {
                disconnect(getGatt(sPairedDevice.getDeviceMac()));
                BluetoothLeService.notifyDisconnection(BluetoothLeService.this);
                scanLeDevice(true);
                allowBeep = true;
            }
	    }
	};

    public final static String EXTRA_ADDRESS = "com.solrenex.vsnconnect.EXTRA_ADDRESS";
    public final static String EXTRA_DATA = "com.solrenex.vsnconnect.EXTRA_DATA";
    public final static String EXTRA_STATUS = "com.solrenex.vsnconnect.EXTRA_STATUS";
  
  	/**
  	 * Polls every 500 ms for a button that is still held; a release sets the stamp back to IDLE
  	 * first, so a short press never alerts.
  	 */
  	private Thread panicTimerThread = new Thread(new Runnable() {
  	    @Override
  	    public void run() {
  	        while(true){
  	            if(panicTimeStamp != IDLE_PANIC_TIMER_THREAD && panicTimeStamp != STOP_PANIC_TIMER_THREAD ){
  	              L.d("Check dif " + (System.currentTimeMillis() - panicTimeStamp) + " > " + PANIC_DELAY);
                          // Example: a press stamped at 10000 and still held when the check runs
                          // at 13500 gives 3500 > 3000, so the alert is posted to the main thread.
                          if(System.currentTimeMillis() - panicTimeStamp > PANIC_DELAY){
  	                    mMainThreadHandler.post(new Runnable() {
  	                      @Override
  	                      public void run() {
  	                        // Resetting to IDLE on the main thread makes one press raise at most
  	                        // one alert; the next press sets a new stamp.
  	                        panicTimeStamp = IDLE_PANIC_TIMER_THREAD;
  	                      	// An alert fires only in TRACK state, or in ALARM state with the
  	                      	// "deterrent" profile; in any other state the press is only cleared.
  	                      	if(Session.appState == Storage.AppState.TRACK){
                                                            // The stealth write of 2 completes in
                                                            // onCharacteristicWrite, which then writes 1; that
                                                            // completion can start the urgent alert once
                                                            // alertStarted is true.
                                                            toggleStealthMode(2);
  	                          Utils.showAlert(BluetoothLeService.this, Storage.TriggerType.VSN);
  	                          alertStarted = true;
  	                      	}else if(Session.appState == Storage.AppState.ALARM && Session.PROFILE_CURRENT.equals("deterrent")){
                                                            toggleStealthMode(2);
  	                          Utils.showAlert(BluetoothLeService.this, Storage.TriggerType.VSN);
  	                          alertStarted = true;
  	                      	}
  	                      }
              });
            }
          }else if(panicTimeStamp == STOP_PANIC_TIMER_THREAD){
            // Only onDestroy sets STOP, and it also interrupts this thread, so the loop ends on
            // its next sleep.
            stopSelf();
          }
  	          try {
  	              Thread.sleep(500);
  	          } catch (InterruptedException e) {
  	          	L.e(e.getMessage(), e);
  	          	return;
  	          }
  	    }
  	  }
    });
  	
    /**
     * Every BEEP_DELAY ms, while beeping is allowed and a device is known, writes stealth value 3,
     * which onCharacteristicWrite follows with a write of 1.
     */
    private Thread connectedBeeperThread = new Thread(new Runnable() {
        @Override
        public void run() {
              while(true){
                  try {
                    L.d("allow beep? " + allowBeep);
                    if(allowBeep){
                      if(device != null){
                          toggleStealthMode(3);
                      }
                    }
                    // An interrupt during this sleep is caught and logged, and the loop then goes
                    // on to the stop check.
                    Thread.sleep(BEEP_DELAY);
                } catch (InterruptedException e) {
                	L.e(e.getMessage(), e);
                }
                  // onDestroy sets the stop flag and interrupts the sleep, so the flag is seen at
                  // once and the loop ends.
                  if(stopConnectedBeeperThread){
                    stopSelf();
                    return;
                  }
            }
          }
      });

    /**
     * Android calls these GATT callbacks off the main thread, so work that needs the main thread
     * is posted through mMainThreadHandler.
     */
    private BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String intentAction;
            // Despite its name, this holds the device's MAC address, which is used as the map key
            // and the broadcast data.
            String mBluetoothGatt = gatt.getDevice().getAddress();
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    try {
                        // Scanning restarts even after a successful connect, and discovery is what
                        // leads to onServicesDiscovered.
                        scanLeDevice(true);
                        gatt.discoverServices();
                    } catch (NullPointerException e) {
                    	L.e(e.getMessage(), e);
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    try {

                              scanLeDevice(true);


                        try{
                        // The entry is removed before close so that no later lookup by MAC finds a
                        // closed gatt.
                        getBluetoothGattMap().remove(mBluetoothGatt);
                        gatt.disconnect();
                        gatt.close();
                        }catch(Exception e){
                            L.e(e.getMessage(), e);
                        }
                        // Plays the vibration and sound that the user enabled in the notification
                        // settings.
                        notifyDisconnection(BluetoothLeService.this);
                        intentAction = "com.solrenex.vsnconnect.ACTION_GATT_DISCONNECTED";

                        // The int overload puts the address in EXTRA_DATA and the GATT status in
                        // EXTRA_STATUS.
                        broadcastUpdate(intentAction,mBluetoothGatt,status);
                        if(sPairedDevice != null){
                            scanLeDevice(true);
                        }
                    } catch (NullPointerException e) {
                    	L.e(e.getMessage(), e);
                    }
                    break;
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String mBluetoothGatt = gatt.getDevice().getAddress();
        	// Only a successful discovery goes on to configure the device; any other status drops
        	// the link so that a later connect starts fresh.
        	if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate("com.solrenex.vsnconnect.ACTION_GATT_CONNECTED", mBluetoothGatt,status);
                try {
                    // getGattChar dereferences the service without a null check, so a device that
                    // lacks the service ends in this catch.
                    appVerification(gatt, getGattChar(gatt, Constants.SERVICE_VSN_SIMPLE_SERVICE, Constants.CHAR_APP_VERIFICATION), Constants.NEW_APP_VERIFICATION_VALUE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (BluetoothGattService service : gatt.getServices()) {
                    if (service != null) {
                        if (service.getUuid() != null) {
                            if (Constants.SERVICE_VSN_SIMPLE_SERVICE.equals(service.getUuid())) {
                                // For the VSN service, the stealth write of 0, the detection
                                // config write and the notify enable are queued in this order; the
                                // completion of the stealth 0 write also runs a pending find-alert
                                // action.
                                mCharVerification = service.getCharacteristic(Constants.CHAR_APP_VERIFICATION);
                                toggleStealthMode(0);
                                enableForDetect(gatt, service.getCharacteristic(Constants.CHAR_DETECTION_CONFIG),Constants.ENABLE_KEY_DETECTION_VALUE);
                                setCharacteristicNotification(gatt, service.getCharacteristic(Constants.CHAR_DETECTION_NOTIFY), true);
                            }
                        }
                    }
                }
            } else {
                //reset service if service discovery fail
                getBluetoothGattMap().remove(mBluetoothGatt);
                gatt.disconnect();
                gatt.close();
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (Constants.CHAR_DETECTION_NOTIFY.equals(characteristic.getUuid())) {
                // The first byte is read as an unsigned 8-bit value: 0 is a release, 1 is a press,
                // and any other value changes no state but is still broadcast.
                int value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                switch (value) {
                    case 0: // up
                    	L.d("ON RELEASE");
                        panicTimeStamp = IDLE_PANIC_TIMER_THREAD;
                        if (soundIsOff) {
                        	// When sound was marked off, a release turns the urgent alert on
                        	// directly.
                        	toggleAlert(true);
                        }
                        buttonIsUp = true;

                        break; //code 0x00
                    case 1: //down
                    	L.d("ON PRESS");
                        panicTimeStamp = System.currentTimeMillis();
                        buttonIsUp = false;
                        break; //code 0x01
                }
            }
            // The String overload is chosen here, so the UUID goes in EXTRA_DATA and an empty
            // EXTRA_ADDRESS is sent.
            broadcastUpdate("com.solrenex.vsnconnect.ACTION_DATA_RESPONSE", characteristic.getUuid().toString(),"");

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads are ignored, and nothing is broadcast for them.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Characteristics are matched by UUID string, ignoring case. The battery branch
                // compares against BATTERY_LEVEL_UUID.
                if (Constants.DEVICE_MODEL_STRING.toString().equalsIgnoreCase(characteristic.getUuid().toString())){
                    // getStringValue(0) decodes the whole value from offset 0 as a string.
                    broadcastUpdate("com.solrenex.vsnconnect.ACTION_DATA_DEVICE_MODEL", String.valueOf(characteristic.getStringValue(0)),"");
                }else if (Constants.DEVICE_SERIAL_STRING.toString().equalsIgnoreCase(characteristic.getUuid().toString())) {
                    broadcastUpdate("com.solrenex.vsnconnect.ACTION_DATA_DEVICE_SERIAL", String.valueOf(characteristic.getStringValue(0)),"");
                } else if (Constants.BATTERY_LEVEL_UUID.toString().equalsIgnoreCase(characteristic.getUuid().toString())) {
                    // The battery level is sent as decimal text, for example a byte 0x5A becomes
                    // "90".
                    broadcastUpdate("com.solrenex.vsnconnect.ACTION_DATA_BATTERY_LEVEL", String.valueOf(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0)),"");
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {

            L.d("onCharacteristicWrite " + characteristic.getUuid().toString() + " " + characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));

            // Each stealth write completion is looked at by its first byte: 0 runs the pending
            // find-alert action, 3 and 2 both lead to a write of 1, and 1 may start the urgent
            // alert.
            if (characteristic.getUuid().equals(Constants.STEALTH_MODE_CONFIG)) {
            	if (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) == 0) {
                	if (mOnFindStealthModeOff != null) {
                		mMainThreadHandler.post(mOnFindStealthModeOff);
                		mOnFindStealthModeOff = null;
                	}
                }
            	if (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) == 3) {
                    toggleStealthMode(1);
                } else if (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) != 0) {
            		if (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) == 1) {
                    	// The urgent alert starts only after a panic alert has begun, while sound
                    	// is not off and the button was released; buttonIsUp is then cleared, so
                    	// the next write of 1 does not repeat it.
                    	if (!soundIsOff && alertStarted) {
                    		if (buttonIsUp) {
                    			toggleAlert(true);
                    		}
                    		buttonIsUp = false;
                    	}
                    } else if (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) == 2) {
                        toggleStealthMode(1);
                        soundIsOff = false;
                    }
                }
            }
            if(characteristic.getUuid().equals(Constants.IMMEDIATE_ALERT_ALERT_LEVEL)){
            }
            String uuid = characteristic.getUuid().toString();
            // Every write completion, of any characteristic, is broadcast with its UUID and GATT
            // status.
            broadcastUpdate("com.solrenex.vsnconnect.ACTION_DATA_RESPONSE",uuid,status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Broadcast for every descriptor write, which here means the notification enables from
            // setCharacteristicNotification.
            broadcastUpdate("com.solrenex.vsnconnect.ACTION_DATA_RESPONSE","enabled key press event",status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Integer.toString(rssi);
            }
        }
    };

	/**
	 * True only when a pairing is remembered and BluetoothStateUtil reports that MAC address as
	 * connected.
	 */
	public static boolean isPaired(Context context) {
		return (sPairedDevice != null && BluetoothStateUtil.checkConnectionState(context,
				sPairedDevice.getDeviceMac()));
	}

    @Override
    public void onCreate() {
        super.onCreate();

        // Goes to the foreground with the persistent notification before anything else in
        // onCreate.
        startForeground(18, CheckGPSUtils.addPersistantNotification(false, this));
        
        if(!BluetoothStateUtil.
                isBluetoothAdapterEnabled(BluetoothLeService.this)){
            // stopSelf does not return from onCreate, so the rest of the setup below still runs.
            stopForeground(false);
            stopSelf();
        }
        
        // The queue thread must be running for queued reads and writes to be carried out; the
        // isAlive check avoids starting it twice.
        if(!processQueueExecutor.isAlive()){
        	processQueueExecutor.start();
        }
        // Restores the pairing that the app stored as Gson JSON in this preference file.
        SharedPreferences scanPref  = getSharedPreferences("com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_PREF", Context.MODE_PRIVATE);
        String jsonString = scanPref.getString("com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_EXTRA", "");
        Gson gson = new Gson();
        sPairedDevice = gson.fromJson(jsonString, ScannedDevice.class);
        // The stored pairing gives the device to reconnect and to write to.
        if (sPairedDevice != null) {
        	device = sPairedDevice.getDevice();
        }
         // Created before the threads start, because the panic timer posts to it.
         mMainThreadHandler = new Handler(getMainLooper());
         panicTimeStamp = IDLE_PANIC_TIMER_THREAD;
         panicTimerThread.start();
         connectedBeeperThread.start();
    }

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// As in onCreate, this check does not return early, so the action below is still handled.
    	if(!BluetoothStateUtil.
    			isBluetoothAdapterEnabled(BluetoothLeService.this)){
            stopForeground(false);
    		stopSelf();
    	}
        // Actions are compared ignoring case, and the intent null checks cover a sticky restart,
        // where the system redelivers a null intent.
        if (intent !=null && "com.solrenex.vsnconnect.ACTION_TOGGLE_ALERT".equalsIgnoreCase(intent.getAction())) {
            toggleAlert(false);
            // Clearing alertStarted stops a later completion of a stealth write of 1 from starting
            // the urgent alert again.
            alertStarted = false;
        } else if (intent!=null && "com.solrenex.vsnconnect.ACTION_STEALTH_MODE".equalsIgnoreCase(intent.getAction())) {
        	toggleStealthMode(3);
        } else if(intent!=null && "com.solrenex.vsnconnect.ACTION_LOGOUT".equalsIgnoreCase(intent.getAction())){
        	toggleStealthMode(3);
        	// Falls back to the stored pairing so that logout can still close the link when device
        	// was never set.
        	if (device == null && sPairedDevice != null) {
        		device = sPairedDevice.getDevice();
        	}
        	if(device != null && device.getAddress() != null && getBluetoothGattMap() != null ){
                disconnect(getBluetoothGattMap().get(device.getAddress()));
            }
            // Passing true removes the persistent notification before the service stops.
            stopForeground(true);
            stopSelf();
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
    	stopForeground(false);
    	// Interrupts the queue thread that onCreate started.
    	processQueueExecutor.interrupt();
    	// These flags and the interrupts below tell the worker threads of shutdown, so both
    	// loops end.
    	panicTimeStamp = STOP_PANIC_TIMER_THREAD;
    	stopConnectedBeeperThread = true;
    	panicTimerThread.interrupt();
    	connectedBeeperThread.interrupt();
    }

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);

	}
	
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * A single binder is returned from onBind to every client.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Clients in the same process use this to get the running service and call its methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returns false when there is no Bluetooth manager or adapter; a true result also starts a
     * scan if the remembered device is not connected.
     */
    public boolean initialize() {
        if (sBluetoothManager == null) {
            sBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (sBluetoothManager == null) {
                return false;
            }
        }
        sBluetoothAdapter = sBluetoothManager.getAdapter();
        if (sBluetoothAdapter == null) {
            return false;
        }
        if (sPairedDevice != null && !BluetoothStateUtil.checkConnectionState(BluetoothLeService.this,
        		sPairedDevice.getDeviceMac())) {
             scanLeDevice(true);
        }
        return true;
    }

    @Override
    public boolean connect(String address) {
        if (sBluetoothAdapter == null || address == null) {
            return false;
        }
        BluetoothGatt g = getBluetoothGattMap().
                get(address);
        if (g != null) {

                g.disconnect();
                g.close();

        }
        device = sBluetoothAdapter.getRemoteDevice(address);
        if (sBluetoothManager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_DISCONNECTED) {
            if(device == null){
                return false;
            }
            BluetoothGatt bluetoothGatt = device.connectGatt(this, false, mGattCallbacks);

            // Both branches leave the new gatt as the only entry for the address; put alone would
            // replace the old value the same way.
            if (!getBluetoothGattMap().containsKey(address)) {
                getBluetoothGattMap().put(address, bluetoothGatt);
            } else {
                getBluetoothGattMap().remove(address);
                getBluetoothGattMap().put(address, bluetoothGatt);
            }

            return true;

        } else {
            return false;
        }
    }

    @Override
    public void disconnect(BluetoothGatt gatt) {
        disconnect(gatt, false);
    }

    @Override
    public void disconnect(BluetoothGatt gatt, boolean clearPairedDevice) {
        if (gatt != null) {
            String macAddress = gatt.getDevice().getAddress();
            try {
                if (clearPairedDevice) {
                    sPairedDevice = null;
                    scanLeDevice(false);
                }
                getBluetoothGattMap().remove(macAddress);
                gatt.disconnect();
                gatt.close();
            } catch (Exception e) {
            	L.e(e.getMessage(), e);
            }
        }
    }

    @Override
    public void readCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Requests for a gatt that BluetoothStateUtil does not report as connected are dropped
        // without any callback.
        if (!BluetoothStateUtil.checkConnectionState(BluetoothLeService.this, gatt)) {
            return;
        }
        // Code 1 is passed to the queue here, 2 in writeCharacteristic and 3 for descriptor
        // writes.
        ProcessQueueExecutor.addProcess(new ReadWriteCharacteristic(1, gatt, characteristic));

    }

    @Override
    public void writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        if (!BluetoothStateUtil.checkConnectionState(BluetoothLeService.this, gatt)) {
            return;
        }
        // The bytes are stored on the characteristic object itself, which is what the queued
        // request carries.
        characteristic.setValue(value);
        ProcessQueueExecutor.addProcess(new ReadWriteCharacteristic(2, gatt, characteristic));
    }

    @Override
    public void setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (!BluetoothStateUtil.checkConnectionState(BluetoothLeService.this, gatt)) {
            return;
        }
        // Notifications are enabled locally first; if that fails, or the device has no client
        // config descriptor, no descriptor write is queued.
        if (!gatt.setCharacteristicNotification(characteristic, enabled)) {
            return;
        }

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(Constants.CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            return;
        }
        descriptor.setValue(enabled ? Constants.ENABLE_NOTIFICATION_VALUE : Constants.DISABLE_NOTIFICATION_VALUE);
        ProcessQueueExecutor.addProcess(new ReadWriteCharacteristic(3, gatt, descriptor));
    }

    /**
     * Reads the standard battery service; the result comes back through onCharacteristicRead as
     * ACTION_DATA_BATTERY_LEVEL.
     */
    public void getBatteryLevel(String address) {
        BluetoothGatt gatt = getBluetoothGattMap().get(address);
        BluetoothGattService batteryService = gatt.getService(Constants.BATTERY_SERVICE_UUID);
        if (batteryService == null) {
        	L.d("Battery service not found!");
            return;
        }
        BluetoothGattCharacteristic batteryLevel = batteryService.getCharacteristic(Constants.BATTERY_LEVEL_UUID);
        if (batteryLevel == null) {
        	L.d("Battery level not found!");
            return;
        }
        readCharacteristic(gatt, batteryLevel);
    }

    /**
     * Queues a model read and then a serial read; a missing model characteristic also skips the
     * serial read.
     */
    public void getDeviceInfo(String address) {
        BluetoothGatt gatt = getBluetoothGattMap().get(address);
        BluetoothGattService dataService = gatt.getService(Constants.DEVICE_INFORMATION_SERVICE);
        if (dataService == null) {
        	L.d("Info service not found!");
            return;
        }
        BluetoothGattCharacteristic dataLevel = dataService.getCharacteristic(Constants.DEVICE_MODEL_STRING);
        if (dataLevel == null) {
        	L.d("Device model not found!");
            return;
        }
        readCharacteristic(gatt, dataLevel);

        BluetoothGattCharacteristic serialLevel = dataService.getCharacteristic(Constants.DEVICE_SERIAL_STRING);
        if (serialLevel == null) {
        	L.d("Device serial not found!");
            return;
        }
        readCharacteristic(gatt, serialLevel);
    }

    /**
     * Turning the urgent alert on stops the periodic stealth writes, and turning it off lets them
     * resume.
     */
    public void toggleAlert(boolean state) {
    	if (state) {
    		allowBeep = false;
    		toggleUrgentAlert(true);
    	} else {
    
    		toggleUrgentAlert(false);
    		allowBeep = true;
        	
        	
    	}
    }

    /**
     * Turning on sets the pending action, stops periodic writes and writes stealth 0, and the
     * alert level 2 is written only after that stealth write completes; turning off posts the
     * action at once, which writes 0.
     */
    public void initFindAlert(final boolean on, final String address) {
    	if (TextUtils.isEmpty(address)) {
    		L.e("Address is empty");
    		return;
    	}
    	// The action looks up the gatt by address each time it runs, so it uses the link that is
    	// current then.
    	mOnFindStealthModeOff = new Runnable() {
			@Override
			public void run() {
		        BluetoothGatt bluetoothGatt = getBluetoothGattMap().get(address);
		        
		        if (bluetoothGatt == null) {
		        	L.e("BluetoothGatt == null");
		        	Crashlytics.log(1000, "Bluetooth_Attempt_1", "bluetoothGatt is null, trying to get by address " +
                       address + ", getBluetoothGattMap() is " + Arrays.toString(getBluetoothGattMap().keySet().toArray()));
                    return;
		        }
		        
		        if (getBluetoothGattMap().size() == 0) {
		        	Crashlytics.log(1000, "Bluetooth_Attempt_2", "bluetoothGatt is null, trying to get by address " +
	                        address + ", getBluetoothGattMap() is " + Arrays.toString(getBluetoothGattMap().keySet().toArray()));
		        	return;
		        }
		        
		        if (getBluetoothGattMap() == null) {
		        	Crashlytics.log(1000, "Bluetooth_Attempt_3", "bluetoothGatt is null, trying to get by address " +
	                        address + ", getBluetoothGattMap() is " + Arrays.toString(getBluetoothGattMap().keySet().toArray()));
		        }
		        BluetoothGattService alertService = bluetoothGatt.getService(Constants.IMMEDIATE_ALERT_SERVICE);
		        if (alertService == null) {
		        	L.e("Alert service not found!");
		            return;
		        }
		        BluetoothGattCharacteristic alertLevel = alertService.getCharacteristic(Constants.IMMEDIATE_ALERT_ALERT_LEVEL);
		        if (alertLevel == null) {
		        	L.e("Alert level not found!");
		            return;
		        }
		        if (on) {
		        	writeCharacteristic(bluetoothGatt, alertLevel, new byte[]{2});
		        } else {
		        	writeCharacteristic(bluetoothGatt, alertLevel, new byte[]{0});
		        }
			}
		};
    	if(on){
    		allowBeep = false;
    	} else {
    		allowBeep = true;
    	}
        if (on) {
            toggleStealthMode(0);
        } else {
        	// new Handler() binds to the looper of the calling thread.
        	new Handler().post(mOnFindStealthModeOff);
        }
    }
    
    /**
     * Writes the given value as one byte to the stealth config characteristic of the current
     * device; it does nothing without a device, gatt, service or characteristic.
     */
    private void toggleStealthMode(int type) {
        if (device == null) {
        	L.e("Device == null");
            return;
        }
        BluetoothGatt bluetoothGatt = bluetoothGattMap.get(device.getAddress());
        if (device != null && bluetoothGatt != null) {
            BluetoothGattService alertService = bluetoothGatt.getService(Constants.SERVICE_VSN_SIMPLE_SERVICE);
            if (alertService == null) {
            	L.d("Alert service not found!");
                return;
            }
            BluetoothGattCharacteristic alertLevel = alertService.getCharacteristic(Constants.STEALTH_MODE_CONFIG);
            if (alertLevel == null) {
            	L.d("Alert level not found!");
                return;
            }
            writeCharacteristic(bluetoothGatt, alertLevel, new byte[]{(byte) type});
        }
    }

    /**
     * Writes 1 or 0 to the urgent alert characteristic of the current device, with the same
     * lookups as toggleStealthMode.
     */
    private void toggleUrgentAlert(boolean on) {
        if (device == null) {
            return;
        }
        BluetoothGatt bluetoothGatt = bluetoothGattMap.get(device.getAddress());
        if (device != null && bluetoothGatt != null) {
            BluetoothGattService alertService = bluetoothGatt.getService(Constants.SERVICE_VSN_SIMPLE_SERVICE);
            if (alertService == null) {
            	L.d("Alert service not found!");
                return;
            }
            BluetoothGattCharacteristic alertLevel = alertService.getCharacteristic(Constants.URGENT_ALERT_CONFIG);
            if (alertLevel == null) {
            	L.d("Alert level not found!");
                return;
            }
            if (on) {
                writeCharacteristic(bluetoothGatt, alertLevel, new byte[]{1});
            } else {
                writeCharacteristic(bluetoothGatt, alertLevel, new byte[]{0});
            }
        }
        urgentAlertActivated = true;
    }

    // Only starts scanning; a false argument does nothing.
    private void scanLeDevice(boolean enable) {
        if (enable) {
        	// The service itself is the callback, so results arrive in onLeScan.
        	sBluetoothAdapter.startLeScan(this);
        }
    }

    /**
     * Puts the third argument in EXTRA_ADDRESS, unlike the int overload further down.
     */
    private void broadcastUpdate(final String action, final String data, final String address) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, data);
        intent.putExtra(EXTRA_ADDRESS, address);
        sendBroadcast(intent);
    }
    
    
    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
    	// Scan results arrive off the main thread and are handled on it, together with the other
    	// posted work.
    	mMainThreadHandler.post(new Runnable() {
			@Override
			public void run() {
		    	L.d("LE SCAN");
		        // This checks both the remembered device and the scanned one, so only a scan result
		        // from the paired device causes a reconnect attempt.
		        if (sPairedDevice != null && BluetoothLeService.this.device != null && BluetoothLeService.this.device.getAddress().equalsIgnoreCase(sPairedDevice.getDeviceMac())
		                && device.getAddress().equalsIgnoreCase(sPairedDevice.getDeviceMac())) {
		            scanLeDevice(false);
		            connect(sPairedDevice.getDeviceMac());
		        }
			}
		});
    }

    public void appVerification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        writeCharacteristic(gatt, characteristic, value);
    }

    public void enableForDetect(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        writeCharacteristic(gatt, characteristic, value);
    }


    public void setPairedDevice(ScannedDevice pairedDevice) {
        this.sPairedDevice = pairedDevice;
    }

    /**
     * Both settings default to false, so nothing happens until the user turns one of them on.
     */
    public static void notifyDisconnection(Context context) {
    	boolean vibrate = context.getSharedPreferences("com.mm.neopanicguard.neopg.fragment.dialogs.NOTIFICATION_SETTINGS_PREFS", Context.MODE_PRIVATE).
    		getBoolean("com.mm.neopanicguard.neopg.fragment.dialogs.NOTIFICATION_VIBRO_EXTRA", false);
    	boolean sound = context.getSharedPreferences("com.mm.neopanicguard.neopg.fragment.dialogs.NOTIFICATION_SETTINGS_PREFS", Context.MODE_PRIVATE).
    		getBoolean("com.mm.neopanicguard.neopg.fragment.dialogs.NOTIFICATION_SOUND_EXTRA", false);
    		if (vibrate) {
	    		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	    		v.vibrate(500);
	    	}
    		if (sound){
    			MediaPlayer player = MediaPlayer.create(context, R.raw.disconnect_notification);
    			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    				@Override
    				public void onCompletion(MediaPlayer mp) {
    					// The player is released once playback ends, since nothing else keeps a
    					// reference to it.
    					mp.release();
    				}
    			});
    			player.start();
    		}
    }
    
    public BluetoothGatt getGatt(String address) {
        return bluetoothGattMap.get(address);
    }

    /**
     * Also stores the found service in the static sGattService field.
     */
    public BluetoothGattCharacteristic getGattChar(BluetoothGatt gatt, UUID service_uuid, UUID char_uuid) {
        sGattService = gatt.getService(service_uuid);
        return sGattService.getCharacteristic(char_uuid);
    }
    public List<BluetoothGattCharacteristic> getGattCharList(BluetoothGatt gatt, UUID service_uuid) {
        sGattService = gatt.getService(service_uuid);
        return sGattService.getCharacteristics();
    }

    public void broadcastUpdate(final String action, final String data,int status) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, data);
        intent.putExtra(EXTRA_STATUS, status);
        sendBroadcast(intent);
    }

    /**
     * Returns the static map itself, so changes made through it are seen by every caller.
     */
    public Map<String, BluetoothGatt> getBluetoothGattMap() {
        return bluetoothGattMap;
    }
}
