/*
 * Sets up the ad SDK once, guarded by a static flag under a class-wide lock.
 */
package zen;

import android.content.Context;

/**
 * Sets up the ad networks once per process (AdMob's MobileAds).
 */
public final class AdsInitializer {
    private static boolean done;

    private AdsInitializer() {}

    public static synchronized void init(Context context) {
        if (!done) {
            // The flag is set before the call, so a failed initialize is logged and not tried
            // again in this process.
            done = true;
            try {
                com.google.android.gms.ads.MobileAds.initialize(context.getApplicationContext(), AdmobSettings.getAppId());
            } catch (RuntimeException | LinkageError e) {
                FeedController.logger.log("ads init: " + e);
            }
        }
    }
}
