package com.mm.neopanicguard.neopg;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Const {

    /**
     * The form of the times sent to the server, e.g. "2024-05-01 13:45:00" in the phone's time
     * zone. SimpleDateFormat is not thread-safe, so it is used from one thread at a time.
     */
    public static final DateFormat LOCATION_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * The kinds of button the app pairs with: the VSN Bluetooth panic button, Garmin inReach and
     * Flic.
     */
    public enum BluetoothType {
        VSN,
        INREACH,
        FLIC
    }
}
