package com.solrenex.vsnconnect;

import java.util.UUID;

/**
 * GATT UUIDs and values used by BluetoothLeService. The standard services and characteristics
 * carry their Bluetooth SIG numbers; the panic button's own service uses the 0000fe10 base.
 */
public class Constants {

    private static UUID standard(int shortUuid) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    private static UUID vsn(int shortUuid) {
        return UUID.fromString(String.format("%08x-7a3c-4e2b-9d1f-5c6a0b8e4d21", shortUuid));
    }

    public static final UUID DEVICE_INFORMATION_SERVICE = standard(0x180A);
    public static final UUID DEVICE_MODEL_STRING = standard(0x2A24);
    public static final UUID DEVICE_SERIAL_STRING = standard(0x2A25);

    public static final UUID BATTERY_SERVICE_UUID = standard(0x180F);
    public static final UUID BATTERY_LEVEL_UUID = standard(0x2A19);

    public static final UUID IMMEDIATE_ALERT_SERVICE = standard(0x1802);
    public static final UUID IMMEDIATE_ALERT_ALERT_LEVEL = standard(0x2A06);

    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = standard(0x2902);

    // The button's own service: app verification, key detection, press notifications and the
    // stealth and urgent alert modes.
    public static final UUID SERVICE_VSN_SIMPLE_SERVICE = vsn(0xfe10);
    public static final UUID CHAR_APP_VERIFICATION = vsn(0xfe11);
    public static final UUID CHAR_DETECTION_CONFIG = vsn(0xfe12);
    public static final UUID CHAR_DETECTION_NOTIFY = vsn(0xfe13);
    public static final UUID STEALTH_MODE_CONFIG = vsn(0xfe14);
    public static final UUID URGENT_ALERT_CONFIG = vsn(0xfe15);

    // Client characteristic configuration values, as in BluetoothGattDescriptor.
    public static final byte[] ENABLE_NOTIFICATION_VALUE = {0x01, 0x00};
    public static final byte[] DISABLE_NOTIFICATION_VALUE = {0x00, 0x00};

    // "NPG" and protocol version 1, written once after discovery so the button accepts this app.
    public static final byte[] NEW_APP_VERIFICATION_VALUE = {0x4e, 0x50, 0x47, 0x01};
    // Turns on press reporting through CHAR_DETECTION_NOTIFY.
    public static final byte[] ENABLE_KEY_DETECTION_VALUE = {0x01};
}
