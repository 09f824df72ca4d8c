// Stand-in for AMap's map object: keeps the markers, camera, listeners and my-location state the
// app gives it, and shows one marker's info window in its MapView.
package com.amap.api.maps;

import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();

    private LatLng cameraTarget;
    private float cameraZoom;

    // Markers are not drawn, so nothing clicks or drags them; these two are only kept.
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnMapLoadedListener mapLoadedListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    private Marker infoWindowMarker;
    private View infoWindow;

    private MyLocationStyle myLocationStyle;
    private float myLocationRotateAngle;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private Location myLocation;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** Takes away every marker and the info window shown. */
    public void clear() {
        showInfoWindow(null);
        markers.clear();
    }

    /** Moves the camera at once. */
    public void animateCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        cameraZoom = update.zoom;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The listener is told when the shown info window is clicked. */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setMyLocationRotateAngle(float angle) {
        myLocationRotateAngle = angle;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /**
     * True activates the LocationSource, whose fixes become the my-location point; false
     * deactivates it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                }
            });
        } else {
            locationSource.deactivate();
        }
    }

    /**
     * Shows the marker's info window, the view the InfoWindowAdapter gives (getInfoWindow, or
     * getInfoContents when that is null), as a child of the MapView, in place of any other; null
     * hides it. Called by Marker.
     */
    public void showInfoWindow(Marker marker) {
        if (infoWindow != null) {
            mapView.removeView(infoWindow);
        }
        infoWindowMarker = marker;
        infoWindow = null;
        if (marker == null || infoWindowAdapter == null) {
            return;
        }
        infoWindow = infoWindowAdapter.getInfoWindow(marker);
        if (infoWindow == null) {
            infoWindow = infoWindowAdapter.getInfoContents(marker);
        }
        if (infoWindow != null) {
            final Marker shown = marker;
            infoWindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoWindowClickListener != null) {
                        infoWindowClickListener.onInfoWindowClick(shown);
                    }
                }
            });
            // As wide as its content, at the left of the map's middle, where the app's layer column doesn't reach.
            infoWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mapView.addView(infoWindow, new FrameLayout.LayoutParams(infoWindow.getMeasuredWidth(),
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        }
    }

    /** The marker whose info window is shown, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** The markers added since the last clear(), oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** Where the last camera update centred the map, or null before any did. */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    void loaded() {
        if (mapLoadedListener != null) {
            mapLoadedListener.onMapLoaded();
        }
    }
}
