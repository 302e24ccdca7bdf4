/*
 * Treats a null, finishing or destroyed activity as finishing.
 */
package ly.persona.sdk.util;

import android.app.Activity;

public final class ActivityUtils {

    public static boolean isFinishing(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
