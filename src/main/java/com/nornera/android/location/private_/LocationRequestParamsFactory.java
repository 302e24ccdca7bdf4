/*
 * Builds LocationRequestParams in two steps. The base factory first creates and fills the common
 * user fields, then the location loaders run in order. loadRuntimePermissions must follow
 * loadPermissions because it filters that list. The constructor is private, so instances come only
 * from create().
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.profile.UserRequestParams;
import com.nornera.android.core.profile.UserRequestParamsFactory;

public class LocationRequestParamsFactory extends UserRequestParamsFactory
{
	@Override
	public UserRequestParams getUserRequestParams(Context context)
	{
		return createParams(context);
	}

	private LocationRequestParamsFactory()
	{
		// Time provider and screen helper come from LocationServices, which substitutes proxies
		// when the dependency bundle cannot be read.
		super(LocationRequestParams.class, LocationServices.getTimeProvider(), LocationServices.getScreenHelper());
	}

	public LocationRequestParams createParams(Context context)
	{
		// The cast relies on the base factory returning an instance of the class passed to super.
		LocationRequestParams params = (LocationRequestParams) super.getUserRequestParams(context);
		//Filling location specific information
		LocationRequestParams.loadPermissions(context, params);
		LocationRequestParams.loadRuntimePermissions(context, params);
		LocationRequestParams.loadPlayServicesStatus(context, params);
		LocationRequestParams.loadWifiStatus(context, params);
		LocationRequestParams.loadProviderStatus(context, params);
		return params;
	}

	public static LocationRequestParams create(Context context)
	{
		return new LocationRequestParamsFactory().createParams(context);
	}

}
