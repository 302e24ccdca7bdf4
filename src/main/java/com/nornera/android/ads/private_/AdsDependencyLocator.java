/*
 * Static access point for the ads services held in a registered AdsDependencyBundle.
 * registerDependencyBundle stores the bundle in DependencyProvider under a fixed key, and every
 * getter reads it back under that same key, reaching core services through the bundle's core
 * bundle. Each getter catches the NullPointerException raised when something in that chain is
 * null, typically before registration, and returns a ProxyUtils proxy of the requested interface
 * instead of failing.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.ads.core.AdsCoreModule;
import com.nornera.android.ads.core.OptionsProvider;
import com.nornera.android.ads.notification.AdsNotificationManager;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionsHandler;
import com.nornera.android.core.provider.CoreDependencyBundle;
import com.nornera.android.core.provider.DependencyProvider;
import com.nornera.android.core.util.MemoryCache;
import com.nornera.android.core.util.ProxyUtils;
import com.nornera.android.core.util.ScreenHelper;
import com.nornera.android.core.util.time.TimeProvider;

/**
 * @exclude
 */
public class AdsDependencyLocator
{

    private static final String TAG = Logger.makeTag(AdsDependencyLocator.class);


    public static void registerDependencyBundle(AdsDependencyBundle bundle)
    {
        // The key must match the one in getDependencyBundle, or every getter falls back to a
        // proxy.
        DependencyProvider.registerDependencyBundle("K6H24J55:009DNSGAS", bundle);
    }

    /**
     * A NullPointerException is thrown when the bundle or its core bundle is null, and also when
     * getErrorNotifier itself throws one; either way a proxy is returned. The other getters follow
     * the same pattern.
     */
    public static ErrorNotifier getErrorNotifier2()
    {
        try
        {
            return getCoreDependencyBundle().getErrorNotifier();
        }
        catch (NullPointerException e)
        {
            return createProxy(ErrorNotifier.class);
        }
    }

    public static PermissionsHandler getPermissionsHandler2()
    {
        try
        {
            return getCoreDependencyBundle().getPermissionsHandler();
        }
        catch (NullPointerException e)
        {
            return createProxy(PermissionsHandler.class);
        }
    }

    public static TimeProvider getTimeProvider2()
    {
        try
        {
            return getCoreDependencyBundle().getTimeProvider();
        }
        catch (NullPointerException e)
        {
            return createProxy(TimeProvider.class);
        }
    }

    public static MemoryCache getMemoryCache2()
    {
        try
        {
            return getCoreDependencyBundle().getMemoryCache();
        }
        catch (NullPointerException e)
        {
            return createProxy(MemoryCache.class);
        }
    }

    public static ScreenHelper getScreenHelper2()
    {
        try
        {
            return getCoreDependencyBundle().getScreenHelper();
        }
        catch (NullPointerException e)
        {
            return createProxy(ScreenHelper.class);
        }
    }

    public static AdEventListener2 getAdsModule()
    {
        try
        {
            return getDependencyBundle().getAdsModule();
        }
        catch (NullPointerException e)
        {
            return createProxy(AdEventListener2.class);
        }
    }

    public static ConfigHandler getConfigHandler()
    {
        try
        {
            return getDependencyBundle().getConfigHandler();
        }
        catch (NullPointerException e)
        {
            return createProxy(ConfigHandler.class);
        }
    }

    public static AdsNotificationManager getNotificationManager()
    {
        try
        {
            return getDependencyBundle().getNotificationManager();
        }
        catch (NullPointerException e)
        {
            return createProxy(AdsNotificationManager.class);
        }
    }

    public static AdsCoreModule getAdsCoreModule()
    {
        try
        {
            return getDependencyBundle().getCoreModule();
        }
        catch (NullPointerException e)
        {
            return createProxy(AdsCoreModule.class);
        }
    }

    public static OptionsProvider getAdsOptions()
    {
        try
        {
            return getDependencyBundle().getOptionsProvider();
        }
        catch (NullPointerException e)
        {
            return createProxy(OptionsProvider.class);
        }
    }

    private static AdsDependencyBundle getDependencyBundle()
    {
        // The cast assumes anything stored under this key is an AdsDependencyBundle; a
        // ClassCastException is not caught by the getters.
        return (AdsDependencyBundle)DependencyProvider.getDependencyBundle("K6H24J55:009DNSGAS");
    }

    private static CoreDependencyBundle getCoreDependencyBundle() throws NullPointerException
    {
        return getDependencyBundle().getCoreBundle();
    }

    private static <T> T createProxy(Class<T> cls)
    {
        // The proxy is given this class's tag and a message saying the SDK must be initiated
        // first.
        return ProxyUtils.getProxyInstance(cls, TAG, "The SDK must be initiated before calling this method.");
    }
}
