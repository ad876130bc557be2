// Stand-in for Google Play services' FusedLocationProviderApi: the fixes come from Android's own
// LocationManager (GPS provider), so a run or test sets the phone's position there (under Robolectric:
// shadowOf(locationManager).simulateLocation(location) with provider "gps"). Each listener gets the
// latest fix at once and then every interval of its request, on the main looper, while its client
// stays connected.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    /** The GPS provider gives at most one fix a second. */
    private static final long MIN_INTERVAL = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, Runnable> updates = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** Replaces an earlier request of the same listener. */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        removeLocationUpdates(client, listener);
        final LocationManager manager = (LocationManager) client.getContext().getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        final long interval = Math.max(request.interval, MIN_INTERVAL);
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (!client.isConnected()) {
                    updates.remove(listener, this);
                    return;
                }
                Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                handler.postDelayed(this, interval);
                if (fix != null) listener.onLocationChanged(new Location(fix));
            }
        };
        updates.put(listener, tick);
        handler.post(tick);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Runnable tick = updates.remove(listener);
        if (tick != null) handler.removeCallbacks(tick);
    }
}
