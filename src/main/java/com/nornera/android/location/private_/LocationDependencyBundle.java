/*
 * Contract for the location module's bundle: the core bundle, the GeofenceListener config and the
 * LocationConfigApi.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.provider.CoreDependencyBundle;
import com.nornera.android.core.provider.DependencyBundle;

public interface LocationDependencyBundle extends DependencyBundle
{
	CoreDependencyBundle getCoreDependencies();

	GeofenceListener getConfig();

	LocationConfigApi getLocationDependencies();
}
