/*
 * Stand-in for the Google Maps map object: the map renderer can't run here. It keeps what the app sets
 * (markers, lines, camera, map type, listeners); its my-location layer reports the fixes of the device's
 * LocationManager. getMarkers(), performMarkerClick() and performMapClick() are the
 * stand-in's own: what a user sees and taps.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }
    public interface OnMyLocationButtonClickListener { boolean onMyLocationButtonClick(); }

    private final Context context;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private int nextMarker;
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private OnMarkerClickListener markerClick;
    private OnMapClickListener mapClick;
    private OnMyLocationChangeListener myLocationChange;
    private OnMyLocationButtonClickListener myLocationButton;
    private LocationListener myLocationLayer;

    GoogleMap(Context context) {
        this.context = context;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarker++, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(this, options);
        polylines.add(line);
        return line;
    }

    /** Called by a line that removes itself. */
    public void remove(Polyline line) {
        polylines.remove(line);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
    }

    public void animateCamera(CameraUpdate update) {
        // This jumps at once with no animation and no callback, where Play services moves the
        // camera gradually.
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        // This value is fixed here; Play services reports the greatest zoom for the current target
        // and map type.
        return 21f;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClick = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClick = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChange = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButton = listener;
    }

    /** The my-location layer follows every enabled provider of the device. */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (myLocationLayer != null) {
            lm.removeUpdates(myLocationLayer);
            myLocationLayer = null;
        }
        if (enabled) {
            myLocationLayer = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (myLocationChange != null) {
                        myLocationChange.onMyLocationChange(location);
                    }
                }
            };
            for (String provider : lm.getProviders(true)) {
                lm.requestLocationUpdates(provider, 0, 0, myLocationLayer, Looper.getMainLooper());
            }
        }
    }

    /** A tap on a marker: the listener handles it, else the marker's info window opens. */
    public boolean performMarkerClick(Marker marker) {
        if (markerClick != null && markerClick.onMarkerClick(marker)) {
            return true;
        }
        // When the listener doesn't consume the tap, Play services also centres the camera on the
        // marker; here the camera stays where it is.
        marker.showInfoWindow();
        return false;
    }

    /** A tap on the map, away from the markers. */
    public void performMapClick(LatLng point) {
        if (mapClick != null) {
            mapClick.onMapClick(point);
        }
    }
}
