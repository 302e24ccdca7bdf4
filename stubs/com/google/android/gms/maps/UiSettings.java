/* Stand-in for the map's UI settings (see GoogleMap): it keeps which controls the app turns on. */
package com.google.android.gms.maps;

public class UiSettings {

    private boolean myLocationButton, zoomControls, compass;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }
}
