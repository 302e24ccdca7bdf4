/*
 * Gives views drawn on a map one float scale to read and set, and setScale tells the caller
 * whether the value changed.
 */
package com.nornera.android.core.resources.ui.views;

/**
 * A view drawn on a map that follows the map's zoom: the scale it is drawn at.
 */
public interface ScalableViewInterface
{
    float getScale();

    /**
     * @return whether the scale changed
     */
    boolean setScale(float scale);
}
