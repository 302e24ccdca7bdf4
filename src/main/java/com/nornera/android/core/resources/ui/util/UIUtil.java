package com.nornera.android.core.resources.ui.util;

import android.graphics.PointF;

public final class UIUtil
{
    private UIUtil()
    {
    }

    /**
     * <b>Color to string RGB</b><br>
     * <br>
     * Transform a color integer into a RGB string (#RRGGBB)
     *
     * @return A Transform color to Hexa code without α color
     */
    public static String colorToStringRGB(int color)
    {
        // %06X pads to at least six digits. A negative int prints eight, so keeping the last six
        // drops alpha, e.g. 0xFF112233 becomes "#112233".
        String hexColor = String.format("%06X", color);
        return String.format("#%s", hexColor.substring(hexColor.length() - 6));
    }


    /**
     * <b>Get Distance.</b><br>
     * <br>
     *
     * @param p1 Method get 2 points
     * @param p2 for calculate distance from this points
     *
     * @return a distance value
     */
    public static double calcDistance(PointF p1, PointF p2)
    {
        // Widened to double before squaring to keep precision for large float coordinates.
        double aSquare = (double) (p2.x - p1.x) * (p2.x - p1.x);
        double bSquare = (double) (p2.y - p1.y) * (p2.y - p1.y);

        return Math.sqrt(aSquare + bSquare);
    }

}
