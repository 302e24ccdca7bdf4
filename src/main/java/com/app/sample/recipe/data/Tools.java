/*
 * Computes the number of explore grid columns from the screen width in dp.
 */
package com.app.sample.recipe.data;

import android.app.Activity;
import android.util.DisplayMetrics;

public class Tools {

    /** Columns of the explore grids: one per 180dp of screen width, at least two. */
    public static int getGridSpanCount(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float widthDp = metrics.widthPixels / metrics.density;
        // For example, 411dp gives 2 (2.28 truncated), 800dp gives 4, and 320dp gives 1, which is
        // raised to 2.
        return Math.max(2, (int) (widthDp / 180));
    }
}
