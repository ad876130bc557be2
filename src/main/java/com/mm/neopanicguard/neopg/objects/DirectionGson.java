/*
 * Gson model of a directions reply. getRoutSteps takes the first route's overview polyline string
 * and decodes it into a list of LatLng points.
 */
package com.mm.neopanicguard.neopg.objects;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class DirectionGson {
    @SerializedName("routes")
    public ArrayList<Routes> routes;

    @SuppressWarnings("WeakerAccess")
    public class Routes {
        @SerializedName("overview_polyline")
        public OverviewPolyline overview_polyline;
    }

    @SuppressWarnings("WeakerAccess")
    public class OverviewPolyline {
        @SerializedName("points")
        public String points;
    }

    public ArrayList<LatLng> getRoutSteps() {
        // A null or empty routes list gives an empty list rather than null, and only the first
        // route is decoded.
        if (routes == null || routes.size() == 0) return new ArrayList<>();

        return decodePoly(routes.get(0).overview_polyline.points);
    }

    /**
     * Method to decode polyline points
     */
    private ArrayList<LatLng> decodePoly(String encoded) {
        // Decodes the standard encoded polyline format. Each coordinate is a signed delta stored
        // as 5-bit chunks in characters offset by 63, so points come from summing the deltas and
        // dividing by 1E5.
        ArrayList<LatLng> poly = new ArrayList<LatLng>();
        if (encoded == null)
            return poly;
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Subtracting 63 gives a chunk whose low five bits are payload, placed at the
                // current shift. A chunk of 0x20 or more means another chunk follows.
                b = (int) encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // An odd result is a negative delta. For 'A' (65), b is 2, so the delta is +1. For '@'
            // (64), b is 1, and ~0 gives -1.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;
            shift = 0;
            result = 0;
            do {
                b = (int) encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;
            // Running sums are in units of 1E-5 degrees, so a lat total of 3850000 becomes 38.5.
            LatLng p = new LatLng((((double) lat / 1E5)), (((double) lng / 1E5)));
            poly.add(p);
        }
        return poly;
    }

}
