/*
 * Runs Wi-Fi scans on request and hands the results to waiting listeners, reusing results under
 * two seconds old. start registers the request subscriber and the broadcast receiver, and seeds
 * lastScanResult from the results the system already holds. performScan chooses between cached
 * results, a new scan, joining a running scan and an error. The receiver's path into
 * onScanResultsAvailable releases the waiting listeners, and the timeout fails them if no results
 * come. pendingListeners, scanInProgress and lastScanResult are shared by these paths, which are
 * reached through the dispatcher; start must run first because it creates wifiManager.
 */
package com.nornera.android.location.private_;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.Pair;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.time.TimeProvider;
import com.nornera.android.location.ComponentHandler;
import com.nornera.android.location.EventSubscriber;
import com.nornera.android.location.LocationComponent;
import com.nornera.android.location.RequestError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Responsible for listening to wifi scan events and providing callbacks for the listeners when results are available.
 */
public class WifiScanner
        extends LocationComponent
{
    public static final String TAG = Logger.makeTag(WifiScanner.class);

    /**
     * Stays null without the wifi state permission, which makes isScanAvailable false.
     */
    WifiManager wifiManager;

    @VisibleForTesting
    boolean receiverRegistered;

    @VisibleForTesting
    WifiScanReceiver scanReceiver;

    /**
     * Wrappers waiting for the running scan; emptied on results or on timeout.
     */
    private Set<CountingWifiScanListener> pendingListeners;
    /**
     * While true, new requests only join pendingListeners instead of starting another scan.
     */
    private boolean scanInProgress;
    private TimeProvider timeProvider;
    private GeofenceListener locationCache;
    /**
     * Results seeded at start are kept only if their newest entry is younger than this.
     */
    private static long maxScanAge = TimeUnit.MINUTES.toMillis(60);
    /**
     * Results younger than this are handed out again without scanning.
     */
    private static long cacheWindow = TimeUnit.SECONDS.toMillis(2);

    /**
     * Last result list paired with its time in wall-clock milliseconds.
     */
    @AccessedByTests
    private Pair<List<NetworkScanResult>, Long> lastScanResult;
    private LocationConfigApi scanPolicy;

    public WifiScanner(Context context, ComponentHandler handler, LocationConfigApi policy)
    {
        super(handler);
        AppContext.set(context);

        scanReceiver = new WifiScanReceiver();
        pendingListeners = new HashSet<>();
        scanInProgress = false;
        scanPolicy = policy;
        timeProvider = LocationServices.getTimeProvider();
        locationCache = LocationServices.getConfig();
    }

    @Override
    public void start()
    {
        super.start();
        dispatcher.register(WifiScanRequest.class, new EventSubscriber<WifiScanRequest>(this)
        {
            @Override
            public void onEvent(WifiScanRequest scanRequest)
            {
                requestScan(scanRequest.getHandler());
            }

            @Override
            public LocationComponent getComponent()
            {
                return WifiScanner.this;
            }
        });
        // Without the wifi state permission no manager or receiver is set up, so every later
        // request fails as unavailable.
        if (LocationChecks.hasWifiStatePermission(AppContext.get()))
        {
            wifiManager = getWifiManager();
            registerReceiver2();

            if (isScanAvailable())
            {
                List<NetworkScanResult> scanResultList = getScanResults();
                Long ts = getLatestTimestamp(scanResultList);
                // For example, with a newest entry at 1,000,000 ms and now at 2,000,000 ms, the
                // age of 1,000,000 ms is under 3,600,000, so those results are kept.
                if (ts != null && maxScanAge > (timeProvider.currentTimeMillis() - ts))
                {
                    lastScanResult = new Pair<>(scanResultList, ts);
                }
            }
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
        pendingListeners.clear();
        if (receiverRegistered)
        {
            unregisterReceiver2();
        }

        release();
    }

    @Override
    public void stop()
    {
        // Unlike destroy, stop keeps pendingListeners, so a scheduled timeout can still report to
        // them.
        if (receiverRegistered)
        {
            unregisterReceiver2();
        }
    }

    @VisibleForTesting
    protected WifiManager getWifiManager()
    {
        return (WifiManager) AppContext.get().getApplicationContext().getSystemService
                (Context.WIFI_SERVICE);
    }

    private void requestScan(WifiScanHandler listener)
    {
        if (canScan())
        {
            performScan(listener);
        }
        else
        {
            // Reports the failure to both the caller and locationCache.
            RequestError error = RequestError.unavailable(4);
            dispatcher.dispatch(error,
                    Collections.singletonList(listener));
            locationCache.handleResult(error);
        }
    }

    public boolean isScanAvailable()
    {
        // Below Android 23 no location permission is required; otherwise fine or coarse is needed,
        // and Wi-Fi must be on or, from API 18, scanning must be always available.
        return ((Validator.isBelowAndroid23() ||
                Validator.isPermissionEnabled(AppContext.get(),
                        "android.permission.ACCESS_FINE_LOCATION")
                || Validator.isPermissionEnabled(AppContext.get(),
                    "android.permission.ACCESS_COARSE_LOCATION")) &&
                wifiManager != null &&
                (wifiManager.isWifiEnabled() ||
                        (Validator.isAboveOrEqualsToAndroid18() && wifiManager.isScanAlwaysAvailable())));
    }

    private boolean canScan()
    {
        // Starting a scan also needs the change-wifi permission, which mere result reading does
        // not.
        return isScanAvailable() &&
                LocationChecks.hasChangeWifiPermission(AppContext.get());
    }

    @Nullable
    @VisibleForTesting
    protected List<NetworkScanResult> getScanResults()
    {
        if (isScanAvailable() && LocationChecks.hasWifiStatePermission(AppContext.get()))
        {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            List<ScanResult> scanResults = wifiManager.getScanResults();
            if (scanResults != null)
            {
                return buildNetworkList(scanResults, connectionInfo);
            }
        }
        return null;
    }

    @VisibleForTesting
    static List<NetworkScanResult> buildNetworkList(List<ScanResult> scanResults, WifiInfo
            wifiInfo)
    {
        List<NetworkScanResult> networkScanResults = new ArrayList<>();
        for (ScanResult scanResult : scanResults)
        {
            NetworkScanResult network = new NetworkScanResult(scanResult);
            // The connected entry is found by comparing the current connection's BSSID with each
            // raw ScanResult BSSID.
            if (wifiInfo != null && wifiInfo.getBSSID() != null && wifiInfo.getBSSID().equals
                    (scanResult.BSSID))
            {
                network.setConnected(true);
            }

            networkScanResults.add(network);
        }
        return networkScanResults;
    }

    /**
     * Returns the last timestamp found in networks scan results
     *
     * @param scanResults the scan results to search
     * @return the last timestamp if any or null if not found
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @VisibleForTesting
    protected Long getLatestTimestamp(List<NetworkScanResult> scanResults)
    {
        Long timestamp = null;
        if (scanResults != null && scanResults.size() > 0)
        {
            for (NetworkScanResult scanResult : scanResults)
            {
                if (scanResult.hasTimestamp())
                {
                    // Entries without a timestamp are skipped, and 0 stands in for the first
                    // comparison; for example, timestamps 100, none and 250 give 250, and a list
                    // with none gives null.
                    timestamp = Math.max(scanResult.getTimestamp(), timestamp != null ? timestamp : 0l);
                }
            }
        }
        return timestamp;
    }

    private void performScan(WifiScanHandler listener)
    {
        CountingWifiScanListener wrapper = new CountingWifiScanListener(listener);

        long currentTs = timeProvider.currentTimeMillis();

        // For example, results stored at 10,000 ms and a request at 11,500 ms differ by 1,500,
        // within 2,000, so the cached list is delivered.
        if (lastScanResult != null && (currentTs - lastScanResult.second) <= getCacheWindow())
        {
            dispatcher.deliver(new WifiScanResults(lastScanResult.first,
                    lastScanResult.second), Collections.singletonList(wrapper));
            locationCache.handleGeofencesDelayed(lastScanResult.first, lastScanResult.second);
        }
        else if (!scanInProgress && canScan())
        {
            scanInProgress = true;
            pendingListeners.add(wrapper);
            // Only the listener that starts the scan gets a timeout, and that timeout covers every
            // listener that joins later.
            scheduleScanTimeout(wrapper);
            wifiManager.startScan();
        }
        else if (scanInProgress)
        {
            // Joins the running scan without a timeout of its own.
            pendingListeners.add(wrapper);
        }
        else
        {
            RequestError error = RequestError.unavailable(4);
            dispatcher.dispatch(error, Collections.singletonList(wrapper));
            locationCache.handleResult(error);
        }
    }

    @VisibleForTesting
    void onScanResultsAvailable()
    {
        // Cleared even when no results can be read, so a later request may start a new scan.
        scanInProgress = false;
        List<NetworkScanResult> results = getScanResults();

        long ts = timeProvider.currentTimeMillis();

        // With null results, the pending listeners stay and are released by the timeout.
        if (results != null)
        {
            // The stored time is when results were read, not the scan times of the entries, so the
            // cache window counts from here.
            lastScanResult = new Pair<>(results, ts);
            dispatcher.deliver(new WifiScanResults(results, ts), new HashSet<>(
                    pendingListeners));
            locationCache.handleGeofencesDelayed(results, ts);
            pendingListeners.clear();
        }
    }

    @VisibleForTesting
    protected void registerReceiver2()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        // Broadcasts are received on this component's handler thread.
        AppContext.get().registerReceiver(scanReceiver, filter, "",
                dispatcher.getThread(this).getHandler());
        receiverRegistered = true;
    }

    private void unregisterReceiver2()
    {
        if (receiverRegistered)
        {
            AppContext.get().unregisterReceiver(scanReceiver);
            receiverRegistered = false;
        }
    }

    private void scheduleScanTimeout(final CountingWifiScanListener listener)
    {
        // scanId changes only when results are forwarded, so an unchanged value means this wrapper
        // got nothing before the timeout.
        final int scanId = listener.scanId;
        dispatcher.postDelayed(this, new Runnable()
        {
            public void run()
            {
                if (scanId == listener.scanId)
                {
                    // too bad, the last request is still being serviced
                    // banish current pending requests and set flag to false
                    scanInProgress = false;
                    // All waiting listeners fail together, and scanInProgress is cleared so the
                    // next request starts a new scan.
                    RequestError error = RequestError.timeout(4);
                    dispatcher.dispatch(error, new HashSet<>
                            (pendingListeners));
                    locationCache.handleResult(error);
                    pendingListeners.clear();
                }
            }
        }, getScanTimeout(), TimeUnit.MILLISECONDS);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    protected long getCacheWindow()
    {
        return cacheWindow;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    protected long getScanTimeout()
    {
        ScanConfig scanConfig = scanPolicy.getScanConfig();
        return (scanConfig != null ? scanConfig.getWifiScanTimeout() :
                ScanConfig.DEFAULT_WIFI_SCAN_TIMEOUT);
    }

    /**
     * Receiver for handling intents received when the {@link WifiManager#startScan()} method is called.
     */
    class WifiScanReceiver
            extends BroadcastReceiver
    {
        public WifiScanReceiver()
        {
        }

        @Override
        public void onReceive(Context context, final Intent intent)
        {
            dispatcher.post(WifiScanner.this, new Runnable()
            {
                public void run()
                {
                    // A wifi-state change only releases listeners when Wi-Fi becomes disabled; any
                    // intent without that extra is treated as new scan results.
                    if (intent.hasExtra(WifiManager.EXTRA_WIFI_STATE))
                    {
                        if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0) == WifiManager.WIFI_STATE_DISABLED)
                        {
                            onScanResultsAvailable();
                        }
                    }
                    else
                    {
                        onScanResultsAvailable();
                    }
                }
            });
        }
    }

    /**
     * Wifi scan listener wrapper which holds the id of the completed wifi scan.
     */
    private class CountingWifiScanListener
            extends WifiScanHandler
    {
        WifiScanHandler listener;
        /**
         * Number of result deliveries forwarded; the timeout compares it with the value captured
         * at scheduling.
         */
        int scanId;

        CountingWifiScanListener(WifiScanHandler listener)
        {
            super(listener.getOwner());
            this.listener = listener;
            scanId = 0;
        }

        @Override
        public void onWifiScan(Collection<NetworkScanResult> scanResults, long ts)
        {
            listener.onWifiScan(scanResults, ts);
            // The increment follows forwarding, so it is skipped if the wrapped listener throws.
            scanId++;
        }

        @Override
        public void onRequestError(RequestError error)
        {
            listener.onRequestError(error);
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

            CountingWifiScanListener that = (CountingWifiScanListener) o;

            // scanId takes part in equality, so after a delivery a wrapper no longer equals a new
            // wrapper around the same listener.
            return scanId == that.scanId &&
                    !(listener != null ? !listener.equals(that.listener) : that.listener != null);
        }

        @Override
        public int hashCode()
        {
            int result = listener != null ? listener.hashCode() : 0;
            result = 31 * result + scanId;
            return result;
        }

        @Override
        public String toString()
        {
            return "WifiScanHandler{" +
                    "wifiScanListener=" + listener +
                    ", scanId=" + scanId +
                    '}';
        }
    }
}
