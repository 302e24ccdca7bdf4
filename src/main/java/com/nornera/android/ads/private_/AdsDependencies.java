/*
 * Builds the ads SDK's service objects once, in dependency order, and hands them out through the
 * AdsDependencyBundle getters. The error notifier and time provider are taken from the core bundle
 * and shared by the config handler and the event tracker. Each getter returns the same instance
 * every time it is called.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import in.ubee.api.UbeeOptions;
import com.nornera.android.ads.core.AdsCoreModule;
import com.nornera.android.ads.core.AdsCoreModuleImpl;
import com.nornera.android.ads.core.OptionsProvider;
import com.nornera.android.ads.core.OptionsProviderImpl;
import com.nornera.android.ads.notification.AdsNotificationManager;
import com.nornera.android.ads.notification.AdsNotificationManagerImpl;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.provider.CoreDependencyBundle;
import com.nornera.android.core.util.time.TimeProvider;

/**
 * @exclude
 */
public class AdsDependencies implements AdsDependencyBundle
{

    private CoreDependencyBundle coreBundle;

    private AdEventListener2 adsModule;

    private ConfigHandler configHandler;

    private AdsNotificationManager notificationManager;

    private OptionsProvider optionsProvider;

    private AdsCoreModule coreModule;


    public AdsDependencies(Context context, UbeeOptions adsOptions, CoreDependencyBundle bundle)
    {
        // Kept so that the locator can reach core services such as the error notifier through
        // getCoreBundle.
        this.coreBundle = bundle;
        ErrorNotifier errorNotifier = bundle.getErrorNotifier();
        TimeProvider timeProvider = bundle.getTimeProvider();

        // Created before the notification manager, which takes it as an argument.
        coreModule = new AdsCoreModuleImpl();

        // The config handler is created before the event tracker because the tracker is given it.
        configHandler = new AdsConfigHandler(context, errorNotifier, timeProvider);
        adsModule = new AdEventTracker(context, configHandler, errorNotifier, timeProvider);
        notificationManager = new AdsNotificationManagerImpl(context, coreModule, errorNotifier);
        optionsProvider = new OptionsProviderImpl(context, adsOptions);
    }

    @Override
    public CoreDependencyBundle getCoreBundle()
    {
        return this.coreBundle;
    }

    @Override
    public AdEventListener2 getAdsModule()
    {
        return adsModule;
    }

    @Override
    public ConfigHandler getConfigHandler()
    {
        return configHandler;
    }

    @Override
    public AdsNotificationManager getNotificationManager()
    {
        return notificationManager;
    }

    @Override
    public AdsCoreModule getCoreModule()
    {
        return coreModule;
    }

    @Override
    public OptionsProvider getOptionsProvider()
    {
        return optionsProvider;
    }
}
