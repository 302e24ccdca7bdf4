/*
 * Contract for the set of ads services that a single registered bundle must supply, including the
 * core bundle it was built on, so that AdsDependencyLocator can fetch all of them from one place.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.ads.core.AdsCoreModule;
import com.nornera.android.ads.core.OptionsProvider;
import com.nornera.android.ads.notification.AdsNotificationManager;
import com.nornera.android.core.provider.CoreDependencyBundle;
import com.nornera.android.core.provider.DependencyBundle;

/**
 * @exclude
 */
public interface AdsDependencyBundle extends DependencyBundle
{

    /**
     * The core bundle the ads services were built on; the locator reads every core service through
     * it.
     */
    CoreDependencyBundle getCoreBundle();

    AdEventListener2 getAdsModule();

    ConfigHandler getConfigHandler();

    AdsNotificationManager getNotificationManager();

    AdsCoreModule getCoreModule();

    OptionsProvider getOptionsProvider();

}
