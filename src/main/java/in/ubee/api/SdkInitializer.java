/*
 * Applies the app's options to the ads SDK and then starts it. The two-argument form reads the
 * options from UbeeOptions.getInstance for the given context.
 */
package in.ubee.api;

import android.content.Context;

import com.nornera.android.ads.core.AdsSdk;
import com.nornera.android.ads.core.AppIdStore;
import com.nornera.android.core.Environment;

/**
 * Starts the ads SDK with the app's options: its ads key becomes the app id that requests carry,
 * its log switch the SDK's developer log; then the SDK module starts (once per process). The
 * feature names the part the caller needs; both parts start with the SDK.
 */
public final class SdkInitializer
{
    private SdkInitializer()
    {
    }

    public static void initialize(Context context, UbeeOptions options, InitSource.Feature feature)
    {
        Context app = context.getApplicationContext();
        // A null ads key skips the store call entirely.
        if (options.getAdsKey() != null)
        {
            AppIdStore.setAppId(app, options.getAdsKey());
        }
        // The log switch is always applied, whether it is on or off.
        Environment.setDeveloperDebugEnabled(options.isLogEnabled());
        // Called last, so the app id and the log switch are already set when the module starts.
        AdsSdk.INSTANCE.init(app);
    }

    public static void initialize(Context context, InitSource.Feature feature)
    {
        initialize(context, UbeeOptions.getInstance(context), feature);
    }
}
