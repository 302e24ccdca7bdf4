/*
 * A serializable width and height held as floats. It can be built from ints, from JSON or by set,
 * and is written back to JSON as ints. equals compares the floats exactly.
 */
package com.nornera.android.core.models;

import com.nornera.android.core.exception.InvalidMappingException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A width and height, in pixels or dips as the caller says; JSON keys "width" and "height".
 */
public class Size implements Serializable
{
    public float width;

    public float height;

    public Size()
    {
    }

    public Size(int width, int height)
    {
        set(width, height);
    }

    public Size(JSONObject json) throws InvalidMappingException
    {
        try
        {
            // getDouble accepts numbers and numeric strings. A missing or non-numeric key throws
            // JSONException, which is wrapped in InvalidMappingException.
            width = (float) json.getDouble("width");
            height = (float) json.getDouble("height");
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Invalid size", e);
        }
    }

    public void set(float width, float height)
    {
        this.width = width;
        this.height = height;
    }

    public JSONObject parseToJSON() throws JSONException
    {
        // The cast truncates, so a width of 12.7 is written as 12.
        return new JSONObject().put("width", (int) width).put("height", (int) height);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Size && ((Size) o).width == width && ((Size) o).height == height;
    }

    @Override
    public int hashCode()
    {
        // Built from the float bit patterns of width and height.
        return 31 * Float.floatToIntBits(width) + Float.floatToIntBits(height);
    }

    @Override
    public String toString()
    {
        // Truncated to ints, e.g. "1080x1920".
        return (int) width + "x" + (int) height;
    }
}
