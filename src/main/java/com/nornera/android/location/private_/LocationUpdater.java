/*
 * Answers location requests either by starting fresh single-provider fixes or by returning the
 * best last known fix, and publishes each fix the platform reports to all subscribers. start
 * registers the request subscriber and a passive listener. handleRequest chooses between a fresh
 * fix, the cached fix and an error, and onLocationChanged releases waiting requests when a GPS or
 * network fix arrives. pendingRequests, updateInProgress and lastUpdateTime are shared by the
 * request path, the location callback and the timeout runnable, which are all reached through the
 * dispatcher. start must run before requests, stop or destroy, because it assigns locationManager.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.FactoryManager;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.time.TimeProvider;
import com.nornera.android.location.ComponentHandler;
import com.nornera.android.location.EventSubscriber;
import com.nornera.android.location.LocationComponent;
import com.nornera.android.location.RequestError;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class LocationUpdater
        extends LocationComponent
        implements LocationListener
{
    public static final String TAG = Logger.makeTag(LocationUpdater.class);

    /**
     * When the two last known fixes differ in time by more than this, getBestLastKnownLocation
     * picks by recency alone.
     */
    private static final long maxLocationAge = TimeUnit.MINUTES.toMillis(2);
    private static final long passiveInterval = TimeUnit.SECONDS.toMillis(30);
    /**
     * A location callback within this many milliseconds counts as fresh, so requests are answered
     * from the last known fix instead of asking the providers again.
     */
    @VisibleForTesting
    static final long recentLocationWindow = TimeUnit.SECONDS.toMillis(2);

    /**
     * Wrapped listeners waiting for the in-flight update; emptied when a GPS or network fix
     * arrives or when the timeout fires.
     */
    private Set<CountingLocationListener> pendingRequests;
    private TimeProvider timeProvider;
    private GeofenceListener locationCache;
    @VisibleForTesting
    protected LocationManager locationManager;
    /**
     * elapsedRealtime of the last location callback from any provider, passive included; zero
     * until the first one.
     */
    private long lastUpdateTime;
    /**
     * Set when single updates are requested for a type 1 request, and cleared by the next location
     * callback or by the timeout; while it is set, new requests only join pendingRequests.
     */
    private boolean updateInProgress;
    private LocationConfigApi locationPolicy;

    @VisibleForTesting
    LocationUpdater(Context context, ComponentHandler handler, LocationConfigApi locationPolicy)
    {
        super(handler);
        AppContext.set(context);
        pendingRequests = new HashSet<>();
        timeProvider = LocationServices.getTimeProvider();
        locationCache = LocationServices.getConfig();

        this.locationPolicy = locationPolicy;
    }

    @Override
    public void start()
    {
        super.start();
        // Requests arrive as events, so handleRequest runs through the dispatcher for this
        // component.
        dispatcher.register(LocationServiceRequest.class, new EventSubscriber<LocationServiceRequest>(this)
        {
            @Override
            public void onEvent(LocationServiceRequest e)
            {
                handleRequest(e.getHandler(), e.getType());
            }
        });

        locationManager = getLocationManager(AppContext.get());
        // The passive provider hands over fixes obtained by others, at most every 30 seconds and
        // after 100 metres of movement, on this component's looper; it is only used with fine
        // permission.
        if (hasFinePermission() && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))
        {
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, passiveInterval, 100, this, dispatcher
                    .getThread(this).getLooper());
        }
    }

    @Override
    public void pause()
    {
        //nothing to pause.
    }

    @Override
    public void destroy()
    {
        pendingRequests.clear();
        // Pending wrappers are dropped without any error callback before updates are removed.
        locationManager.removeUpdates(this);

        release();
    }

    @Override
    public void stop()
    {
        // Unlike destroy, stop keeps pendingRequests, so a scheduled timeout can still report to
        // them.
        locationManager.removeUpdates(this);
    }

    @VisibleForTesting
    protected LocationManager getLocationManager(Context context)
    {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @VisibleForTesting
    protected void handleRequest(GpsLocationHandler listener, int type)
    {
        boolean enableGps = isGpsUsable();
        boolean enableNetwork = isNetworkProviderUsable();

        // update request
        CountingLocationListener wrapper = new CountingLocationListener(listener);
        // A fresh fix is sought only when the last callback is older than recentLocationWindow and
        // at least one provider is usable; a recent callback leads to the cache branch, and an old
        // one with no usable provider leads to the error branch.
        if (needsFreshLocation() && (enableGps || enableNetwork))
        {
            this.pendingRequests.add(wrapper);

            // Only the first request of a burst schedules a timeout and asks the providers; later
            // requests wait on that same update.
            if (!updateInProgress)
            {
                scheduleTimeout(wrapper);
                // Only request type 1 asks the providers and sets updateInProgress; for other
                // types the wrapper waits in pendingRequests for the next GPS or network fix or
                // for the timeout.
                if (type == 1)
                {
                    if (enableGps)
                    {
                        this.locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, dispatcher
                                .getThread(this).getLooper());
                    }

                    if (enableNetwork)
                    {
                        this.locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, dispatcher
                                .getThread(this).getLooper());
                    }

                    updateInProgress = true;
                }
            }
        }
        // return cached values
        else if (!needsFreshLocation())
        {
            Location loc = getLastLocation();
            if (loc != null)
            {
                dispatcher.deliver(new GpsLocationEvent(loc, false),
                        Collections.singletonList(wrapper));
                // The cached fix is reported with changed set to false, the same flag the wrapper
                // receives.
                locationCache.reportLocation(loc, false);
            }
            else
            {
                // A callback arrived within the window but no last known fix exists, so the
                // request fails as unavailable.
                RequestError error = RequestError.unavailable(5);
                dispatcher.dispatch(error, Collections.singletonList(wrapper));
            }
        }
        // return error
        else
        {
            RequestError error = RequestError.unavailable(5);
            dispatcher.dispatch(error, Collections.singletonList(wrapper));
            // Besides the caller, locationCache is told of the failure.
            locationCache.handleResult(error);
        }
    }

    @VisibleForTesting
    protected boolean isNetworkProviderUsable()
    {
        ScanConfig scanConfig = locationPolicy.getScanConfig();
        // With no scan config the network provider counts as usable when location permission is
        // held, without checking provider state.
        return (hasLocationPermission() && (scanConfig == null ||
                (scanConfig.isNetworkProviderEnabled() &&
                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))));
    }

    @VisibleForTesting
    protected boolean isGpsUsable()
    {
        ScanConfig scanConfig = locationPolicy.getScanConfig();
        // Unlike the network check, GPS is never usable without a scan config; it also needs fine
        // permission, the config flag and the provider to be enabled.
        return (scanConfig != null &&
                hasFinePermission() && scanConfig.isGpsProviderEnabled() &&
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    @VisibleForTesting
    protected boolean hasFinePermission()
    {
        return (Validator.isPermissionEnabled(AppContext.get(),
                "android.permission.ACCESS_FINE_LOCATION"));
    }

    @VisibleForTesting
    protected boolean hasLocationPermission()
    {
        // Coarse permission alone is enough for the network provider and for its last known fix.
        return hasFinePermission() || Validator.isPermissionEnabled(AppContext.get(),
                "android.permission.ACCESS_COARSE_LOCATION");
    }


    Location getLastLocation()
    {
        return getBestLastKnownLocation();
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // The state changes run as a task posted through the dispatcher for this component, the
        // same route taken by requests and by the timeout.
        dispatcher.post(this, new Runnable()
        {
            public void run()
            {
                // The flag is read before it is cleared, so the event tells whether this fix
                // arrived while a single-update request was outstanding.
                boolean inProgress = updateInProgress;
                // Any fix, passive ones included, restarts recentLocationWindow.
                lastUpdateTime = SystemClock.elapsedRealtime();
                updateInProgress = false;

                if (location != null)
                {
                    // The fix's own time is passed through timeProvider, and the Location is
                    // changed in place before it is published.
                    location.setTime(timeProvider.getRealTimeMillis(location.getTime()));
                    GpsLocationEvent event = new GpsLocationEvent(location, inProgress);
                    dispatcher.publish(event);
                    locationCache.reportLocation(location, inProgress);

                    // Only fixes whose provider is GPS or network answer pending requests; others
                    // are published but leave the requests waiting.
                    if (LocationManager.GPS_PROVIDER.equals(location.getProvider()) ||
                            LocationManager.NETWORK_PROVIDER.equals(location.getProvider()))
                    {
                        // The set is copied before it is cleared, so delivery works on a snapshot
                        // of the waiting wrappers.
                        dispatcher.deliver(event, new HashSet<>(
                                pendingRequests));
                        pendingRequests.clear();
                    }
                }
            }
        });
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle bundle)
    {
        //nothing to do
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        //nothing to do
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        //nothing to do
    }

    private Location getBestLastKnownLocation()
    {
        Location loc = null,
                gpsLocation = null,
                netLocation = null;

        // The GPS fix needs fine permission, while the network fix needs either location
        // permission.
        if (hasFinePermission())
        {
            try
            {
                gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            catch (NullPointerException e)
            {
                // A null pointer thrown by the platform call leaves that provider's fix null, so
                // the other fix is used.
                Log.w(TAG, "Location Manager getLastKnownLocation has thrown " +
                        "a null pointer exception");
            }
        }
        if (hasLocationPermission())
        {
            try
            {
                netLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            catch (NullPointerException e)
            {
                Log.w(TAG, "Location Manager getLastKnownLocation has thrown " +
                        "a null pointer exception");
            }
        }

        // if we have only one location available, the choice is easy
        if (gpsLocation == null)
        {
            // When both fixes are null the result is null, which handleRequest reports as
            // unavailable.
            loc = netLocation;
        }
        else if (netLocation == null)
        {
            loc = gpsLocation;
        }
        else
        {
            // if one location is more than maxLocationAge newer than the other, take the newer one
            if (gpsLocation.getTime() - netLocation.getTime() > maxLocationAge)
            {
                // this means the gps update is newer
                loc = gpsLocation;
            }
            else if (gpsLocation.getTime() - netLocation.getTime() < -maxLocationAge)
            {
                // this means the network update is newer
                loc = netLocation;
            }
            else
            {
                // locations are not too old, return the more accurate one
                if (gpsLocation.getAccuracy() < netLocation.getAccuracy())
                {
                    // For example, a GPS fix at 1,000,000 ms and a network fix at 1,200,000 ms
                    // differ by -200,000, which is below -120,000, so the network fix wins on
                    // recency; only within two minutes does the smaller accuracy radius decide.
                    loc = gpsLocation;
                }
                else
                {
                    // Equal accuracy also lands here, so ties go to the network fix.
                    loc = netLocation;
                }
            }
        }

        return loc;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    boolean needsFreshLocation()
    {
        // For example, with the last callback at 50,000 ms elapsed and now at 51,500, the gap of
        // 1,500 is not above 2,000, so no fresh fix is needed.
        return (lastUpdateTime <= 0 || SystemClock.elapsedRealtime() - lastUpdateTime > recentLocationWindow);
    }

    public static LocationUpdater getInstance(Context context, ComponentHandler handler, LocationConfigApi config)
    {
        // A factory registered for this class takes precedence, and it is given only the context
        // and the handler.
        ServiceFactory factory = (ServiceFactory) FactoryManager.getFactory(LocationUpdater.class);
        return factory == null ? new LocationUpdater(context, handler, config)
                : (LocationUpdater) factory.create(context, handler);
    }


    @VisibleForTesting
    private void scheduleTimeout(final CountingLocationListener listener)
    {
        // count changes only in onLocation, so an unchanged count when the timeout runs means this
        // wrapper received no fix in the meantime.
        final int scheduledId = listener.count;
        dispatcher.postDelayed(this, new Runnable()
        {
            public void run()
            {
                if (scheduledId == listener.count)
                {
                    // too bad, the last request is still being serviced
                    // banish current pending requests and set flag to false
                    updateInProgress = false;
                    // All waiting wrappers, including those that joined after this one, fail
                    // together, and updateInProgress is cleared so the next request asks the
                    // providers again.
                    RequestError error = RequestError.timeout(5);
                    dispatcher.dispatch(error, new HashSet<>(
                            pendingRequests));
                    locationCache.handleResult(error);
                    pendingRequests.clear();
                }
            }
        }, getTimeoutMillis(), TimeUnit.MILLISECONDS);
    }

    @VisibleForTesting
    protected long getTimeoutMillis()
    {
        ScanConfig scanConfig = locationPolicy.getScanConfig();
        // Without a scan config the shared default GPS timeout applies.
        return (scanConfig != null ? scanConfig.getGpsScanTimeout() : ScanConfig.DEFAULT_GPS_SCAN_TIMEOUT);
    }

    /**
     * Listener wrapper which holds the handler for counting the number of times a listener results returned.
     */
    private class CountingLocationListener
            extends GpsLocationHandler
    {

        GpsLocationHandler listener;
        /**
         * Number of fixes forwarded through this wrapper; the timeout compares it with the value
         * captured at scheduling.
         */
        int count;

        CountingLocationListener(GpsLocationHandler listener)
        {
            super(listener.getOwner());
            this.listener = listener;
            count = 0;
        }

        @Override
        public void onLocation(Location location, boolean changed)
        {
            // This increment is what makes the pending timeout for this wrapper do nothing.
            count++;
            listener.onLocation(location, changed);
        }

        @Override
        public void onRequestError(RequestError errorCode)
        {
            listener.onRequestError(errorCode);
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o == null || getClass() != o.getClass())
            {
                return false;
            }

            CountingLocationListener that = (CountingLocationListener) o;

            // count takes part in equality, so after its first fix a wrapper no longer equals a
            // new wrapper around the same listener.
            return count == that.count &&
                    ((listener == null) ? that.listener == null : listener.equals(that.listener));
        }

        @Override
        public int hashCode()
        {
            int result = listener != null ? listener.hashCode() : 0;
            result = 31 * result + count;
            return result;
        }
    }
}
