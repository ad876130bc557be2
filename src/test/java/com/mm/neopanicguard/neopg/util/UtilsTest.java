package com.mm.neopanicguard.neopg.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.mm.neopanicguard.neopg.objects.DangerZoneObject;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void dangerZoneHoldsPointsInsideItsPolygonOnly() {
        // An L-shaped zone as the server sends it ("lat lng" pairs): a bar along the longitude
        // axis and a leg up the latitude axis, with an empty notch between them.
        DangerZoneObject zone = new DangerZoneObject();
        zone.coords = "0 0,0 6,2 6,2 2,4 2,4 0";
        zone.convertCoordsToArrayList();

        assertTrue(Utils.isPointInPolygon(new LatLng(1, 5), zone.formatedCoords));
        assertTrue(Utils.isPointInPolygon(new LatLng(3, 1), zone.formatedCoords));
        assertFalse(Utils.isPointInPolygon(new LatLng(3, 4), zone.formatedCoords));
        assertFalse(Utils.isPointInPolygon(new LatLng(5, 1), zone.formatedCoords));
        assertFalse(Utils.isPointInPolygon(new LatLng(1, -1), zone.formatedCoords));
    }
}
