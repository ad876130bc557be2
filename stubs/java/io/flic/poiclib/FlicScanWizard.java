// Stand-in for the Flic button library's FlicScanWizard: scans for up to 20 s for a button in reach that is
// not paired yet (FlicManager.bringInReach) and pairs it; fails with 1 when Bluetooth is off and with 2 when
// no new button comes in reach. Callbacks run on the main looper.
package io.flic.poiclib;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class FlicScanWizard {

    public abstract static class Callback {
        public abstract void onDiscovered(FlicScanWizard wizard, String bdAddr, int rssi, boolean isPrivateMode, int revision);

        public abstract void onBLEConnected(FlicScanWizard wizard, String bdAddr);

        public abstract void onCompleted(FlicScanWizard wizard, FlicButton button);

        public abstract void onFailed(FlicScanWizard wizard, int errorCode);
    }

    private static final long SCAN_MILLIS = 20000;
    private static final long STEP_MILLIS = 500;
    private static final int ERROR_BLUETOOTH_OFF = 1;
    private static final int ERROR_NO_BUTTON_FOUND = 2;

    private final FlicManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;
    private long deadline;

    FlicScanWizard(FlicManager manager) {
        this.manager = manager;
    }

    public void start(Callback callback) {
        cancel();
        this.callback = callback;
        deadline = SystemClock.uptimeMillis() + SCAN_MILLIS;
        handler.post(scan);
    }

    public void cancel() {
        handler.removeCallbacks(scan);
        callback = null;
    }

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            Callback cb = callback;
            if (cb == null) return;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled()) {
                callback = null;
                cb.onFailed(FlicScanWizard.this, ERROR_BLUETOOTH_OFF);
                return;
            }
            FlicButton found = manager.newButtonInReach();
            if (found != null) {
                callback = null;
                cb.onDiscovered(FlicScanWizard.this, found.getBdAddr(), -50, false, 1);
                cb.onBLEConnected(FlicScanWizard.this, found.getBdAddr());
                manager.pair(found);
                cb.onCompleted(FlicScanWizard.this, found);
            } else if (SystemClock.uptimeMillis() >= deadline) {
                callback = null;
                cb.onFailed(FlicScanWizard.this, ERROR_NO_BUTTON_FOUND);
            } else {
                handler.postDelayed(this, STEP_MILLIS);
            }
        }
    };
}
