// A plain stand-in for the Google Maps SDK, which needs Google Play services (not on these machines).
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map of a SupportMapFragment. It draws nothing: it keeps what is added to it (getPolygons, getMarkers,
 * getPolylines) and the listeners set on it (the get…Listener methods), so a test can look at the map and fire
 * its events. A camera move reports camera idle on the main looper, as a real map does when it settles.
 */
public final class GoogleMap {
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMapLoadedCallback { void onMapLoaded(); }
    public interface OnPolygonClickListener { void onPolygonClick(Polygon polygon); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }

    private final Context context;
    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private MapStyleOptions mapStyle;
    private boolean myLocationEnabled;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnPolygonClickListener onPolygonClickListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerDragListener onMarkerDragListener;

    GoogleMap(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon[] polygon = new Polygon[1];
        polygon[0] = new Polygon(options, () -> polygons.remove(polygon[0]));
        polygons.add(polygon[0]);
        return polygon[0];
    }

    public Marker addMarker(MarkerOptions options) {
        Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, () -> markers.remove(marker[0]));
        markers.add(marker[0]);
        return marker[0];
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline[] polyline = new Polyline[1];
        polyline[0] = new Polyline(options, () -> polylines.remove(polyline[0]));
        polylines.add(polyline[0]);
        return polyline[0];
    }

    /** What is on the map now, in the order it was added. */
    public List<Polygon> getPolygons() { return Collections.unmodifiableList(new ArrayList<>(polygons)); }
    public List<Marker> getMarkers() { return Collections.unmodifiableList(new ArrayList<>(markers)); }
    public List<Polyline> getPolylines() { return Collections.unmodifiableList(new ArrayList<>(polylines)); }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
        handler.post(() -> {
            if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
        });
    }

    /**
     * This jumps straight to the target and reports camera idle, as moveCamera does, while the
     * real map first animates over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** The visible region of the map's view around the camera target. */
    public Projection getProjection() {
        float density = context.getResources().getDisplayMetrics().density;
        return new Projection(camera.target, camera.zoom, view.getWidth() / density, view.getHeight() / density);
    }

    /** True when the style is a JSON array, as a real map accepts it. */
    public boolean setMapStyle(MapStyleOptions style) {
        try {
            if (style != null) new JSONArray(style.getJson());
        } catch (JSONException e) {
            return false;
        }
        mapStyle = style;
        return true;
    }

    public MapStyleOptions getMapStyle() { return mapStyle; }

    public UiSettings getUiSettings() { return uiSettings; }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    /** Turning the location layer on needs a location permission, as on a real map. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    /** The map has nothing to load, so the callback comes on the next main-looper turn. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) handler.post(callback::onMapLoaded);
    }

    public void setOnMapClickListener(OnMapClickListener listener) { onMapClickListener = listener; }
    public OnMapClickListener getOnMapClickListener() { return onMapClickListener; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { onMarkerClickListener = listener; }
    public OnMarkerClickListener getOnMarkerClickListener() { return onMarkerClickListener; }
    public void setOnPolygonClickListener(OnPolygonClickListener listener) { onPolygonClickListener = listener; }
    public OnPolygonClickListener getOnPolygonClickListener() { return onPolygonClickListener; }
    public void setOnCameraIdleListener(OnCameraIdleListener listener) { onCameraIdleListener = listener; }
    public OnCameraIdleListener getOnCameraIdleListener() { return onCameraIdleListener; }
    public void setOnMarkerDragListener(OnMarkerDragListener listener) { onMarkerDragListener = listener; }
    public OnMarkerDragListener getOnMarkerDragListener() { return onMarkerDragListener; }
}
