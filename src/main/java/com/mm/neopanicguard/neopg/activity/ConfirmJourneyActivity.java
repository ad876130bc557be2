/*
 * Shows the journey's start and destination, both read from the shared Session state, on a map the
 * user cannot pan or zoom, lets the user name and save either end as a place, and sends the
 * journey to the server. onResume builds and connects a GoogleApiClient, and initMap loads the map
 * asynchronously. Markers and camera framing are drawn by getRoutPoints from onConnected or
 * onMapReady, and the map calls only have an effect once both the client is connected and mMap is
 * set. Tapping start goes through startJourneyClicked, which may first offer a MeetingFragment,
 * then startJourney, sendStartJourney and goToHome. On success, goToHome starts location tracking,
 * opens ActionActivity_ and finishes this screen.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.api.GetDirectionsFromGoogle;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.MeetingFragment;
import com.mm.neopanicguard.neopg.fragment.dialogs.JourneyNotesFragment;
import com.mm.neopanicguard.neopg.objects.CreatePlaceRequest;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.JourneyObjectRequest;
import com.mm.neopanicguard.neopg.objects.Place;
import com.mm.neopanicguard.neopg.service.LocationService_;
import com.mm.neopanicguard.neopg.util.L;
import com.mm.neopanicguard.neopg.util.Utils;

import java.util.ArrayList;

public class ConfirmJourneyActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, GoogleMap.OnMyLocationButtonClickListener, JourneyNotesFragment.OnNotesSet,OnMapReadyCallback {
    public static final String TAG = ConfirmJourneyActivity.class.getSimpleName();
    TextView startAddressTextview, finishAddressTextview, update_your_contacts;
    TextView startJourney;
    EditText startAddressEditText, finishAddresseEditText;
    ImageView startImageView, finishImageView, startMarkerImageView, finishMarkerImageView;

    protected GoogleMap mMap;
    GetDirectionsFromGoogle getDirectionsFromGoogle;
    protected GoogleApiClient mGoogleApiClient;

    protected SupportMapFragment mapFragment;
    /**
     * High-accuracy fused location request shared by every instance: updates every 5000 ms,
     * accepted as often as every 160 ms. The fixes go to onLocationChanged, which does nothing
     * with them.
     */
    protected static final LocationRequest REQUEST = LocationRequest.create()
                .setInterval(5000)
                .setFastestInterval(160)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    LinearLayout start_container, dest_container;

    private static final String MEETING_FRAGMENT_TAG = "MeetingFragment";
    /**
     * Note sent with the journey. setJourneyNotes and onNoteTextSet set it, and startJourney
     * overwrites it from MeetingFragment when that fragment exists. It may still be null when
     * sent.
     */
    private String journeyNotes;
    ServerApiErrorHandler myErrorHandler;

    public void setJourneyNotes(String notes) {
        journeyNotes = notes;
    }

    /**
     * Replaces every "{brandname}" placeholder in the text currently shown with the app name.
     * Calling it again changes nothing, because the placeholder is already gone.
     */
    void updateBrandName() {
        String blurb = update_your_contacts.getText().toString();
        String name = blurb.replace("{brandname}", getResources().getString(R.string.app_name));
        update_your_contacts.setText(name);
    }
    /**
     * A MULTIPLY filter with white leaves each pixel's colour as it is, so this resets any earlier
     * tint on the two marker icons. It runs again on resume and on every focus change of the
     * address fields.
     */
    void setWhiteMarkers() {
        startMarkerImageView.getDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        finishMarkerImageView.getDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    void hideActionBar() {
        if (getSupportActionBar() != null) getSupportActionBar().hide();
    }
    /**
     * apiAction and getDirectionsFromGoogle must already be assigned; REST errors from both
     * clients then go to the same handler.
     */
    void setExceptionHandler() {
        apiAction.setRestErrorHandler(myErrorHandler);
        getDirectionsFromGoogle.setRestErrorHandler(myErrorHandler);
    }

    /**
     * The client is built only on the first resume and is reconnected on every resume, pairing
     * with the disconnect in onPause. Each successful connection leads to onConnected, which
     * requests updates and redraws the route view.
     */
    @Override
    public void onResume() {
        super.onResume();
        startJourney.setTextColor(getResources().getColor(R.color.white));
        startJourney.setBackgroundColor(getResources().getColor(R.color.start_journey_bg));

        startAccelerometerTracking(false);

        setUpGoogleApiClientIfNeeded();
        mGoogleApiClient.connect();
        stopAccelerometerTracking();
        setWhiteMarkers();
    }

    /**
     * Hides the keyboard first so it does not cover the fragment. The tag is how
     * startJourneyClicked, startJourney and goToHome find the fragment later, and the back-stack
     * entry lets Back remove it. commitAllowingStateLoss lets this run from a dialog callback even
     * after the state has been saved.
     */
    private void addMeetingFragment() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        Fragment meetingFragment = MeetingFragment.newInstance(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, meetingFragment, MEETING_FRAGMENT_TAG)
                .addToBackStack(MEETING_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    /**
     * Disconnecting also ends the location updates requested in onConnected; the null check covers
     * a pause before the first resume built the client.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }

    }
    /**
     * Copies the address and coordinates from the given point and uses the user's text as the
     * label. The request is synchronous. Only a non-null successful response refreshes the cached
     * place list in Session; a failure leaves the cache as it was and shows nothing.
     */
    void savePlace(Place place, String name) {
        CreatePlaceRequest request = new CreatePlaceRequest();

        request.name = name;
        request.address = place.address;
        request.latitude =place.latLng.latitude;
        request.longitude = place.latLng.longitude;

        DefaultJsonResponse response = apiAction.createPlace(request.multiValueMap());
        if (response != null && response.isSuccess()) {
            Session.destinationListJson = apiAction.getAllPlaces();
        }
    }
    /**
     * A start point at exactly (0,0) counts as unset and is filled from the current location, with
     * id -1 and an empty name, so it is not treated as a saved place.
     */
    void setUpstartLocationIfNeeded() {
        if (Session.startPoint.latLng.equals(new LatLng(0.0, 0.0))) {
            Session.startPoint.setPlace(-1, "",
                    Session.myCurrentLocation.address,
                    Session.myCurrentLocation.latLng);
        }
    }

    /**
     * Only Enter on key-up is consumed. Key-down returns false and reaches the field as usual, and
     * key-up returns true even when offline, in which case nothing is saved.
     */
    void initAddressPicker() {
        startAddressEditText.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                if (isNetworkAvailable()) {
                    saveStart();
                }
                return true;
            }
            return false;
        });
        finishAddresseEditText.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                if (isNetworkAvailable()) {
                    saveDestination();
                }
                return true;
            }
            return false;
        });
        startAddressEditText.setOnFocusChangeListener((view, b) -> {
            setWhiteMarkers();
        });
        finishAddresseEditText.setOnFocusChangeListener((view, b) -> {
            setWhiteMarkers();
        });
        // A point with a real id and a non-empty name is an already saved place: it shows its name
        // and the star, and focus is turned off so the text cannot be edited.
        if (Session.destinationPoint.id != -1 && Session.destinationPoint.name != null && !Session.destinationPoint.name.equals("")) {
            finishAddresseEditText.setText(Session.destinationPoint.name);
            finishImageView.setImageResource(R.drawable.pg_star_saved);
            finishAddresseEditText.setFocusable(false);
        }
        if (Session.startPoint.id != -1 && Session.startPoint.name != null && !Session.startPoint.name.equals("")) {
            startAddressEditText.setText(Session.startPoint.name);
            startImageView.setImageResource(R.drawable.pg_star_saved);
            startAddressEditText.setFocusable(false);
        }
    }

    /**
     * Empty text focuses the field and toggles the keyboard so the user can type a name; offline
     * input returns silently. Otherwise the star is set before the request is made, so it shows
     * whatever the server answers.
     */
    void saveStart() {
        if (startAddressEditText.getText().toString().isEmpty()) {
            startAddressEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 1);
            return;
        } else {
            if (!isNetworkAvailable()) return;
        }
        startImageView.setImageResource(R.drawable.pg_star_saved);

        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(startAddressEditText.getWindowToken(), 0);

        savePlace(Session.startPoint, startAddressEditText.getText().toString());
    }

    /**
     * Same flow as saveStart, applied to the destination field and Session.destinationPoint.
     */
    void saveDestination() {
        if (finishAddresseEditText.getText().toString().isEmpty()) {
            finishAddresseEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 1);
            return;
        } else {
            if (!isNetworkAvailable()) return;
        }
        finishImageView.setImageResource(R.drawable.pg_star_saved);

        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(finishAddresseEditText.getWindowToken(), 0);

        savePlace(Session.destinationPoint, finishAddresseEditText.getText().toString());
    }

    /**
     * The fragment is added into map_root, and getMapAsync later calls onMapReady on this
     * activity. The address labels come from Session, so the start and destination points must be
     * filled before this runs.
     */
    void initMap() {
        mapFragment = SupportMapFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.map_root, mapFragment);
        transaction.commitAllowingStateLoss();
        startAddressTextview.setText(Session.startPoint.address);
        finishAddressTextview.setText(Session.destinationPoint.address);
        mapFragment.getMapAsync(this);
    }

    /**
     * Makes the map display-only: the blue location dot is enabled, but the location button, zoom
     * controls and all gestures are off. setMyLocationEnabled needs location permission to be
     * granted already.
     */
    protected void setUpMap(GoogleMap googleMap) {
        Log.d(TAG, "setUpMap: ");
        mMap = googleMap;
        mMap.setMyLocationEnabled(true);

        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setAllGesturesEnabled(false);
    }
    protected void setUpGoogleApiClientIfNeeded() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }



    /**
     * Passes an empty list with the polyline turned off, so only the two markers and the camera
     * framing are drawn; no directions are fetched here.
     */
    void getRoutPoints() {
        animateToPoints(new ArrayList<>(), false);
    }
    /**
     * The bounds cover exactly the start and destination points. One drawable is reused: the red
     * filter is applied and the destination icon built from it before the filter is switched to
     * green for the start icon.
     */
    void animateToPoints(ArrayList<LatLng> routePoints, boolean addPolyLineToMap) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(Session.destinationPoint.latLng);
        builder.include(Session.startPoint.latLng);
        LatLngBounds bounds = builder.build();

        Drawable mDrawable = getResources().getDrawable(R.drawable.ic_pin_on_map);
        mDrawable.setColorFilter(getResources().getColor(R.color.journey_red), PorterDuff.Mode.MULTIPLY);
        if (mMap != null) {
            mMap
                    .addMarker(new MarkerOptions()
                            .icon(Utils.convertToBitmap(mDrawable))
                            .position(Session.destinationPoint.latLng));
        }

        mDrawable.setColorFilter(getResources().getColor(R.color.journey_green), PorterDuff.Mode.MULTIPLY);
        if (mMap != null) {
            mMap.addMarker(new MarkerOptions()
                    .icon(Utils.convertToBitmap(mDrawable))
                    .position(Session.startPoint.latLng));
        }
        // Padding is 10% of the screen width, e.g. 1080 px wide gives (int)(1080 * 0.1) = 108 px
        // kept free around the bounds.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        double percentPadding = 0.1;
        int padding = (int) (width * percentPadding);
        if (mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        }
        startMarkerImageView.getDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        finishMarkerImageView.getDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);

        // Draws the route as a 3 px red line through the points in list order; getRoutPoints
        // passes false, so this step is skipped there.
        if (addPolyLineToMap) {
            PolylineOptions polylineOptions = new PolylineOptions().width(3).color(getResources().getColor(R.color.journey_red));
            for (LatLng latLng : routePoints) {
                polylineOptions.add(latLng);
            }
            if (mMap != null) {
                mMap.addPolyline(polylineOptions);
            }
        }
    }

    /**
     * Returning false lets the map run its default action, although setUpMap hides the button.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }
    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Requested updates go to this activity as the LocationListener. If the map is not ready yet,
     * getRoutPoints draws nothing, and onMapReady draws later because the client is then
     * connected.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected: ");
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, REQUEST, this);  // LocationListener
        getRoutPoints();
    }

    @Override
    public void onConnectionSuspended(int i) {
        L.e("onConnectionSuspended: i = " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Stops accelerometer tracking whenever the screen is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopAccelerometerTracking();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportFragmentManager().beginTransaction().remove(mapFragment);
    }

    /**
     * Labels come from what the user typed, while addresses and coordinates come from Session,
     * with coordinates sent as strings. Only the start gets a local timestamp. The call is
     * synchronous, and its result, possibly null, goes straight to goToHome.
     */
    void sendStartJourney() {
        JourneyObjectRequest object = new JourneyObjectRequest();

        object.finish.label = finishAddresseEditText.getText().toString();
        object.finish.address = Session.destinationPoint.address;
        object.finish.locationElement.latitude = String.valueOf(Session.destinationPoint.latLng.latitude);
        object.finish.locationElement.longitude = String.valueOf(Session.destinationPoint.latLng.longitude);

        object.start.localDateTime = Utils.getLocalTimeSqlformap();
        object.start.label = startAddressEditText.getText().toString();
        object.start.address = Session.startPoint.address;
        object.start.locationElement.latitude = String.valueOf(Session.startPoint.latLng.latitude);
        object.start.locationElement.longitude = String.valueOf(Session.startPoint.latLng.longitude);

        object.note = journeyNotes;
        DefaultJsonResponse response = apiAction.startJourney(object.multiValueMap());
        goToHome(response);
    }

    /**
     * Three outcomes: a null response shows the lost-connection message, a failure shows the
     * server's own message, and success starts tracking and leaves this screen. Each branch hides
     * the progress dialog that startJourney opened.
     */
    void goToHome(DefaultJsonResponse response) {
        if (response == null) {
            hideProgressDialog();
            showErrorDialog(getString(R.string.lost_data_connection));
        } else if (response.isSuccess()) {
            hideProgressDialog();
            Session.isJourneyStart = true;
            startJourneyTracking();
            Intent intent = new Intent(this, ActionActivity_.class);
            // Meeting data is passed on, and the meeting flag set, only when the user added a
            // MeetingFragment.
            MeetingFragment taskFragment = (MeetingFragment) getSupportFragmentManager().findFragmentByTag(MEETING_FRAGMENT_TAG);
            if (taskFragment != null) {
                intent.putExtras(taskFragment.getMeetingData());
                Session.isJourneyMeetingRunning_Journey = true;
            }
            // finish() removes this screen so Back from ActionActivity_ does not return to journey
            // confirmation.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            hideProgressDialog();
            String error = getString(R.string.lost_data_connection);
            showErrorDialog(response.message);
        }
    }

    /**
     * Skips the meeting question when a meeting is already running or the MeetingFragment is
     * already shown; otherwise asks first.
     */
    void startJourneyClicked() {
        if (Session.isMeetingRunning || (getSupportFragmentManager().findFragmentByTag(MEETING_FRAGMENT_TAG) != null)) {
            startJourney();
        } else {
                showDialog();
        }
    }

    /**
     * Notes typed in MeetingFragment take priority over notes set earlier. The progress dialog
     * opens before the synchronous request and is closed by goToHome.
     */
    public void startJourney() {
        MeetingFragment taskFragment = (MeetingFragment) getSupportFragmentManager().findFragmentByTag(MEETING_FRAGMENT_TAG);
        if (taskFragment != null) {
            journeyNotes = taskFragment.getNotesText();
        }
        showProgressDialog();
        startLocationServiceWithStopJourney(false);
        sendStartJourney();
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Yes adds the meeting fragment and
     * leaves starting for later; No starts the journey at once.
     */
    private void showDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.home_journey))
                .setMessage(R.string.add_meeting_to_journey)
                .setPositiveButton(getString(R.string.yes), (dialogInterface, i) -> addMeetingFragment())
                .setNegativeButton(getString(R.string.no), (dialogInterface, i) -> startJourney()).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * The journey extra is added only when a service intent was produced. The resulting intent is
     * then handed to Utils.startForegroundService.
     */
    private void startJourneyTracking() {
        Intent locationServiceIntent = createExplicitFromImplicitIntent(this, new Intent(this, LocationService_.class));
        if (null != locationServiceIntent) {
            locationServiceIntent.putExtra("UPDATE_LOCATION_JOURNEY_ALARM", true);
        }

        Utils.startForegroundService(getApplicationContext(), locationServiceIntent);
    }

    /**
     * Called by JourneyNotesFragment: the note is stored, and the normal start flow, including the
     * meeting question, follows.
     */
    @Override
    public void onNoteTextSet(String note) {
        this.journeyNotes = note;
        startJourneyClicked();
    }

    /**
     * Container colours match the marker tints in animateToPoints: green for the start, red for
     * the destination.
     */
    @Override
    protected void onStart() {
        super.onStart();
        onCrash();
        start_container.setBackgroundColor(getResources().getColor(R.color.journey_green));
        dest_container.setBackgroundColor(getResources().getColor(R.color.journey_red));
    }

    /**
     * Draws the route only when the client is already connected; otherwise onConnected draws it
     * once the connection is made.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "onMapReady: googleMap != null " + (googleMap != null));
        if (googleMap != null) {
            setUpMap(googleMap);
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                getRoutPoints();
            }
        }
    }
}
