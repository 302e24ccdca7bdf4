/*
 * Immutable indoor-map position. x and y are always set, while precision and angle are boxed and
 * may be null.
 */
package com.nornera.android.location.models;

/**
 * A position on an indoor map: its point, how precise it is and, when known, the heading.
 */
public class Location
{
    private final float x;
    private final float y;
    private final Double precision;
    private final Float angle;

    public Location(float x, float y, Double precision, Float angle)
    {
        this.x = x;
        this.y = y;
        this.precision = precision;
        this.angle = angle;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    /**
     * May be null, so callers must check it before unboxing.
     */
    public Double getPrecision()
    {
        return precision;
    }

    /**
     * The heading in degrees, or null when unknown.
     */
    public Float getAngle()
    {
        return angle;
    }
}
