/*
 * Shows a Google map and tracks the device location into the shared session. It draws danger-zone
 * polygons and the journey's start and destination markers, and warns when a tapped point lies
 * inside a danger zone. The location client is built lazily and connected in onResume, requests
 * updates once onConnected fires, and is disconnected in onPause. The map arrives asynchronously
 * through initMap and onMapReady, so mMap stays null until setUpMap runs, and the drawing methods
 * depend on it being set by then. Tapping the map checks the point against the session's zones;
 * when none are cached, it fetches them in the background and then rechecks the same point.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.api.ServerApiAction;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.DangerZoneObject;
import com.mm.neopanicguard.neopg.util.DisplayMetricsUtility;
import com.mm.neopanicguard.neopg.util.L;
import com.mm.neopanicguard.neopg.util.RootUrlUtils;
import com.mm.neopanicguard.neopg.util.Utils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

import java.util.HashMap;

/**
 * AndroidAnnotations builds BaseMapFragment_ from this class; that subclass injects apiAction and
 * runs sendDangerZoneRequest off the calling thread.
 */
@EFragment
public class BaseMapFragment extends Fragment
        implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMapClickListener,
        OnMapReadyCallback {

    public static final String TAG = BaseMapFragment.class.getSimpleName();

    /**
     * A single static request shared by every instance. It asks for high-accuracy fixes every 5
     * seconds and accepts them as often as every 160 ms.
     */
    protected static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000)         // 5 seconds
            .setFastestInterval(160)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    protected GoogleApiClient mGoogleApiClient;
    protected GoogleMap mMap;

    protected SupportMapFragment mSupportMapFragment;
    /**
     * Maps each drawn polygon to its "group - zone" label. A non-empty map means the zones are
     * already drawn, so drawDangerZones does not add them a second time.
     */
    private HashMap<Polygon, String> mPolygonNames;
    /**
     * The last tapped point, kept so that sendDangerZoneRequest can recheck it after the zones
     * have loaded.
     */
    private LatLng mCheckPolygonLatLng;

    /**
     * A null start marker means the journey markers have not been drawn yet.
     */
    protected Marker mStartMarker = null;
    protected Marker mDestinationMarker = null;

    @Bean
    ServerApiAction apiAction;

    public BaseMapFragment() {
        mPolygonNames = new HashMap<>();
    }

    protected void setUpMap(GoogleMap googleMap) {
        Log.d(TAG, "setUpMap: ");
        mMap = googleMap;
        mMap.setIndoorEnabled(false);
        mMap.setMyLocationEnabled(true);
        mMap.setOnMapClickListener(this);

        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setAllGesturesEnabled(true);
    }

    protected void setUpGoogleApiClientIfNeeded() {
        // The client is built only once, and only while the fragment is attached to an activity.
        // It uses the application context and registers this fragment for the connection
        // callbacks.
        if (mGoogleApiClient == null && this.getActivity() != null)
            mGoogleApiClient = new GoogleApiClient.Builder(this.getActivity().getApplicationContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
    }

    //-----------------------------------------
    //base map stuff
    //-----------------------------------------

    protected void animateToPoints() {
        try {

            // Builds bounds that cover both journey points, so the camera frames the start and
            // destination together.
            LatLngBounds.Builder b = new LatLngBounds.Builder();
            b.include(Session.destinationPoint.latLng);
            b.include(Session.startPoint.latLng);

            LatLngBounds bounds = b.build();

            int width = DisplayMetricsUtility.getDisplayWidth(getActivity());
            // For example, a 1080 px wide screen gives 108 px of padding on each edge.
            int padding = (int) (width * 0.10); // offset from edges of the map 10% of screen

            // newLatLngBounds with padding fails if the map has not been laid out yet. That
            // failure, or a missing session point or map, is only logged by the catch.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));

            L.e(bounds.getCenter().toString());
        } catch (Exception e) {
            L.e(e.getMessage(), e);
        }
    }

    protected void drawOnMap() {
        // Markers are drawn before zones, and each method checks its own preconditions.
        addMarkers();

        drawDangerZones();
    }

    protected void drawDangerZones() {
        if (!isAdded()) {
            L.e("Fragment not added to activity");
            return;
        }

        if (Session.dangerZonesResponseJson == null || Session.dangerZonesResponseJson.danger_zones == null) {
            L.e("Danger zones response == null");
            return;
        }

        // The map is never cleared here, so once the zones are drawn, later changes to the session
        // zones are not redrawn.
        if (!mPolygonNames.isEmpty()) {
            return;
        }

        for (DangerZoneObject dangerZone : Session.dangerZonesResponseJson.danger_zones) {

            // Zones with no coordinates are skipped and never enter mPolygonNames.
            if (dangerZone.formatedCoords.size() > 0) {
                PolygonOptions dangerZonesOptions = new PolygonOptions();

                // Color.parseColor throws IllegalArgumentException for an unrecognised colour
                // string. The group colour keeps its RGB, with alpha 178 (about 70%) for the
                // stroke and 102 (40%) for the fill. For example, "#FF0000" gives a stroke of
                // argb(178, 255, 0, 0).
                int rgbColor = Color.parseColor(dangerZone.group.rgb_color);
                dangerZonesOptions.strokeColor(Color.argb(178, Color.red(rgbColor), Color.green(rgbColor), Color.blue(rgbColor)));
                dangerZonesOptions.strokeWidth(1f);
                dangerZonesOptions.fillColor(Color.argb(102, Color.red(rgbColor), Color.green(rgbColor), Color.blue(rgbColor)));

                for (LatLng latLng : dangerZone.formatedCoords)
                    dangerZonesOptions.add(latLng);

                Polygon polygon = mMap.addPolygon(dangerZonesOptions);
                polygon.setClickable(true);
                // Each loop pass replaces the same single map-wide listener, which looks up the
                // label of whichever polygon was tapped.
                mMap.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener() {
                    @Override
                    public void onPolygonClick(Polygon polygon) {
                        Toast.makeText(getActivity(), mPolygonNames.get(polygon), Toast.LENGTH_LONG).show();
                    }
                });

                mPolygonNames.put(polygon, dangerZone.group.name + " - " + dangerZone.name);
            }
        }
    }

    protected void addMarkers() {
        if (!isAdded()) {
            L.e("Fragment not added to activity");
            return;
        }

        // Markers are added once, while a journey is in progress.
        if (!Session.isJourneyStart) {
            L.e("Journey not started");
            return;
        }

        // The start and destination markers are added together, so a non-null start marker means
        // both already exist.
        if (mStartMarker != null) return;
        Drawable draw = this.getResources().getDrawable(R.drawable.ic_pin_on_map);
        // MULTIPLY tints the same pin drawable green for the start and, below, red for the
        // destination.
        draw.setColorFilter(getResources().getColor(R.color.journey_green), PorterDuff.Mode.MULTIPLY);
        mStartMarker = mMap.addMarker(new MarkerOptions()
                .icon(Utils.convertToBitmap(draw))
                .position(Session.startPoint.latLng));

        Drawable draw2 = this.getResources().getDrawable(R.drawable.ic_pin_on_map);
        draw2.setColorFilter(getResources().getColor(R.color.journey_red), PorterDuff.Mode.MULTIPLY);
        mDestinationMarker = mMap.addMarker(new MarkerOptions()
                .icon(Utils.convertToBitmap(draw2))
                .position(Session.destinationPoint.latLng));

        L.d("" + Session.startPoint.latLng);
        L.d("" + Session.destinationPoint.latLng);
    }

    //-----------------------------------------------
    //handling lifecycle events
    //-----------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In BaseMapFragment_, apiAction is assigned before super.onCreate runs, so it is ready
        // here to receive its root URL before any request is made.
        RootUrlUtils rootUrlUtils = new RootUrlUtils(getContext());
        String rootUrl = rootUrlUtils.getRootUrl();

        apiAction.setRootUrl(rootUrl);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Updates can only be removed while connected. Disconnecting then stops the client until
        // onResume connects it again.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpGoogleApiClientIfNeeded();
        // Once connected, the client calls onConnected, which starts the location updates.
        mGoogleApiClient.connect();
    }

    void initMap() {
        // The child map fragment is added into R.id.map_root only once. commitAllowingStateLoss
        // lets the commit go through even after the state has been saved, and getMapAsync later
        // delivers the map to onMapReady.
        if (mSupportMapFragment == null) {
            mSupportMapFragment = SupportMapFragment.newInstance();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.map_root, mSupportMapFragment);
            transaction.commitAllowingStateLoss();

            mSupportMapFragment.getMapAsync(this);
        }
    }

    //-----------------------------------------
    //location updates
    //-----------------------------------------

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged: ");
        // Writes into the shared session location, so Session.myCurrentLocation must already be
        // non-null.
        Session.myCurrentLocation.latLng = new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onConnected(Bundle bundle) {
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        L.e("onConnectionSuspended: i = " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        L.e(connectionResult.toString());
    }

    //-----------------------------------------------
    //check if point in danger zone
    //-----------------------------------------------
    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map's default my-location behaviour run.
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (latLng == null) {
            L.e("Location == null");
            return;
        }

        checkPolygon(latLng);
    }

    /**
     * Called on the main thread for map taps, and on the background thread after
     * sendDangerZoneRequest has loaded the zones.
     */
    private void checkPolygon(LatLng latLng) {
        if (!isAdded()) {
            L.e("Fragment not added to activity");
            return;
        }

        if (latLng == null) {
            L.e("LatLng == null");
            return;
        }

        // The point is stored before the zones are checked, so a fetch started below can recheck
        // this same point.
        mCheckPolygonLatLng = latLng;

        if (Session.dangerZonesResponseJson == null) {
            L.e("Danger zones response == null");
            // Starts a background fetch that calls back into checkPolygon once the zones have
            // loaded.
            sendDangerZoneRequest();
            return;
        }

        if (Session.dangerZonesResponseJson.danger_zones == null)
            return;

        if (getActivity() == null)
            return;

        // A dialog is shown for every zone that contains the point, so overlapping zones show
        // several dialogs.
        for (DangerZoneObject dangerZone : Session.dangerZonesResponseJson.danger_zones)
            if (Utils.isPointInPolygon(latLng, dangerZone.formatedCoords))
                Utils.showErrorDialog(getActivity(), dangerZone.name);
    }

    @Background
    void sendDangerZoneRequest() {
        L.d("Receive danger zones");
        // Replaces the session cache, even with null when the request returns nothing.
        Session.dangerZonesResponseJson = apiAction.getDangerZones();
        // With no answer or no zone array there is nothing to check.
        if (Session.dangerZonesResponseJson == null || Session.dangerZonesResponseJson.danger_zones == null) return;
        // Converts the raw coordinates into formatedCoords, which both the point check and the
        // polygon drawing read.
        Session.dangerZonesResponseJson.parseCoords();
        checkPolygon(mCheckPolygonLatLng);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A null map is only logged, and mMap stays unset.
        if (googleMap != null) {
            Log.d(TAG, "onMapReady: " + googleMap.toString());
            setUpMap(googleMap);
        } else {
            Log.d(TAG, "onMapReady: googleMap = null");
        }
    }
}
