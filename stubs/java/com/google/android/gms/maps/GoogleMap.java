// Stand-in for Google Play services' GoogleMap: keeps the camera, markers, polygons and polylines and calls
// the app's listeners; no tiles are drawn. On the map view (SupportMapFragment's) a tap, or a click at the
// last touch point or else the centre, goes to the clickable polygon under it or else to the map-click
// listener; a drag pans the camera while gestures are on. Camera changes reach the listener on the main
// looper, after the move, as on a phone.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private boolean indoorEnabled = true;
    private boolean myLocationEnabled;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnPolygonClickListener polygonClickListener;
    private View view;
    private Point touch;
    private boolean dragging;

    GoogleMap() {
    }

    /** Binds the map to the view that shows it (its size frames the camera; its touches reach the map). */
    void attach(View view) {
        this.view = view;
        view.setOnTouchListener(this::onTouch);
        view.setOnClickListener(v -> {
            tap(touch != null ? touch : new Point(width() / 2, height() / 2));
            touch = null;
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(target, zoom, width(), height());
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        polygonClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            double dx = Projection.x(b.northeast) - Projection.x(b.southwest);
            double dy = Projection.y(b.southwest) - Projection.y(b.northeast);
            double w = Math.max(1, width() - 2 * update.padding), h = Math.max(1, height() - 2 * update.padding);
            double scale = Math.min(w / Math.max(dx, 1e-12), h / Math.max(dy, 1e-12));
            setCamera(Projection.fromWorld(Projection.x(b.southwest) + dx / 2, Projection.y(b.northeast) + dy / 2),
                    (float) (Math.log(scale / 256) / Math.log(2)));
        } else {
            setCamera(update.target, Float.isNaN(update.zoom) ? zoom : update.zoom);
        }
    }

    /** Moves at once: no animation is drawn. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private void setCamera(LatLng newTarget, float newZoom) {
        target = newTarget;
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        final CameraPosition position = new CameraPosition(target, zoom);
        handler.post(() -> {
            if (cameraChangeListener != null) cameraChangeListener.onCameraChange(position);
        });
    }

    private boolean onTouch(View v, MotionEvent event) {
        Point at = new Point((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touch = at;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touch == null || !uiSettings.gesturesEnabled) break;
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                if (!dragging && Math.hypot(at.x - touch.x, at.y - touch.y) < slop) break;
                dragging = true;
                double world = Projection.worldSize(zoom);
                setCamera(Projection.fromWorld(Projection.x(target) - (at.x - touch.x) / world,
                        Projection.y(target) - (at.y - touch.y) / world), zoom);
                touch = at;
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    touch = at;
                    v.performClick();
                }
                touch = null;
                break;
        }
        return true;
    }

    private void tap(Point point) {
        LatLng latLng = getProjection().fromScreenLocation(point);
        for (int i = polygons.size() - 1; i >= 0; i--) {
            Polygon polygon = polygons.get(i);
            if (polygon.isClickable() && contains(polygon.getPoints(), latLng)) {
                if (polygonClickListener != null) polygonClickListener.onPolygonClick(polygon);
                return;
            }
        }
        if (mapClickListener != null) mapClickListener.onMapClick(latLng);
    }

    /** Even-odd ray casting in degrees. */
    private static boolean contains(List<LatLng> points, LatLng p) {
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            LatLng a = points.get(i), b = points.get(j);
            if ((a.latitude > p.latitude) != (b.latitude > p.latitude)
                    && p.longitude < (b.longitude - a.longitude) * (p.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude)
                inside = !inside;
        }
        return inside;
    }

    /** The view's size once laid out, else the screen's. */
    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }
}
