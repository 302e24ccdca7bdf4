package com.nornera.android.core.resources.ui.interfaces;

import android.graphics.drawable.Drawable;

/**
 * Image source for a floor map with its measured view size and pixel position, alongside its full
 * size.
 */
public interface MapDrawable
{

    /**
     * <b>Get Image Drawable</b><br>
     * <br>
     *
     * @param isForceDecodeFile whether the image file is to be decoded
     *
     * @return Image Drawable
     */
    Drawable getImageDrawable(boolean isForceDecodeFile);

    /**
     * <b>Get Floor Width</b><br>
     * <br>
     * Get measured width of Floor view.
     *
     * @return float new floor Width
     */
    float getFloorWidth();

    /**
     * <b>Get Floor Height</b><br>
     * <br>
     * Get measured height of Floor view.
     *
     * @return float new floor Height
     */
    float getFloorHeight();

    /**
     * <b>Get Floor X</b><br>
     * <br>
     * Get the current X value of Floor in pixels.
     *
     * @return float the current X value in pixels.
     */
    float getFloorX();

    /**
     * <b>Get Floor Y</b><br>
     * <br>
     * Get the current Y value of floor in pixels.
     *
     * @return float the current Y value in pixels.
     */
    float getFloorY();

    /**
     * <b>Get Width</b><br>
     * <br>
     *
     * @return the full floor Width
     */
    float getWidth();

    /**
     * <b>Get Height</b><br>
     * <br>
     *
     * @return the full floor Height
     */
    float getHeight();
}
