/*
 * Runs GATT requests one at a time: callers enqueue ReadWriteCharacteristic entries into a static
 * synchronized list, and once run starts, a Timer fires every 1100 ms and issues only the oldest
 * entry. The entry's request type chooses which BluetoothGatt call is made, and its object is cast
 * to a characteristic or a descriptor to match. The list is static, so every instance shares one
 * queue. interrupt cancels the timer and puts a fresh one in its place.
 */
package com.solrenex.vsnconnect.executor;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.mm.neopanicguard.neopg.util.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ProcessQueueExecutor extends Thread {
    /**
     * Milliseconds between timer ticks, so at most one GATT request is issued per 1.1 seconds.
     */
    private static final long EXECUTE_DELAY = 1100L;
    /**
     * Synchronized because addProcess runs on callers' threads while executeProcess reads and
     * removes entries on the Timer thread.
     */
    private static List<ReadWriteCharacteristic> sProcessList =
            Collections.synchronizedList(new ArrayList<ReadWriteCharacteristic>());
    private Timer mProcessQueueTimer = new Timer();

    public static void addProcess(ReadWriteCharacteristic gattProcess) {
        sProcessList.add(gattProcess);
    }

    @Override
    public void interrupt() {
        super.interrupt();
        if (mProcessQueueTimer != null) {
            // A cancelled Timer rejects any further scheduling, so a new Timer replaces it.
            mProcessQueueTimer.cancel();
            mProcessQueueTimer = new Timer();
        }
    }

    @Override
    public void run() {
        super.run();
        // run returns right after scheduling; the requests run on the Timer's own thread, with the
        // first tick at delay 0.
        mProcessQueueTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                executeProcess();
            }
        }, 0, EXECUTE_DELAY);
    }

    private void executeProcess() {
        // A tick with nothing queued does nothing and waits for the next tick.
        if (sProcessList.isEmpty()) return;
        // The entry is only read here, not removed, so it stays at the head until its call has
        // been issued.
        ReadWriteCharacteristic gattProcess = sProcessList.get(0);
        int requestType = gattProcess.getRequestType();
        BluetoothGatt gatt = gattProcess.getBluetoothGatt();
        Object object = gattProcess.getObject();
        // A type matching no case issues no call, but the entry is still removed below.
        switch (requestType) {
            case RequestType.READ_CHAR:
                BluetoothGattCharacteristic charToRead = (BluetoothGattCharacteristic) object;
                boolean isReadSuccess = gatt.readCharacteristic(charToRead);
                if (!isReadSuccess) {
                    L.e("Failed to read characteristic");
                } else {
                    L.d("Success read characteristic" + charToRead.toString());
                }
                break;
            case RequestType.WRITE_CHAR:
                BluetoothGattCharacteristic charToWrite = (BluetoothGattCharacteristic) object;
                boolean isWriteSuccess = gatt.writeCharacteristic(charToWrite);
                if (!isWriteSuccess) {
                    L.e("Failed to write characteristic");
                } else {
                    L.d("Success write characteristic " + charToWrite.toString());
                }
                break;
            case RequestType.WRITE_DESCRIPTOR:
                BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor) object;
                isWriteSuccess = gatt.writeDescriptor(descriptor);
                if (!isWriteSuccess) {
                    L.e("Failed to write descriptor");
                } else {
                    L.d("Success write descriptor " + descriptor);
                }
                break;
        }
        // The entry is removed whether the call succeeded or failed, so a failed request is not
        // retried.
        removeProcessFromList(gattProcess);
    }

    private void removeProcessFromList(ReadWriteCharacteristic gattProcess) {
        sProcessList.remove(gattProcess);
    }

}
