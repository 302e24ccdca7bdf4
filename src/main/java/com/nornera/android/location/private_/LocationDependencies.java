/*
 * Wires the location module's services from a core bundle. The constructor takes the error
 * notifier, time provider and user applications manager from core and builds a
 * LocationConfigHandler from them. It then builds a LocationAnalyticsReporter that receives that
 * handler, and exposes the reporter typed as GeofenceListener.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.profile.UserApplicationsManager;
import com.nornera.android.core.provider.CoreDependencyBundle;
import com.nornera.android.core.util.time.TimeProvider;
import com.nornera.android.location.InLocoOptions;

public final class LocationDependencies implements LocationDependencyBundle
{

	private CoreDependencyBundle core;
	private LocationConfigApi locationDependencies;
	private GeofenceListener config;

	public LocationDependencies(Context context, InLocoOptions options, CoreDependencyBundle core)
	{
		this.core = core;
		ErrorNotifier errorNotifier = core.getErrorNotifier();
		TimeProvider timeProvider = core.getTimeProvider();
		UserApplicationsManager userApplicationsManager = core.getUserApplicationsManager();

		locationDependencies = new LocationConfigHandler(
				context,
				errorNotifier,
				timeProvider);

		// Must come after the handler is created, because setConfigHandler receives the
		// locationDependencies field and would otherwise be given null.
		config = new LocationAnalyticsReporter.ReporterBuilder()
					.setContext(context)
					.setConfigHandler(locationDependencies)
					.setErrorNotifier(errorNotifier)
					.setTimeProvider(timeProvider)
					.setUserApplicationsManager(userApplicationsManager)
					.build();
	}

	@Override
	public CoreDependencyBundle getCoreDependencies()
	{
		return core;
	}

	@Override
	public GeofenceListener getConfig()
	{
		return config;
	}

	@Override
	public LocationConfigApi getLocationDependencies()
	{
		return locationDependencies;
	}
}
