// Stand-in for the Flic button library's FlicButton: a simulated button. connect() connects it once it is
// in reach (FlicManager.bringInReach); its listeners get the presses made with FlicManager.press, on the
// main thread. It has no LED: the LED calls are logged.
package io.flic.poiclib;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FlicButton {

    public static final int STATE_CONNECTED = 2;
    private static final int STATE_DISCONNECTED = 0;

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final String bdAddr;
    private final List<FlicButtonListener> listeners = new CopyOnWriteArrayList<>();
    private int state = STATE_DISCONNECTED;
    private boolean wantsConnection;
    boolean inReach;
    Integer batteryLevel;

    FlicButton(String bdAddr) {
        this.bdAddr = bdAddr;
    }

    public String getBdAddr() {
        return bdAddr;
    }

    /** The serial printed on the button: its address without the colons. */
    public String getSerialNumber() {
        return "BF" + bdAddr.replace(":", "");
    }

    /** Null until the button has reported its level (FlicManager.reportBattery). */
    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    public int getConnectionState() {
        return state;
    }

    /** Connects now if the button is in reach, else as soon as it comes in reach. */
    public void connect() {
        wantsConnection = true;
        if (inReach) connected(true);
    }

    public void addEventListener(FlicButtonListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void setEventListener(FlicButtonListener listener) {
        listeners.clear();
        listeners.add(listener);
    }

    public void setLED(int mode, int arg1, int arg2, int arg3) {
        Log.d("FlicButton", bdAddr + " LED " + mode + "," + arg1 + "," + arg2 + "," + arg3);
    }

    public void turnOffLED() {
        Log.d("FlicButton", bdAddr + " LED off");
    }

    /** On coming in reach while wanted (notifying the listeners), or on pairing by the scan wizard (quietly). */
    void connected(boolean notify) {
        if (state == STATE_CONNECTED) return;
        state = STATE_CONNECTED;
        if (notify) HANDLER.post(() -> {
            for (FlicButtonListener l : listeners) l.onConnect(this);
            for (FlicButtonListener l : listeners) l.onReady(this);
        });
    }

    void cameInReach() {
        inReach = true;
        if (wantsConnection) connected(true);
    }

    void forget() {
        wantsConnection = false;
        state = STATE_DISCONNECTED;
    }

    void press(boolean down) {
        if (state != STATE_CONNECTED) return;
        HANDLER.post(() -> {
            for (FlicButtonListener l : listeners) l.onButtonUpOrDown(this, false, 0, !down, down);
        });
    }
}
