/*
 * Something scaled about a focus point that reports its total scale.
 */
package com.nornera.android.core.resources.ui.interfaces;

public interface Scalable
{

    void scaleTo(float newFactor, float focusX, float focusY);

    float getTotalScaled();

}
