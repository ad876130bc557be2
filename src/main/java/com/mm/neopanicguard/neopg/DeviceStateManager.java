package com.mm.neopanicguard.neopg;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.mm.neopanicguard.neopg.cache.Session;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Reads the phone's state for the event/deviceState form: battery level (percent) and charging,
 * the network in use and whether GPS is on. Flags are sent as "1" or "0".
 */
public class DeviceStateManager {

    public MultiValueMap<String, String> getDeviceStateMap() {
        Context context = Session.context;
        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();

        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        map.add("battery_level", String.valueOf(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)));
        // The battery broadcast is sticky, so registering no receiver just returns the last one.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        boolean charging = battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        map.add("battery_charging", charging ? "1" : "0");

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        // "WIFI" or "MOBILE" while connected, else "NONE".
        map.add("network", network != null && network.isConnected() ? network.getTypeName() : "NONE");

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        map.add("gps_enabled", locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? "1" : "0");
        return map;
    }
}
