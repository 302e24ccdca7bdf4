package com.nornera.android.core.resources.ui.interfaces;

/**
 * Position data for a child drawn over a map: an offset plus map coordinates, and whether it
 * follows the map's scale.
 */
public interface InteractiveChildInterface
{

    /**
     * <b>Get X Offset</b><br>
     * <br>
     *
     * @return current X Offset value
     */
    float getXOffset();

    /**
     * <b>Get Y Offset</b><br>
     * <br>
     *
     * @return current Y Offset value
     */
    float getYOffset();

    /**
     * <b>Get X On Map</b><br>
     * <br>
     *
     * @return current X value On MapView
     */
    float getXOnMap();

    /**
     * <b>Get Y On Map</b><br>
     * <br>
     *
     * @return current Y value On MapView
     */
    float getYOnMap();

    /**
     * <b>Is Scalable</b><br>
     * <br>
     *
     * @return current Scalable value
     */
    boolean isScalable();
}
