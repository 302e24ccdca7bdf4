package com.nornera.android.core.resources.ui.views;

import com.nornera.android.core.resources.ui.util.PointViewObjectInterface;

/**
 * A simple implementation of the {@link  PointViewObjectInterface} interface.
 */
public class BasicPointViewObject implements PointViewObjectInterface
{
    /**
     * the x axis position of the point
     */
    private float x;
    /**
     * the y axis position of the point
     */
    private float y;
    /**
     * to be used for convenience in case your objects are not on a 2D world. If not used you can set this to 0
     */
    private float z;
    /**
     * the property associated with this point.
     */
    private int property;

    /**
     * Create an object without parameters. The coordinates will be set at 0, 0, 0. To change these parameters check
     * the respective accessors
     */
    public BasicPointViewObject()
    {
    }

    /**
     * Create an object with parameters. To change any of these parameters check the respective accessors
     *
     * @param x        the x axis value
     * @param y        the y axis value
     * @param z        to be used for convenience in case your objects are not on a 2D world. If not used you can set this
     *                 to 0
     * @param property the property associated with this point
     */
    public BasicPointViewObject(float x, float y, float z, int property)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        this.property = property;
    }

    @Override
    public int getProperty()
    {
        return property;
    }

    @Override
    public float getX()
    {
        return x;
    }

    @Override
    public float getY()
    {
        return y;
    }

    @Override
    public float getZ()
    {
        return z;
    }

    /**
     * @param x the x axis value
     */
    @Override
    public void setX(float x)
    {
        this.x = x;
    }

    /**
     * @param y the y axis value
     */
    @Override
    public void setY(float y)
    {
        this.y = y;
    }

    /**
     * @param z the z axis value
     */
    @Override
    public void setZ(float z)
    {
        this.z = z;
    }

    /**
     * Not used in the BasicPointViewObject
     */
    @Override
    public void setEdited()
    {

    }

    @Override
    public void onClick()
    {

    }
}
