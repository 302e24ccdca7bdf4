package com.nornera.android.core.util;

import android.graphics.Rect;

/**
 * <p>
 * Utility methods for {@link Rect} objects.
 * </p>
 */
public final class RectUtils
{

    /**
     * <p>
     * Crops the first received Rect so its area is only the portion contained inside the second
     * Rect.
     * </p>
     *
     * @param rectToCrop
     *            the Rect to be cropped
     * @param cropVectors
     *            the Rect to be used as a crop
     */
    public static void crop(Rect rectToCrop, Rect cropVectors)
    {
        // intersect() has already replaced rectToCrop with the intersection when it returns true.
        // When it returns false, the rect stays unchanged.
        if (!rectToCrop.intersect(cropVectors) || rectToCrop.isEmpty() || cropVectors.isEmpty())
        {
            return;
        }
        // The intersection is already set at this point, so these assignments do not change the
        // result.
        rectToCrop.top = Math.max(rectToCrop.top, cropVectors.top);
        rectToCrop.left = Math.max(rectToCrop.left, cropVectors.left);
        rectToCrop.right = Math.min(rectToCrop.right, cropVectors.right);
        rectToCrop.bottom = Math.min(rectToCrop.bottom, cropVectors.bottom);
    }

}
