/* Stand-in for a Google Maps marker image (see GoogleMap): a drawable resource, or the default pin of a hue;
 * getResourceId() is the stand-in's own. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;
    private final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** The drawable shown, or 0 for the default pin. */
    public int getResourceId() {
        return resourceId;
    }
}
