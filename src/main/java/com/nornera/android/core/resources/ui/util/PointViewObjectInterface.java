package com.nornera.android.core.resources.ui.util;

/**
 * Contract for a point object with x, y and z coordinates, an integer property, and edit and click
 * hooks.
 */
public interface PointViewObjectInterface
{
    public int getProperty();

    public void setX(float x);

    public float getX();

    public void setY(float y);

    public float getY();

    public void setZ(float z);

    public float getZ();

    public void setEdited();

    public void onClick();
}
