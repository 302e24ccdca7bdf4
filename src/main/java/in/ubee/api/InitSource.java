/*
 * Maps each switchable feature to an ads SDK module and answers whether that feature is usable.
 * Strict mode follows the environment's production flag.
 */
package in.ubee.api;

import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.core.AdsSdk;
import com.nornera.android.core.Environment;
import com.nornera.android.core.Module;

/**
 * The SDK's parts that can be switched on, as the ads SDK's modules: SDK (started by
 * {@link SdkInitializer}) and ADS (valid while the SDK is started and has had no critical error).
 */
public final class InitSource
{
    public enum Feature
    {
        SDK(AdsSdk.INSTANCE), ADS(AdsModules.ADS);

        private final Module<Object> module;

        Feature(Module<Object> module)
        {
            this.module = module;
        }

        public boolean isEnabled()
        {
            // Both conditions must hold: a valid module is not usable while AdsSdk is inactive.
            // For SDK, both conditions test the same object.
            return module.isValid() && AdsSdk.INSTANCE.isActive();
        }

        public Module<Object> getModule()
        {
            return module;
        }
    }

    private InitSource()
    {
    }

    /** Production apps get the strict limits (e.g. the longer least refresh interval of banners). */
    public static boolean isStrictMode()
    {
        return Environment.isProductionEnvironment();
    }
}
