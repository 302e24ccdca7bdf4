/*
 * Gathers location-related device state and writes it, together with the app, OS, device, ad and
 * network fields inherited from UserRequestParams, into either a JSONObject or a
 * String-to-Serializable map. The static load methods fill the permission lists and the Play
 * services, Wi-Fi and provider status objects. They must run before fillJson or fillMap, which
 * dereference those objects without null checks. The two writers mirror each other in key names
 * but differ on missing values: the JSON side uses putOpt for some keys, while the map side tests
 * for null or empty and, for Wi-Fi, for an unreadable state.
 */
package com.nornera.android.location.private_;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.profile.UserRequestParams;
import com.nornera.android.core.util.GooglePlayServicesHelper;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request parameters describing the app, the device and its location related state.
 */
public class LocationRequestParams extends UserRequestParams
{
	private static final String LOG_TAG = Logger.makeTag(LocationRequestParams.class);
	/**
	 * Permissions requested in the manifest; null until loadPermissions runs.
	 */
	private List<String> permissions;
	/**
	 * Subset of permissions that Validator reports as enabled, rebuilt by loadRuntimePermissions.
	 */
	private List<String> runtimePermissions;
	/**
	 * Each status object stays null until its load method runs; the matching put methods read it
	 * directly.
	 */
	private PlayServicesStatus playServicesStatus;
	private WifiStatus wifiStatus;
	private ProviderStatus providerStatus;

	/**
	 * Writes every field group in a fixed order. Any JSONException is rethrown as
	 * InvalidMappingException with the same message, so callers handle one exception type.
	 */
	public void fillJson(@NonNull final JSONObject json) throws InvalidMappingException
	{
		try
		{
			putTimezone(json);
			putTimestamp(json);
			putHour(json);
			// App Specific
			putPackageName(json);
			// Phone Specific
			putSdkInfo(json);
			putOsInfo(json);
			putDeviceInfo(json);
			putAdInfo(json);
			putCountryOperators(json);
			putConnectionInfo(json);
			putPermissions(json);
			putRuntimePermissions(json);
			putPlayServicesInfo(json);
			putWifiInfo(json);
			putProviderInfo(json);
		}
		catch (JSONException e)
		{
			throw new InvalidMappingException(e.getMessage(), e);
		}
	}

	/**
	 * Same groups and keys as fillJson, but with no checked exception; values that fail the
	 * map-side emptiness checks are left out instead of stored.
	 */
	public void fillMap(@NonNull Map<String, Serializable> map)
	{
		putTimezone(map);
		putTimestamp(map);
		putHour(map);
		// App Specific
		putPackageName(map);
		// Phone Specific
		putSdkInfo(map);
		putOsInfo(map);
		putDeviceInfo(map);
		putAdInfo(map);
		putCountryOperators(map);
		putConnectionInfo(map);
		putPermissions(map);
		putRuntimePermissions(map);
		putPlayServicesInfo(map);
		putWifiInfo(map);
		putProviderInfo(map);
	}

	private void putTimezone(final JSONObject json) throws JSONException
	{
		json.put("tz", mTimezone);
	}

	private void putTimezone(final Map<String, Serializable> map)
	{
		map.put("tz", mTimezone);
	}

	private void putTimestamp(final JSONObject json) throws JSONException
	{
		json.put("ts", mTimestamp);
	}

	private void putTimestamp(Map<String, Serializable> map)
	{
		map.put("ts", mTimestamp);
	}

	private void putHour(JSONObject json) throws JSONException
	{
		json.put("hour", mHour);
	}

	private void putHour(Map<String, Serializable> map)
	{
		map.put("hour", mHour);
	}

	// App Specific

	public void putPackageName(JSONObject json) throws JSONException
	{
		json.put("app_package_name", mPackageName);
	}

	public void putPackageName(Map<String, Serializable> map)
	{
		map.put("app_package_name", mPackageName);
	}

	// Phone Specific

	public void putSdkInfo(JSONObject json) throws JSONException
	{
		// sdk_code and sdk_code_version both receive the same code value.
		json.put("sdk_version", mSdkVersionName);
		json.put("sdk_code", mSdkCodeVersion);
		json.put("sdk_code_version", mSdkCodeVersion);
	}

	public void putSdkInfo(Map<String, Serializable> map)
	{
		map.put("sdk_version", mSdkVersionName);
		map.put("sdk_code", mSdkCodeVersion);
		map.put("sdk_code_version", mSdkCodeVersion);
	}

	public void putOsInfo(JSONObject json) throws JSONException
	{
		json.put("os", mOsName);
		json.put("os_version", mOsVersionCode);
	}

	public void putOsInfo(Map<String, Serializable> map)
	{
		map.put("os", mOsName);
		// The map stores the OS version code as a String, while the JSON variant stores the field
		// value as is.
		map.put("os_version", String.valueOf(mOsVersionCode));
	}

	public void putDeviceInfo(JSONObject json) throws JSONException
	{
		json.put("model", mDeviceModel);
		json.put("manufacturer", mDeviceManufacturer);
		json.put("device", mDeviceDesignName);
		json.put("density_ratio", mScreenDensityRatio);
	}

	private void putDeviceInfo(Map<String, Serializable> map)
	{
		map.put("model", mDeviceModel);
		map.put("manufacturer", mDeviceManufacturer);
		map.put("device", mDeviceDesignName);
		map.put("density_ratio", mScreenDensityRatio);
	}

	public void putAdInfo(JSONObject json) throws JSONException
	{
		json.put("mad_id", mAdIdentifier);
		// putOpt skips the key when the value is null, so google_aid and ad_tracking_enabled are
		// left out rather than set to null.
		json.putOpt("google_aid", mGoogleAId);
		json.putOpt("ad_tracking_enabled", mAdTrackingEnabled);
		json.put("ilm_id", mNorneRaId);
	}

	public void putAdInfo(Map<String, Serializable> map)
	{
		map.put("mad_id", mAdIdentifier);
		// Only a non-empty ad id is stored; here ad_tracking_enabled is put without a check.
		if (!Validator.isNullOrEmpty(mGoogleAId))
		{
			map.put("google_aid", mGoogleAId);
		}
		map.put("ad_tracking_enabled", mAdTrackingEnabled);
		map.put("ilm_id", mNorneRaId);
	}

	private void putCountryOperators(final JSONObject json) throws JSONException
	{
		// Each list is written only when non-null and non-empty, wrapped in a JSONArray.
		if (!Validator.isNullOrEmpty(mSimCountryISO))
		{
			json.put("sim_country_iso_list", new JSONArray(mSimCountryISO));
		}
		if (!Validator.isNullOrEmpty(mNetworkCountryISO))
		{
			json.put("net_country_iso_list", new JSONArray(mNetworkCountryISO));
		}
		if (!Validator.isNullOrEmpty(mSimOperator))
		{
			json.put("sim_operator_list", new JSONArray(mSimOperator));
		}
		if (!Validator.isNullOrEmpty(mNetworkOperator))
		{
			json.put("net_operator_list", new JSONArray(mNetworkOperator));
		}
	}

	private void putCountryOperators(final Map<String, Serializable> map)
	{
		if (!Validator.isNullOrEmpty(mSimCountryISO))
		{
			// A new ArrayList gives the map a Serializable copy that later changes to the source
			// list do not affect.
			map.put("sim_country_iso_list", new ArrayList<>(mSimCountryISO));
		}
		if (!Validator.isNullOrEmpty(mNetworkCountryISO))
		{
			map.put("net_country_iso_list", new ArrayList<>(mNetworkCountryISO));
		}
		if (!Validator.isNullOrEmpty(mSimOperator))
		{
			map.put("sim_operator_list", new ArrayList<>(mSimOperator));
		}
		if (!Validator.isNullOrEmpty(mNetworkOperator))
		{
			map.put("net_operator_list", new ArrayList<>(mNetworkOperator));
		}
	}

	private void putConnectionInfo(JSONObject json) throws JSONException
	{
		// putOpt drops null connection types; the map variant also drops empty values.
		json.putOpt("con", mConnectionType);
		json.putOpt("mob_con_type", mMobileConnectionType);
	}

	private void putConnectionInfo(Map<String, Serializable> map)
	{
		if (!Validator.isNullOrEmpty(mConnectionType))
		{
			map.put("con", mConnectionType);
		}
		if (!Validator.isNullOrEmpty(mMobileConnectionType))
		{
			map.put("mob_con_type", mMobileConnectionType);
		}
	}

	private void putPermissions(JSONObject json) throws JSONException
	{
		// An empty list writes no key at all, not an empty array.
		if (!Validator.isNullOrEmpty(permissions))
		{
			json.put("permissions", new JSONArray(permissions));
		}
	}

	private void putPermissions(Map<String, Serializable> map)
	{
		if (!Validator.isNullOrEmpty(permissions))
		{
			map.put("permissions", new ArrayList<>(permissions));
		}
	}

	private void putPlayServicesInfo(JSONObject json) throws JSONException
	{
		// Requires loadPlayServicesStatus to have run first.
		json.put("has_google_play_services", playServicesStatus.playServicesAvailable);
		json.put("has_google_play_ads", playServicesStatus.adsAvailable);
		json.put("has_google_play_location", playServicesStatus.locationAvailable);
		json.put("google_play_services_version", playServicesStatus.playServicesVersion);
	}

	private void putPlayServicesInfo(Map<String, Serializable> map)
	{
		map.put("has_google_play_services", playServicesStatus.playServicesAvailable);
		map.put("has_google_play_ads", playServicesStatus.adsAvailable);
		map.put("has_google_play_location", playServicesStatus.locationAvailable);
		map.put("google_play_services_version", playServicesStatus.playServicesVersion);
	}

	private void putRuntimePermissions(final JSONObject json) throws JSONException
	{
		if (!Validator.isNullOrEmpty(runtimePermissions))
		{
			json.put("runtime_permissions", new JSONArray(runtimePermissions));
		}
	}

	private void putRuntimePermissions(final Map<String, Serializable> map)
	{
		if (!Validator.isNullOrEmpty(runtimePermissions))
		{
			map.put("runtime_permissions", new ArrayList<>(runtimePermissions));
		}
	}

	private void putWifiInfo(final JSONObject json) throws JSONException
	{
		// JSON always gets both keys, so an unreadable state (-1) is reported as wifi_enabled
		// false.
		json.put("wifi_enabled", wifiStatus.isWifiOn());
		json.put("wifi_background_scan_enabled", wifiStatus.isBackgroundScanEnabled());
	}

	private void putWifiInfo(final Map<String, Serializable> map)
	{
		// The map omits both keys when the state is -1, which loadWifiStatus sets when
		// ACCESS_WIFI_STATE is not granted.
		if (wifiStatus.isWifiAvailable())
		{
			map.put("wifi_enabled", wifiStatus.isWifiOn());
			map.put("wifi_background_scan_enabled", wifiStatus.isBackgroundScanEnabled());
		}
	}

	private void putProviderInfo(final JSONObject json) throws JSONException
	{
		// Values are already gated on location permissions by loadProviderStatus.
		json.put("gps_provider_enabled", providerStatus.isGpsEnabled());
		json.put("network_provider_enabled", providerStatus.isNetworkEnabled());
	}

	private void putProviderInfo(final Map<String, Serializable> map)
	{
		map.put("gps_provider_enabled", providerStatus.isGpsEnabled());
		map.put("network_provider_enabled", providerStatus.isNetworkEnabled());
	}


	/**
	 * Appends the manifest's requested permissions to params.permissions, creating the list if it
	 * is null; a second call appends the same entries again. A failed package lookup or runtime
	 * error is ignored, leaving the list as it was.
	 */
	static void loadPermissions(@NonNull Context context, LocationRequestParams params)
	{
		if (params.permissions == null)
		{
			params.permissions = new ArrayList<>();
		}
		try
		{
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

			// requestedPermissions is null when the manifest declares no permissions.
			if (packageInfo.requestedPermissions != null)
			{
				Collections.addAll(params.permissions, packageInfo.requestedPermissions);
			}
		}

		catch (final PackageManager.NameNotFoundException | RuntimeException e)
		{
		}
	}

	static void loadPlayServicesStatus(@NonNull Context context, LocationRequestParams params)
	{
		boolean playServicesAvailable = GooglePlayServicesHelper.isGooglePlayServicesAvailable(context);
		boolean adsAvailable = GooglePlayServicesHelper.isAdvertisingIdClientClassAvailable(context);
		boolean locationAvailable = GooglePlayServicesHelper.isGeofenceClassAvailable(context);
		int playServicesVersion = GooglePlayServicesHelper.getGooglePlayServicesVersion(context);
		// Constructor argument order is version, ads, location, then overall availability.
		params.playServicesStatus = new PlayServicesStatus(playServicesVersion, adsAvailable, locationAvailable, playServicesAvailable);
	}

	/**
	 * Must follow loadPermissions. It replaces runtimePermissions with the declared permissions
	 * that are enabled, in their declared order. With none declared, the list is empty and
	 * putRuntimePermissions writes nothing.
	 */
	static void loadRuntimePermissions(Context context, LocationRequestParams params)
	{
		params.runtimePermissions = new ArrayList<>();
		if (params.permissions != null)
		{
			for (String permission : params.permissions)
			{
				if (Validator.isPermissionEnabled(context, permission))
				{
					params.runtimePermissions.add(permission);
				}
			}
		}
	}

	/**
	 * Encodes Wi-Fi as -1 when ACCESS_WIFI_STATE is not granted, otherwise 1 for on and 0 for off.
	 * isScanAlwaysAvailable exists only from API 18, so on older versions the flag stays false.
	 * Example: permission granted, Wi-Fi off, API 17 gives WifiStatus(0, false).
	 */
	static void loadWifiStatus(Context context, LocationRequestParams params)
	{
		Context appContext = context.getApplicationContext();
		WifiManager wiFiManager =(WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
		int wifiState = -1;
		boolean isBackgroundScanning = false;
		if (Validator.isPermissionEnabled(appContext, Manifest.permission.ACCESS_WIFI_STATE))
		{
			if (Validator.isAboveOrEqualsToAndroid18())
			{
				isBackgroundScanning = wiFiManager.isScanAlwaysAvailable();
			}
			wifiState = wiFiManager.isWifiEnabled() ? 1 : 0;
		}
		params.wifiStatus = new WifiStatus(wifiState, isBackgroundScanning);
	}

	/**
	 * A provider counts as enabled only if the app may use it: GPS needs fine location, and
	 * network accepts fine or coarse. Short-circuiting means LocationManager is queried only when
	 * permission allows. Example: coarse only, with both providers on, gives gps false and network
	 * true. Permission checks read AppContext.get(), while the manager comes from the passed
	 * context.
	 */
	static void loadProviderStatus(Context context, LocationRequestParams params)
	{
		//noinspection ResourceType
		LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		boolean isFineLocation = Validator.isPermissionEnabled(AppContext.get(), Manifest.permission
				.ACCESS_FINE_LOCATION);
		boolean isCoarseLocation = Validator.isPermissionEnabled(AppContext.get(), Manifest.permission
				.ACCESS_COARSE_LOCATION);
		boolean gpsEnabled = isFineLocation && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = (isFineLocation || isCoarseLocation) && locationManager.isProviderEnabled(LocationManager
				.NETWORK_PROVIDER);

		params.providerStatus = new ProviderStatus(gpsEnabled, networkEnabled);
	}

	/**
	 * wifiState is -1 when unreadable, 1 when on, 0 when off.
	 */
	public static class WifiStatus
	{
		private int wifiState;
		private boolean backgroundScanEnabled;

		WifiStatus(int wifiState, boolean backgroundScanning)
		{
			this.wifiState = wifiState;
			this.backgroundScanEnabled = backgroundScanning;
		}

		public boolean isWifiAvailable()
		{
			// Only -1 counts as unavailable.
			return wifiState != -1;
		}

		public boolean isWifiOn()
		{
			return wifiState == 1;
		}

		public boolean isBackgroundScanEnabled()
		{
			return backgroundScanEnabled;
		}
	}

	public static class ProviderStatus
	{
		private boolean gpsEnabled;
		private boolean networkEnabled;

		ProviderStatus(boolean gpsEnabled, boolean networkEnabled)
		{
			this.gpsEnabled = gpsEnabled;
			this.networkEnabled = networkEnabled;
		}

		public boolean isGpsEnabled()
		{
			return gpsEnabled;
		}

		public boolean isNetworkEnabled()
		{
			return networkEnabled;
		}
	}

	/**
	 * Package-visible fields are read directly by the put methods.
	 */
	@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
	public static class PlayServicesStatus
	{
		int playServicesVersion;
		boolean adsAvailable;
		boolean locationAvailable;
		boolean playServicesAvailable;

		PlayServicesStatus(int playServicesVersion, boolean adsAvailable, boolean locationAvailable, boolean playServicesAvailable)
		{
			this.playServicesVersion = playServicesVersion;
			this.adsAvailable = adsAvailable;
			this.locationAvailable = locationAvailable;
			this.playServicesAvailable = playServicesAvailable;
		}
	}
}
