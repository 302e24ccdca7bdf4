package com.nornera.android.core.resources.ui.interfaces;

/**
 * <b>Centralizable</b><br>
 * <br>
 * <p>
 * Interface for centralize view.
 * </p>
 */
public interface Centralizable
{
    /**
     * <b>Get Real Left</b><br>
     * <br>
     *
     * @return current position of Left limit
     */
    float getRealX();

    /**
     * <b>Get Real Top</b><br>
     * <br>
     *
     * @return current position of Top limit
     */
    float getRealY();

    /**
     * <b>Get Real Width</b><br>
     * <br>
     *
     * @return current width of View
     */
    float getRealWidth();

    /**
     * <b>Get Real Height</b><br>
     * <br>
     *
     * @return current height of View
     */
    float getRealHeight();

    /**
     * <b>Is To Fit On Screen</b><br>
     * <br>
     * Define if View need to be adjusting on Floor size
     *
     * @return true if View is to be fit on Floor size, or false otherwise
     */
    boolean isToFitOnScreen();

    /**
     * <b>Is To Change Scale Boundaries</b><br>
     * <br>
     *
     * @return true if the scale boundaries are to be changed, or false otherwise
     */
    boolean isToChangeScaleBoundaries();

}
