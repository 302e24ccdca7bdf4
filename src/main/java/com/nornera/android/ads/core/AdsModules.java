/*
 * Seven fixed instances serve as labels for error reports; BaseAdFragment, for one, reports under
 * ADS. isValid combines the base module's own state with AdsSdk.INSTANCE's, so invalidating the
 * SDK alone turns every one of them off.
 */
package com.nornera.android.ads.core;

import com.nornera.android.core.Module;

/**
 * The ads SDK's parts, as modules that errors are reported against and that are switched off by a
 * critical error. Each is valid only while the SDK itself ({@link AdsSdk}) is.
 */
public class AdsModules extends Module<Object>
{
    public static final AdsModules CONFIG = new AdsModules("Ads - Config");
    public static final AdsModules ADS = new AdsModules("Ads - Ads");
    public static final AdsModules TARGETING = new AdsModules("Ads - Targeting");
    public static final AdsModules ANALYTICS = new AdsModules("Ads - Analytics");
    public static final AdsModules REGISTRATION = new AdsModules("Ads - Registration");
    public static final AdsModules NOTIFIER_CONFIG = new AdsModules("Ads - Notifier");
    public static final AdsModules ADS_SDK = new AdsModules("Ads - Sdk Components");

    public AdsModules(String name)
    {
        super(name);
    }

    @Override
    public boolean isValid()
    {
        return super.isValid() && AdsSdk.INSTANCE.isValid();
    }

    /**
     * These modules have no start step of their own; the work happens in AdsSdk's onStart and
     * onStartInBackground.
     */
    @Override
    public boolean requiresInitialization()
    {
        return false;
    }
}
