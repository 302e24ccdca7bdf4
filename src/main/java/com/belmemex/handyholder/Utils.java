/*
 * Converts a density-independent pixel value to whole pixels using display metrics from
 * HandyHolder's context.
 */
package com.belmemex.handyholder;

import android.util.TypedValue;

public final class Utils {

    public static int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, HandyHolder.getContext().getResources().getDisplayMetrics());
    }

}
