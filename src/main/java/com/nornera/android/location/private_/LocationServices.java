/*
 * Static access point to the location module's dependencies, stored in DependencyProvider under
 * one fixed key by registerDependencyBundle. Each getter reads the registered bundle. When that
 * chain hits a null and throws NullPointerException, the getter returns a ProxyUtils proxy tagged
 * with a message that the SDK must be initiated. Core services are taken from the bundle's core
 * dependencies, while the config listener and LocationConfigApi come from the bundle itself.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionsHandler;
import com.nornera.android.core.provider.CoreDependencyBundle;
import com.nornera.android.core.provider.DependencyProvider;
import com.nornera.android.core.schedulers.Scheduler;
import com.nornera.android.core.util.ProxyUtils;
import com.nornera.android.core.util.ScreenHelper;
import com.nornera.android.core.util.time.TimeProvider;

public class LocationServices
{

	private static final String TAG = Logger.makeTag(LocationServices.class);

	public static void registerDependencyBundle(LocationDependencyBundle bundle)
	{
		// The key must match the one read in getDependencyBundle, or lookups will not find this
		// bundle.
		DependencyProvider.registerDependencyBundle("LA8RBAKDSD:PAGFMDLQE34", bundle);
	}

	public static ErrorNotifier getErrorNotifier()
	{
		ErrorNotifier errorNotifier;
		try
		{
			// Catching NullPointerException means the caller gets a proxy instead of a crash when
			// the bundle or its core dependencies are null.
			errorNotifier = getCoreDependencies().getErrorNotifier();
		}
		catch (NullPointerException e)
		{
			errorNotifier = getProxyInstance(ErrorNotifier.class);
		}
		return errorNotifier;
	}

	public static PermissionsHandler getPermissionsHandler()
	{
		PermissionsHandler permissionsHandler;
		try
		{
			permissionsHandler = getCoreDependencies().getPermissionsHandler();
		}
		catch (NullPointerException e)
		{
			permissionsHandler = getProxyInstance(PermissionsHandler.class);
		}
		return permissionsHandler;
	}

	public static TimeProvider getTimeProvider()
	{
		TimeProvider timeProvider;
		try
		{
			timeProvider = getCoreDependencies().getTimeProvider();
		}
		catch (NullPointerException e)
		{
			timeProvider = getProxyInstance(TimeProvider.class);
		}
		return timeProvider;
	}

	public static Scheduler getScheduler()
	{
		Scheduler scheduler;
		try
		{
			scheduler = getCoreDependencies().getScheduler();
		}
		catch (NullPointerException e)
		{
			scheduler = getProxyInstance(Scheduler.class);
		}
		return scheduler;
	}

	public static ScreenHelper getScreenHelper()
	{
		ScreenHelper screenHelper;
		try
		{
			screenHelper = getCoreDependencies().getScreenHelper();
		}
		catch(NullPointerException e)
		{
			screenHelper = getProxyInstance(ScreenHelper.class);
		}
		return screenHelper;
	}

	public static GeofenceListener getConfig()
	{
		GeofenceListener listener;
		try
		{
			listener = getDependencyBundle().getConfig();
		}
		catch (NullPointerException e)
		{
			listener = getProxyInstance(GeofenceListener.class);
		}
		return listener;
	}

	public static LocationConfigApi getLocationDependencies()
	{
		LocationConfigApi dependencies;
		try
		{
			dependencies = getDependencyBundle().getLocationDependencies();
		}
		catch (NullPointerException e)
		{
			dependencies = getProxyInstance(LocationConfigApi.class);
		}
		return dependencies;
	}

	private static LocationDependencyBundle getDependencyBundle()
	{
		// A bundle of a different type under this key would throw ClassCastException, which the
		// getters do not catch.
		return (LocationDependencyBundle) DependencyProvider.getDependencyBundle("LA8RBAKDSD:PAGFMDLQE34");
	}

	/**
	 * Throws NullPointerException when the lookup yields null; the public getters depend on that
	 * to pick the proxy.
	 */
	private static CoreDependencyBundle getCoreDependencies() throws NullPointerException
	{
		return getDependencyBundle().getCoreDependencies();
	}

	private static <T> T getProxyInstance(Class<T> clazz)
	{
		return ProxyUtils.getProxyInstance(clazz, TAG, "The SDK must be initiated before calling this method.");
	}

}
