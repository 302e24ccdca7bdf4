/*
 * Keeps one process-wide tracker that asks the network location provider for a single fix and
 * turns it into latitude and longitude query parameters. Callers register interest with
 * startWatching under a timestamp key and release it with stopWatching. Updates are removed once
 * every key is released, or as soon as onLocationChanged receives a fix, which also clears all
 * keys. The time of each fix is stored in default shared preferences, so startWatching skips new
 * requests until updateIntervalMs has passed. Fixes only arrive after startWatching has registered
 * this listener, and that call is also what loads the preferences used to save the fix time.
 */
package com.nordenor.android.sdk.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.util.AdClientLog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class LocationTracker implements LocationListener {

    /**
     * Created lazily by getInstance under the class lock, so all callers share the same watch
     * state.
     */
    private static LocationTracker instance;

    private LocationManager locationManager;
    private Location lastLocation;
    /**
     * Written by onLocationChanged, which is not synchronized, and read by the synchronized
     * methods; volatile makes that write visible to them.
     */
    private volatile boolean watching;
    private SharedPreferences preferences;
    /**
     * One hour (3,600,000 ms), the minimum gap between fixes that isLocationUpdateDue enforces.
     */
    private long updateIntervalMs = 3600000L;
    /**
     * Keys of callers still waiting for a fix. Being a set, registering the same timestamp twice
     * keeps one entry, so one stopWatching call releases it.
     */
    private CopyOnWriteArraySet<Long> watchTimestamps = new CopyOnWriteArraySet<Long>();
    /**
     * Filled only by onLocationChanged; until the first fix it is empty and getParamsQuery returns
     * an empty string.
     */
    private Map<ParamsType, Double> locationParams = new HashMap<ParamsType, Double>();

    private LocationTracker() {
    }

    public static synchronized LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
        }

        return instance;
    }

    /**
     * True only when system location is switched on and coarse or fine permission is granted. On
     * API 19+ LOCATION_MODE is read; if the setting is missing the mode stays 0, which is
     * LOCATION_MODE_OFF, so location counts as off. Older versions treat a non-empty
     * allowed-providers list as on.
     */
    public boolean isLocationEnabled(Context context) {
        boolean isFeatureEnabled = false, isAccessLocationGranted = false;
        if (Build.VERSION.SDK_INT >= 19) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            isFeatureEnabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isFeatureEnabled = !TextUtils.isEmpty(locationProviders);
        }
        boolean isCoarsePermissionGranted = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                                            == PackageManager.PERMISSION_GRANTED;
        boolean isFinePermissionGranted = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                                          == PackageManager.PERMISSION_GRANTED;

        isAccessLocationGranted = isCoarsePermissionGranted || isFinePermissionGranted;
        return isFeatureEnabled && isAccessLocationGranted;
    }

    public synchronized boolean isWatching() {
        return watching;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix ends the current watch: it is stored, published as parameters and timestamped,
        // then updates are removed and every waiting key is dropped, so the next request waits for
        // the interval.
        lastLocation = location;
        AdClientLog.d("AdClientSDK", "[GPSSDK] : Location update received " + lastLocation);
        locationParams.put(ParamsType.LATITUDE, location.getLatitude());
        locationParams.put(ParamsType.LONGITUDE, location.getLongitude());
        saveLastLocationTime();

        if (locationManager != null) {
            watching = false;
            watchTimestamps.clear();
            AdClientLog.d("AdClientSDK", "[GPSSDK] : Remove updates for locationManager" + lastLocation);
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Each entry becomes urlField=value, joined by "&" and prefixed with "&" so it can be appended
     * to an existing query. Two entries with fields A and B give "&A=1.5&B=2.0"; order follows
     * HashMap iteration.
     */
    public String getParamsQuery() {
        StringBuilder tmp = new StringBuilder();

        int i = locationParams.size();
        // Join params
        for (Map.Entry<ParamsType, Double> e : locationParams.entrySet()) {
            tmp.append(e.getKey().getUrlField()).append("=").append(e.getValue());
            // i counts the entries still to come, so "&" goes between entries but not after the
            // last.
            if (--i > 0) {
                tmp.append("&");
            }
        }
        // Add "&" to the start of string if it is present
        if (tmp.length() > 0) {
            tmp.insert(0, "&");
        }

        return tmp.toString();
    }

    /**
     * Returns whether a location request is active once the call ends; the timestamp is recorded
     * only when a request is started or one is already running.
     */
    public synchronized boolean startWatching(Context context, long timestamp) {
        boolean result = false;

        AdClientLog.d("AdClientSDK", "[GPSSDK] : watch");

        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        // When no update is due nothing is requested and the timestamp is not stored; the current
        // watching flag is returned as is.
        if (isLocationUpdateDue()) {
            if (isLocationEnabled(context)) {
                // Sharing the running request means updates continue until every registered caller
                // has called stopWatching or a fix arrives.
                if (isWatching()) {
                    // It is already watching for location with another timestamp, add this timestamp to the set.
                    watchTimestamps.add(timestamp);
                    return true;
                }

                if (locationManager == null)
                    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                // Only the network provider is used; if it is disabled nothing is requested,
                // watching stays false and the warning below is logged.
                String provider = LocationManager.NETWORK_PROVIDER;

                try {
                    if (locationManager.isProviderEnabled(provider)) {
                        AdClientLog.d("AdClientSDK", "[GPSSDK] : requestLocationUpdates");
                        // Zero minimum time and distance deliver updates as fast as the provider
                        // can; onLocationChanged removes them after the first fix.
                        locationManager.requestLocationUpdates(provider, 0L, 0.0f, this);

                        watching = true;
                        watchTimestamps.add(timestamp);
                    }
                } catch (SecurityException e) {
                    // Thrown by requestLocationUpdates when permission is missing at call time;
                    // the call then returns false.
                    AdClientLog.d("AdClientSDK", "Cannot get location", e);
                } catch (Exception e) {
                    AdClientLog.e("AdClientSDK", "Cannot get location", e);
                }
            }

            if (!watching) {
                AdClientLog.w("AdClientSDK", "No location aware devices were found.", null);
            }
            result = watching;

        } else {
            result = watching;
        }

        return result;
    }


    /**
     * Releases one key; updates are removed and watching cleared only when no keys remain. An
     * unknown timestamp removes nothing. Returns false only if removeUpdates throws, leaving
     * watching unchanged.
     */
    public synchronized boolean stopWatching(long timestamp) {
        AdClientLog.d("AdClientSDK", "[GPSSDK] : unWatch: " + lastLocation);

        watchTimestamps.remove(timestamp);

        if (watchTimestamps.size() == 0) {
            try {
                if (locationManager != null) {
                    AdClientLog.d("AdClientSDK", "[GPSSDK] : Remove updates for locationManager: " + lastLocation);
                    locationManager.removeUpdates(this);
                }
            } catch (Exception e) {
                AdClientLog.e("AdClientSDK", e.getMessage(), e);
                return false;
            }
            watching = false;
        }

        return true;
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private void saveLastLocationTime() {
        AdClientLog.d("AdClientSDK", "[GPSSDK] : saveLastTimeOfGettingLocation");
        preferences.edit().putLong("LAST_TIME_OF_GETTING_LOCATION", Calendar.getInstance().getTimeInMillis()).apply();
    }

    /**
     * Due when no fix is held in memory, when no time is stored (the default equals now, so the
     * times match), or when over an hour has passed. A fix at 10:00 checked at 10:30 gives
     * 1,800,000 ms, not due; at 11:01 it is due.
     */
    private boolean isLocationUpdateDue() {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long lastTime = preferences.getLong("LAST_TIME_OF_GETTING_LOCATION", currentTime);
        return lastLocation == null || currentTime == lastTime || currentTime - lastTime > updateIntervalMs;
    }
}
