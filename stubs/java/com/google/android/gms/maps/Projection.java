// Stand-in for Google Play services' maps Projection: turns a point of the map view into a LatLng with
// Web-Mercator maths (256 px tiles, the world 256 * 2^zoom px wide, the camera target at the view's centre).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private static final double MAX_LATITUDE = 85.05112878;

    private final LatLng target;
    private final double worldSize;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, int width, int height) {
        this.target = target;
        this.worldSize = worldSize(zoom);
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        return fromWorld(x(target) + (point.x - width / 2.0) / worldSize,
                y(target) + (point.y - height / 2.0) / worldSize);
    }

    static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    /** Mercator x of a point, 0 (180 W) to 1 (180 E). */
    static double x(LatLng latLng) {
        return (latLng.longitude + 180) / 360;
    }

    /** Mercator y of a point, 0 (north edge) to 1 (south edge). */
    static double y(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latLng.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        y = Math.max(0, Math.min(1, y));
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }
}
