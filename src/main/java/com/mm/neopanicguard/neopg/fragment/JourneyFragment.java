/*
 * Lets the user choose a journey's start and destination on a map, then start it or ask the host
 * activity to stop it. A fixed pin overlays the map. After the first camera change following
 * initMapView, each camera change turns the pin's screen center into a LatLng, reverse-geocodes
 * it, and stores it in Session.startPoint or Session.destinationPoint. activeTabId decides which
 * of the two Session points every write touches, and which color the pin and tabs use. The address
 * field opens a picker activity whose result fills the same Session point. The start button checks
 * that the two points are at least 100 m apart before opening the confirmation activity.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.activity.ConfirmJourneyActivity_;
import com.mm.neopanicguard.neopg.activity.DestinationPickerActivity_;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.util.BottomBarStateListener;
import com.mm.neopanicguard.neopg.util.TutorialHelper;
import com.mm.neopanicguard.neopg.util.Utils;
import com.mm.neopanicguard.neopg.view.MapWrapperLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JourneyFragment extends BaseMapFragment implements BottomBarStateListener {

    public static final String TAG = JourneyFragment.class.getSimpleName();
    /**
     * Which point the pin, the address field and the tint currently apply to; it starts on
     * destination, and initView selects destination again.
     */
    private int activeTabId = DESTINATION_ID;
    private static final int START_ID = 0;
    private static final int DESTINATION_ID = 1;
    /**
     * Request codes for the picker activity; each is also sent as the "requestCode" extra and
     * routes the result to onResultDestination or onResultStart.
     */
    public static final int FINISH_DEST = 100;
    public static final int START_DEST = 200;
    /**
     * Set in onAttach from the host activity and used only by stopJourney.
     */
    JourneyCancel journeyCancel;
    /**
     * Created in onCreate and used synchronously by getAddress.
     */
    Geocoder geocoder;

    private static final String MESSAGE = "message";

    @ViewById(R.id.start)
    Button startButton;

    @ViewById(R.id.markerview)
    ImageView markerView;

    @ViewById(R.id.destination)
    TextView destinationTextView;

    @ViewById(R.id.start_point)
    TextView startTextView;

    @ViewById(R.id.journey_edittext)
    EditText startEditText;


    @ViewById(R.id.current_location)
    ImageButton mCurrentLocationButton;

    @ViewById(R.id.pinPickerContainer)
    View pintPickerView;

    @ViewById(R.id.edJourneyContainer)
    LinearLayout edJourneyContainer;

    @ViewById(R.id.maps_container)
    MapWrapperLayout mapContainer;

    @Bean
    ServerApiErrorHandler myErrorHandler;

    /**
     * False until the first camera change after initMapView. It gates both the pin-to-coordinate
     * conversion and the marker hiding in MapContainerTouchListener.
     */
    boolean notfirsttime = false;
    String intentMessage = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        geocoder = new Geocoder(getActivity());
    }

    /**
     * Asks the geocoder for at most one result and joins all its address lines with the platform
     * line separator, so lines "12 Main St" and "Springfield" become a two-line string. Returns ""
     * when nothing is found; an IOException is passed to the caller.
     */
    String getAddress(LatLng Latlng) throws IOException {
        List<Address> listAddresses = geocoder.getFromLocation(Latlng.latitude, Latlng.longitude, 1);
        if (null != listAddresses && !listAddresses.isEmpty()) {
            Address address = listAddresses.get(0);
            List<String> lines = new ArrayList<>();
            // The bound is inclusive because getMaxAddressLineIndex is an index, not a count; a
            // result with no lines gives -1, so the loop is skipped and the join yields "".
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                lines.add(address.getAddressLine(i));
            }
            String adr = TextUtils.join(System.getProperty("line.separator"), lines);
            return adr;
        } else {
            return "";
        }
    }

    /**
     * Runs the geocoder lookup on the calling thread. On an IOException it shows the
     * lost-connection dialog and leaves the Session point unchanged.
     */
    void getAddressByCoord(final LatLng latLng) {
        Log.d(TAG, "getAddressByCoord: ");
        try {
            String adr = getAddress(latLng);
            setAddress(adr, latLng);
            Log.d(TAG, "getAddressByCoord: try successful");
        }catch(IOException e) {
            Log.d(TAG, "getAddressByCoord: e = "+e.getMessage());
            showErrorLostDataConnection();
        }
    }

    void showErrorLostDataConnection() {
        // The fragment may already be detached when a camera callback arrives.
        if(getActivity() != null) {
            Utils.showErrorDialog(getActivity(), getString(R.string.lost_data_connection));
        }
    }

    /**
     * Writes into the active Session point with id -1 and a null name. A pin-picked place
     * therefore replaces a named place from the picker, and the field shows the address instead. A
     * null address is ignored, but the "" returned for no result is stored.
     */
    void setAddress(String address, LatLng latLng) {
        if(address == null) {
            return;
        }
        if (activeTabId == DESTINATION_ID) Session.destinationPoint.setPlace(-1, null, address, latLng);
        if (activeTabId == START_ID) Session.startPoint.setPlace(-1, null, address, latLng);
        updateAddressEdittext();
    }


    @AfterViews
    void initView() {
        if(getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null)
                actionBar.hide();
        }
        setDestinationJourney();
        mapContainer.setTouchListener(new MapContainerTouchListener());

    }

    @Override
    protected void setUpMap(GoogleMap googleMap) {
        super.setUpMap(googleMap);
        Log.d(TAG, "setUpMap: ");
        try{
            initMapView();
        } catch ( Exception e) {
            Log.d(TAG, "setUpMap: e " + e.getMessage());
        }
        moveToMarker();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateStartStopButton();
        updateMarkerColor();
        getMyCurrentAddressByCoord();
        if(Session.isJourneyStart) {
            pintPickerView.setVisibility(View.GONE);
            markerView.setVisibility(View.GONE);
        }
        else {
            pintPickerView.setVisibility(View.VISIBLE);
            markerView.setVisibility(View.VISIBLE);
        }
        pintPickerView.setClickable(true);
        moveToMarker();
        if(mMap != null)
            setUpMap(mMap);
    }

    /**
     * Guarded by isAdded because getResources needs an attached fragment; MULTIPLY tints the pin
     * drawable in place.
     */
    private void updateMarkerColor() {
        if(this.isAdded()) {
            this.markerView.getDrawable().clearColorFilter();
            if (activeTabId == DESTINATION_ID)
                this.markerView.getDrawable().setColorFilter(getResources().getColor(R.color.journey_red), PorterDuff.Mode.MULTIPLY);
            if (activeTabId == START_ID)
                this.markerView.getDrawable().setColorFilter(getResources().getColor(R.color.journey_green), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * A LatLng of (0,0) means the point is unset, so the camera moves, at zoom 13, only to a point
     * that has been chosen.
     */
    private void moveToMarker() {

                Log.d(TAG, "moveToMarker: ");
                if (activeTabId == DESTINATION_ID && (!Session.destinationPoint.latLng.equals(new LatLng(0, 0)))) {
                    if (mMap != null)
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Session.destinationPoint.latLng, 13));
                    Log.e("map", Session.destinationPoint.latLng + "    - 190 line " + this.getClass().getSimpleName());
                }
                if (activeTabId == START_ID && (!Session.startPoint.latLng.equals(new LatLng(0, 0)))) {
                    if (mMap != null)
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Session.startPoint.latLng, 13));
                    Log.e("map", Session.startPoint.latLng + "    - 195 line " + this.getClass().getSimpleName());
                }

    }

    /**
     * Disables the map's own location button because the fragment has its own current_location
     * button. It then centers on the current location and resets notfirsttime, so the camera event
     * that follows is not taken as a pick.
     */
    private void initMapView(){
        if (mMap != null)
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
        Log.e("map", Session.myCurrentLocation.latLng + "    - 204 line " + this.getClass().getSimpleName());
        if (mMap != null)
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Session.myCurrentLocation.latLng, 13));
        notfirsttime = false;

        if (mMap != null)
            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    if(Session.isJourneyStart)
                        return;

                    // The first change comes from the initial camera move; later ones pick the point under the marker
                    if (notfirsttime) {
                        // The center of the pin container's visible rect, in the container's own
                        // coordinates, is the screen point passed to the map projection.
                        Rect markerRect = new Rect();
                        ((View) markerView.getParent()).getLocalVisibleRect(markerRect);
                        LatLng latLng = mMap.getProjection().fromScreenLocation(new Point(markerRect.centerX(), markerRect.centerY()));
                        // setAddress stores latLng through setPlace only when geocoding succeeds;
                        // the assignment below stores the coordinate even when the lookup failed.
                        getAddressByCoord(latLng);
                        if (activeTabId == DESTINATION_ID) Session.destinationPoint.latLng = latLng;
                        else if (activeTabId == START_ID) Session.startPoint.latLng = latLng;
                        // Both markers are redrawn. The touch listener hid the active one during
                        // the drag, and setVisible(true) inside these calls shows it again.
                        setDestMarker();
                        setStartMarker();
                    }
                    // Set on every call, so only the first event after initMapView is skipped.
                    notfirsttime = true;
                }
            });
    }

    /**
     * Creates the red destination marker once, with SRC_ATOP tinting the whole pin, and afterwards
     * only moves it when its position differs. It uses mMap directly, so the map must be ready
     * before it is called.
     */
    private void setDestMarker() {
        if(this.isAdded() && (Session.destinationPoint != null && Session.destinationPoint.valid())) {
            if (mDestinationMarker == null) {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_pin_on_map);
                drawable.setColorFilter(getResources().getColor(R.color.journey_red), PorterDuff.Mode.SRC_ATOP);
                mDestinationMarker = mMap.addMarker(new MarkerOptions()
                        .icon(Utils.convertToBitmap(drawable))
                        .position(Session.destinationPoint.latLng));
            } else if (!mDestinationMarker.getPosition().equals(Session.destinationPoint.latLng)) {
                mDestinationMarker.setPosition(Session.destinationPoint.latLng);
            }
            mDestinationMarker.setVisible(true);
        }
    }

    /**
     * Same as setDestMarker, but for the start point and tinted green.
     */
    private void setStartMarker() {
        if(this.isAdded() && (Session.startPoint != null && Session.startPoint.valid())) {
            if (mStartMarker == null) {

                Drawable drawable = getResources().getDrawable(R.drawable.ic_pin_on_map);
                drawable.setColorFilter(getResources().getColor(R.color.journey_green), PorterDuff.Mode.SRC_ATOP);
                mStartMarker = mMap.addMarker(new MarkerOptions()
                        .icon(Utils.convertToBitmap(drawable))
                        .position(Session.startPoint.latLng));
            } else if (!mStartMarker.getPosition().equals(Session.startPoint.latLng)) {
                mStartMarker.setPosition(Session.startPoint.latLng);
            }
            mStartMarker.setVisible(true);
        }
    }

    /**
     * Copies the current coordinate into a new LatLng and stores its address. On any exception it
     * stores the no_address text, but only when an activity is attached.
     */
    void getMyCurrentAddressByCoord() {
        try {
            String adr = getAddress(new LatLng(Session.myCurrentLocation.latLng.latitude, Session.myCurrentLocation.latLng.longitude));
            if(adr != null) {
                Session.myCurrentLocation.address = adr;
            }
        }catch(Exception e) {
            if(getActivity() != null) {
                Session.myCurrentLocation.address = getActivity().getString(R.string.no_address);
            }
            Log.d(TAG, "getMyCurrentAddressByCoord: e = "+e.getMessage());
        }
    }

    /**
     * A place name is preferred over its address. For the destination, a null name falls back to
     * the address and then to "". For the start point, an empty name is also skipped. The field is
     * null before view injection.
     */
    private void updateAddressEdittext() {
        if(startEditText == null) return;
        if (activeTabId == DESTINATION_ID) {
            if(Session.destinationPoint.name != null)
                startEditText.setText(Session.destinationPoint.name);
            else if(Session.destinationPoint.address != null) {
                startEditText.setText(Session.destinationPoint.address);
            }
            else{
                startEditText.setText("");
            }
        }
        if (activeTabId == START_ID) {
            if (Session.startPoint.name != null && !Session.startPoint.name.equals("")) {
                startEditText.setText(Session.startPoint.name);
            } else if(Session.startPoint.address != null)  {
                startEditText.setText(Session.startPoint.address);
            }
            else{
                startEditText.setText(Session.startPoint.address);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        if(Session.isJourneyStart) {
            animateToPoints();
            drawOnMap();
        }
        else
            drawDangerZones();
    }

    /**
     * Switches to the start tab with green styling and re-tints the pin. If no start point is set
     * yet, it shows the current address in the field.
     */
    private void setStartJourney() {
        if(this.isAdded()) {
            startTextView.setBackgroundColor(this.getResources().getColor(R.color.journey_green));
            edJourneyContainer.setBackgroundColor(this.getResources().getColor(R.color.journey_green));
            destinationTextView.setBackgroundColor(this.getResources().getColor(R.color.white));

            destinationTextView.setTextColor(this.getResources().getColor(R.color.black));
            startTextView.setTextColor(this.getResources().getColor(R.color.white));
            activeTabId = START_ID;
            updateAddressEdittext();
            markerView.getDrawable().setColorFilter(getResources().getColor(R.color.journey_green), PorterDuff.Mode.SRC_ATOP);

            setMyLocationIfNeeded();
        }
    }

    /**
     * Switches to the destination tab with red styling. The text colors are set twice, and the
     * last calls win: white destination text, black start text.
     */
    private void setDestinationJourney(){
        if (this.isAdded()) {
            startTextView.setBackgroundColor(this.getResources().getColor(R.color.white));
            edJourneyContainer.setBackgroundColor(this.getResources().getColor(R.color.journey_red));
            destinationTextView.setBackgroundColor(this.getResources().getColor(R.color.journey_red));
            destinationTextView.setTextColor(this.getResources().getColor(R.color.white));
            startTextView.setTextColor(this.getResources().getColor(R.color.white));
            destinationTextView.setTextColor(this.getResources().getColor(R.color.white));
            startTextView.setTextColor(this.getResources().getColor(R.color.black));
            activeTabId = DESTINATION_ID;
            updateAddressEdittext();
            markerView.getDrawable().setColorFilter(getResources().getColor(R.color.journey_red), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Only changes the display; Session.startPoint stays (0,0), and setJourney and
     * getStartPosition fall back to the current location themselves.
     */
    private void setMyLocationIfNeeded() {
        if(Session.startPoint.latLng.equals(new LatLng(0,0))) {
            startEditText.setText(Session.myCurrentLocation.address);
        }
    }

    public static Fragment newInstance() {
        // Returns the subclass generated by AndroidAnnotations, which performs the @ViewById,
        // @Bean and @Click wiring.
        return new JourneyFragment_();
    }

    public static Fragment newInstance(String message) {
        Fragment fragment = new JourneyFragment_();
        // Arguments are attached only for a non-null message.
        if (message != null) {
            Bundle args = new Bundle();
            args.putString(MESSAGE, message);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        journeyCancel = (JourneyCancel) activity;
    }

    /**
     * Implemented by the host activity to end a running journey.
     */
    public interface JourneyCancel {
        public void onJourneyCancel();
    }

    @Click(R.id.destination)
    void clickDestination(){
        centerMapAtPosition(getDestinationPosition());
        markerView.getDrawable().clearColorFilter();
        setDestinationJourney();
    }

    @Click(R.id.start_point)
    void clickStart() {
        centerMapAtPosition(getStartPosition());
        markerView.getDrawable().clearColorFilter();
        setStartJourney();
    }

    @Click(R.id.journey_edittext)
    void startFindPoint(){
        Intent intent = new Intent();

        if(getActivity() != null) {
            Context context = getActivity().getApplicationContext();
            intent.setClass(context, DestinationPickerActivity_.class);
        }
        if (activeTabId == DESTINATION_ID) {
            intent.putExtra("requestCode", FINISH_DEST);
            startActivityForResult(intent, FINISH_DEST);
        } else {
            intent.putExtra("requestCode", START_DEST);
            startActivityForResult(intent, START_DEST);
        }
    }

    @Click(R.id.current_location)
    void clickCurrentLocation(){
        Log.e("map", Session.myCurrentLocation.latLng + "    - 472 line " + this.getClass().getSimpleName());
        if(mMap != null)
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Session.myCurrentLocation.latLng, 15));
    }

    @Click(R.id.start)
    void startStopJourney() {
        Log.d(TAG, "startStopJourney: Session.isJourneyStart "+Session.isJourneyStart) ;
        if(Session.isJourneyStart) {
            stopJourney();
        } else {
            setJourney();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMap != null)
            mMap.setOnCameraChangeListener(null);
    }

    private void updateStartStopButton() {
        if(getActivity() != null) {
            if (Session.isJourneyStart) {
                startButton.setText(getActivity().getApplicationContext().getString(R.string.stop_journey));
            } else {
                startButton.setText(getActivity().getApplicationContext().getString(R.string.start_journey));
            }
        }
    }

    /**
     * Ending the journey is left to the host activity.
     */
    private void stopJourney() {
        journeyCancel.onJourneyCancel();
    }

    /**
     * The start defaults to the current location when no start point is set. Points 80 m apart
     * show the increase_distance dialog and return; points 150 m apart pass. An unset destination
     * is (0,0), usually far away, so it passes the distance check but is stopped by the (0,0)
     * check below. "aaa" is only the Location provider label.
     */
    private void setJourney() {
        Location destLocation = new Location("aaa");
        destLocation.setLatitude(Session.destinationPoint.latLng.latitude);
        destLocation.setLongitude(Session.destinationPoint.latLng.longitude);

        Location startLocation = new Location("aaa");
        if(Session.startPoint.latLng.equals(new LatLng(0,0))) {
            startLocation.setLatitude(Session.myCurrentLocation.latLng.latitude);
            startLocation.setLongitude(Session.myCurrentLocation.latLng.longitude);
            Log.d(TAG, "setJourney: myCurrentLocation");
        }
        else {
            startLocation.setLatitude(Session.startPoint.latLng.latitude);
            startLocation.setLongitude(Session.startPoint.latLng.longitude);
            Log.d(TAG, "setJourney: startPoint");
        }

        // The early return happens only when an activity is attached; when detached, the later
        // getActivity check blocks the launch instead.
        if(destLocation.distanceTo(startLocation) < 100) {
            if (getActivity() != null) {
                Utils.showErrorDialog(getActivity(), getActivity().getString(R.string.increase_distance));
                return;
            }
        }
        if (!Session.destinationPoint.latLng.equals(new LatLng(0, 0))) {
            if(getActivity() != null) {
                Context context = getActivity().getApplicationContext();
                Intent intent = new Intent();
                intent.setClass(context, ConfirmJourneyActivity_.class);
                startActivity(intent);
            }
        }
    }

    @OnActivityResult(START_DEST)
    void onResultStart(int result, Intent intent, String message) {
            if (result == Activity.RESULT_OK) {
                markerView.getDrawable().clearColorFilter();
                Bundle extra = intent.getExtras();
                if(extra == null) return;
                LatLng latLng = extra.getParcelable("latlng");
                Session.startPoint.setPlace(extra.getInt("id"), extra.getString("name"), extra.getString("address"), latLng);
                updateAddressEdittext();
                setStartJourney();
                addmarkers();
            }
    }

    @OnActivityResult(FINISH_DEST)
    void onResultDestination(int result, Intent intent, String message) {
            if (result == Activity.RESULT_OK) {
                Bundle extra = intent.getExtras();
                if(extra == null) return;
                LatLng latLng = extra.getParcelable("latlng");
                Session.destinationPoint.setPlace(extra.getInt("id"), extra.getString("name"), extra.getString("address"), latLng);
                updateAddressEdittext();
                markerView.getDrawable();
                setDestinationJourney();
                addmarkers();
            }
    }

    /**
     * Draws or moves both markers; each is skipped while its Session point is not valid.
     */
    void addmarkers() {
        setDestMarker();
        setStartMarker();
    }

    @Override
    public void onStateChanged(boolean isOpen) {
        int startMargin =  getResources().getDimensionPixelSize(R.dimen.btn_journey_margin_bottom);
        int endMargin = getResources().getDimensionPixelSize(R.dimen.btn_journey_margin_bottom_sticky);
        int btnHeight = getResources().getDimensionPixelSize(R.dimen.btn_journey_margin_bottom_sticky);
        if(startButton == null) return;
        animateBtns(isOpen, startMargin, endMargin, btnHeight);
    }

    private void animateBtns(boolean isOpen, final int startMargin, final int endMargin, int btnHeight) {
        if(isOpen) {
            // The margin is set to startMargin at once, and the button is drawn from startMargin -
            // btnHeight pixels lower, sliding up to its new place. For example, margins of 80 and
            // 40 px start it 40 px down.
            TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, startMargin - btnHeight, 0f);
            animation.setDuration(500);
            startButton.startAnimation(animation);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) startButton.getLayoutParams();
            layoutParams.bottomMargin = startMargin;
            startButton.setLayoutParams(layoutParams);
            // The current-location button plays the same slide, but its layout params are not
            // changed here.
            mCurrentLocationButton.startAnimation(animation);

        } else {
            animateMoveDown(endMargin, startMargin, btnHeight);
        }
    }

    private void animateMoveDown(final int endMargin, final int startMargin, final int btnHeight) {
        // Slides the button down by startMargin - btnHeight, then applies endMargin in
        // onAnimationEnd. clearAnimation runs after the new margin is set, so the button is not
        // offset twice.
        TranslateAnimation animation = new TranslateAnimation(0.0f,  0.0f, 0f, startMargin - btnHeight);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) startButton.getLayoutParams();
                layoutParams.bottomMargin = endMargin;
                startButton.setLayoutParams(layoutParams);
                startButton.clearAnimation();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startButton.startAnimation(animation);
        mCurrentLocationButton.startAnimation(animation);
    }

    /**
     * Moves without changing the zoom, unlike the zoom-setting moves elsewhere.
     */
    private void centerMapAtPosition(LatLng latLng) {
        Log.e("map", latLng + "    - 595 line " + this.getClass().getSimpleName());
        if(mMap != null)
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    /**
     * Falls back to the current location while the start point is still (0,0).
     */
    private LatLng getStartPosition() {
        if(Session.startPoint.latLng.equals(new LatLng(0,0)))
            return Session.myCurrentLocation.latLng;
        else
            return Session.startPoint.latLng;
    }

    /**
     * Falls back to the current location while the destination is still (0,0).
     */
    private LatLng getDestinationPosition() {
        if(Session.destinationPoint.latLng.equals(new LatLng(0,0)))
            return Session.myCurrentLocation.latLng;
        else
            return Session.destinationPoint.latLng;
    }

    @AfterViews
    void initTutorial() {
        if(TutorialHelper.needShowTutorial(getActivity(), TutorialHelper.TutorialType.JOURNEY)) {
            TutorialHelper tutorialHelper = new TutorialHelper(getActivity(), TutorialHelper.TutorialType.JOURNEY);
            tutorialHelper.showTutorial();
        }
        mCurrentLocationButton.setBackgroundColor(0);
        clickCurrentLocation();
    }

    /**
     * Any touch on the map container, after the first camera change, hides the active point's
     * marker so only the fixed pin shows while dragging. It returns false so the map still
     * receives the touch. The camera listener shows the marker again.
     */
    private class MapContainerTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(Session.isJourneyStart) return false;
            if (notfirsttime) {
                if (activeTabId == DESTINATION_ID  && mDestinationMarker != null)
                    mDestinationMarker.setVisible(false);
                else if (activeTabId == START_ID && mStartMarker != null)
                    mStartMarker.setVisible(false);
            }
            return false;
        }
    }
}
