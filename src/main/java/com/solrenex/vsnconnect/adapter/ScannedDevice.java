package com.solrenex.vsnconnect.adapter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A panic button found by a scan. It holds plain values only, so it survives a Gson round trip
 * (the paired device is stored as JSON) and a Parcel; the BluetoothDevice is rebuilt from the MAC.
 */
public class ScannedDevice implements Parcelable {

    private String deviceMac;
    private String displayName;
    private String deviceModel;
    private String deviceSerialNumber;
    private int rssi;

    public ScannedDevice(BluetoothDevice device, int rssi) {
        this.deviceMac = device.getAddress();
        this.displayName = device.getName() != null ? device.getName() : device.getAddress();
        this.rssi = rssi;
    }

    protected ScannedDevice(Parcel in) {
        deviceMac = in.readString();
        displayName = in.readString();
        deviceModel = in.readString();
        deviceSerialNumber = in.readString();
        rssi = in.readInt();
    }

    public static final Creator<ScannedDevice> CREATOR = new Creator<ScannedDevice>() {
        @Override
        public ScannedDevice createFromParcel(Parcel in) {
            return new ScannedDevice(in);
        }

        @Override
        public ScannedDevice[] newArray(int size) {
            return new ScannedDevice[size];
        }
    };

    /**
     * Null when the phone has no Bluetooth adapter.
     */
    public BluetoothDevice getDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getRemoteDevice(deviceMac);
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceMac);
        dest.writeString(displayName);
        dest.writeString(deviceModel);
        dest.writeString(deviceSerialNumber);
        dest.writeInt(rssi);
    }
}
