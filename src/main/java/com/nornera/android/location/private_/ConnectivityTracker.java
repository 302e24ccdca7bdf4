/*
 * Turns system connectivity changes into NetworkConnectionEvent objects and nearby cell readings
 * into item collections, and sends both to the extractor listener and to the config store from
 * LocationServices. onInit fetches the ConnectivityManager and registers a broadcast receiver
 * whose callbacks are re-posted to the extractor's handler. onStart and each broadcast build an
 * event from the active network, and publishEvent drops any event equal to the last one sent.
 * onPause and onStop unregister the receiver, while onStart and onStop also push a snapshot of the
 * visible cells.
 */
package com.nornera.android.location.private_;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.VisibleForTesting;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.profile.Device;
import com.nornera.android.location.DataExtractor;
import com.nornera.android.location.ExtractorsListener;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Extracts connectivity changes from the system and converts them to
 * {@link NetworkConnectionEvent} events.
 */
@SuppressWarnings("deprecation")
public class ConnectivityTracker extends DataExtractor
{


    private static final String tag = Logger.makeTag(ConnectivityTracker.class);
    private ConnectivityManager connectivityManager;
    /**
     * Records whether the receiver is registered, because Android throws IllegalArgumentException
     * when a receiver that is not registered is unregistered; a pause followed by a stop would
     * otherwise unregister twice.
     */
    private boolean receiverRegistered;

    /**
     * Receives every accepted connection event through handleUpdate and every cell snapshot
     * through handleGeofences.
     */
    private GeofenceListener eventStorage;

    @VisibleForTesting
    ConnectivityReceiver receiver;

    /**
     * Last event sent; publishEvent compares against it to drop repeats, and disconnectedEvent
     * reads its type as the previous connection.
     */
    @AccessedByTests
    private NetworkConnectionEvent currentEvent;

    public ConnectivityTracker (Context context, ExtractorsListener extractorsListener)
    {
        super(extractorsListener);
        // Stores the context in the shared AppContext, since every later system-service lookup in
        // this class goes through AppContext.get().
        AppContext.set(context);
        receiver = new ConnectivityReceiver();
        eventStorage = LocationServices.getConfig();
    }

    @Override
    public void onInit ()
    {
        super.onInit();
        connectivityManager = (ConnectivityManager)
                AppContext.get().getSystemService
                        (Context.CONNECTIVITY_SERVICE);
        // Registration comes after connectivityManager is set, because the receiver's tasks call
        // currentNetworkInfo.
        registerReceiver();
    }

    @Override
    public void onStart ()
    {
        collectCellInfo();
        // The event is published through publishEvent(), which saves it as currentEvent. An event
        // equal to the one kept from before a pause is not sent again.
        publishEvent(buildEvent(currentNetworkInfo()));
    }

    @Override
    public void onStop ()
    {
        collectCellInfo();
        unregisterReceiver();
        onStopped();
    }

    @Override
    public void onPause ()
    {
        unregisterReceiver();
    }

    private void registerReceiver ()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The handler argument is the one from the listener's thread for this extractor, so
        // broadcasts are delivered there.
        AppContext.get().registerReceiver(receiver,
                intentFilter,
                "",
                listener.getHandlerThread(this).getHandler());
        receiverRegistered = true;
    }

    private void unregisterReceiver ()
    {
        if (receiverRegistered) {
            AppContext.get().unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    @VisibleForTesting
    protected NetworkInfo currentNetworkInfo ()
    {
        // Returns null before onInit has run, and buildEvent turns that into a NONE/UNKNOWN event.
        return connectivityManager != null ?
                connectivityManager.getActiveNetworkInfo() : null;
    }

    private NetworkConnectionEvent buildEvent (NetworkInfo networkInfo)
    {
        NetworkConnectionEvent connectionEvent;
        int connectionType = NetworkConnectionEvent.typeOf(networkInfo);
        int connectionState = NetworkConnectionEvent.stateOf(networkInfo);
        Context context = AppContext.get();
        // The connection type picks the factory: Wi-Fi events carry the access point's BSSID,
        // mobile events carry the subtype name and carrier names, and any other type carries only
        // type and state.
        if (connectionType == NetworkConnectionEvent.CONNECTION_TYPE_WIFI) {
            String ssid = null;
            // Without ACCESS_WIFI_STATE the Wi-Fi event is still built, with a null identifier.
            if (LocationChecks.hasWifiStatePermission(context)) {
                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(
                                Context.WIFI_SERVICE);
                WifiInfo currentInfo = wifiManager.getConnectionInfo();
                if (currentInfo != null) {
                    // The BSSID is stored as the identifier, which toMap writes under the "ssid"
                    // key.
                    ssid = currentInfo.getBSSID();
                }
            }
            connectionEvent = NetworkConnectionEvent.forWifi(connectionState,
                    ssid);
        } else if (connectionType == NetworkConnectionEvent
                .CONNECTION_TYPE_MOBILE) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // networkInfo cannot be null here, because typeOf returns MOBILE only for non-null
            // input.
            connectionEvent = NetworkConnectionEvent.forMobile(connectionState,
                    networkInfo.getSubtypeName(), Device.getNetworkCarrierName(telephonyManager));
        } else {
            connectionEvent = NetworkConnectionEvent.of(connectionType,
                    connectionState);
        }
        return connectionEvent;
    }

    private void publishEvent(NetworkConnectionEvent event)
    {
        // Event equality ignores the timestamp, so a repeat broadcast with the same type, state,
        // identifier, operators and subtype is dropped. The timestamp is set only once an event is
        // accepted.
        if(event != null && !event.equals(currentEvent)) {
            event.setTimestamp(LocationServices.getTimeProvider().currentTimeMillis());
            currentEvent = event;
            listener.onEvent(currentEvent);
            eventStorage.handleUpdate(event);
        }
    }

    private void publishCellInfo(ItemCollectionHolder itemCollectionHolder)
    {
        if(itemCollectionHolder != null)
        {
            listener.onEvent(itemCollectionHolder);
            eventStorage.handleGeofences(itemCollectionHolder.getItems());
        }
    }

    /**
     * The type of a fresh event is NONE, so the check reduces to whether a previous event exists
     * with a real type. For example, after a WIFI/CONNECTED event this returns WIFI/DISCONNECTED.
     * With no previous event, or a previous NONE event, it returns NONE/UNKNOWN.
     */
    private NetworkConnectionEvent disconnectedEvent ()
    {
        // No network found, so there are two possible cases:
        // a) The device was connected to the last known network.
        // b) The network status is unknown.

        int type = new NetworkConnectionEvent().getConnectionType(); // The
        // default
        // type is
        // none
        int state = NetworkConnectionEvent.CONNECTION_STATE_UNKNOWN;
        int previousType = NetworkConnectionEvent.CONNECTION_TYPE_NONE;
        if (currentEvent != null) {
            previousType = currentEvent.getConnectionType();
        }

        if (type == NetworkConnectionEvent.CONNECTION_TYPE_NONE &&
                previousType != NetworkConnectionEvent.CONNECTION_TYPE_NONE) {
            // In case a)
            state = NetworkConnectionEvent.CONNECTION_STATE_DISCONNECTED;
            type = previousType;
        }

        return NetworkConnectionEvent.of(type, state);
    }

    @SuppressWarnings("MissingPermission")
    @SuppressLint("ObsoleteSdkInt")
    private void collectCellInfo()
    {
        // getAllCellInfo exists only from API 17, so older devices never publish cell snapshots;
        // null or empty results are not published either.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Collection<MobileNetworkInfo> mobileNetworkInfos = getCellInfos();
            if(mobileNetworkInfos != null && !mobileNetworkInfos.isEmpty()) {
                publishCellInfo(new ItemCollectionHolder(mobileNetworkInfos));
            }
        }
    }

    @SuppressLint("NewApi")
    protected Collection<MobileNetworkInfo> getCellInfos()
    {
        Collection<MobileNetworkInfo> mobileNetworkInfos = new HashSet<>();

        // Any failure ends the loop and returns only the cells collected so far. Failures include
        // a missing permission, a null list from getAllCellInfo, or a cell type other than GSM,
        // LTE or WCDMA. An unknown cell type therefore drops every cell listed after it.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) AppContext.get().getSystemService(Context.TELEPHONY_SERVICE);
            List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();
            for (CellInfo cellInfo : allCellInfo) {
                MobileNetworkInfo mobileNetworkInfo;
                if(cellInfo instanceof CellInfoGsm) {
                    mobileNetworkInfo = new MobileNetworkInfo((CellInfoGsm) cellInfo);
                } else if (cellInfo instanceof CellInfoLte) {
                    mobileNetworkInfo = new MobileNetworkInfo((CellInfoLte) cellInfo);
                } else if (cellInfo instanceof CellInfoWcdma) {
                    mobileNetworkInfo = new MobileNetworkInfo((CellInfoWcdma) cellInfo);
                } else {
                    throw new Exception("Unknown type of cell signal!");
                }
                // Readings that MobileNetworkInfo reports as invalid are left out of the set.
                if(mobileNetworkInfo.isValid()) {
                    mobileNetworkInfos.add(mobileNetworkInfo);
                }
            }
        } catch (Exception ignored) {}

        return mobileNetworkInfos;
    }

    class ConnectivityReceiver extends BroadcastReceiver
    {

        public ConnectivityReceiver ()
        {
        }


        @Override
        public void onReceive (Context context, final Intent intent)
        {
            // Handle the event on the extractor's handler
            listener.post(ConnectivityTracker.this, new Runnable() {
                @Override
                public void run ()
                {
                    if (intent != null) {

                        // The active network is queried instead of the broadcast extras. Whenever
                        // an active network exists an event is built, even if its state is
                        // disconnected.
                        NetworkInfo networkInfo = currentNetworkInfo();
                        NetworkConnectionEvent event = null;
                        if (networkInfo != null) {
                            event = buildEvent(networkInfo);
                        }
                        else if (intent.getBooleanExtra(
                                ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                                false)) {
                            // Reached only when there is no active network and the broadcast
                            // reports no connectivity. Without an active network and without that
                            // extra, the broadcast is ignored.
                            event = disconnectedEvent();
                        }


                        if (event != null) {
                            publishEvent(event);
                        }
                    }
                }
            });
        }
    }
}
