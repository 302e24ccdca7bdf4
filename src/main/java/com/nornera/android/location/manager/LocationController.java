/*
 * Holds one instance per process, made by start only when the authentication id passes the client
 * id check. The constructor starts the location updater and the Wi-Fi scanner on the component
 * handler, the battery monitor on the event dispatcher, the connectivity tracker on the extractors
 * listener, and the geofencing manager on a new service manager. requestUpdate publishes position
 * and scan requests and refreshes the modules. handleBroadcast turns battery and power broadcasts
 * into state events and forwards geofence broadcasts. Every static entry point locks on the class,
 * so none of them run at the same time.
 */
package com.nornera.android.location.manager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import com.nornera.android.core.communication.AuthenticationId;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.ComponentHandler;
import com.nornera.android.location.EventDispatcher;
import com.nornera.android.location.ExtractorsListener;
import com.nornera.android.location.RequestError;
import com.nornera.android.location.ServiceManager;
import com.nornera.android.location.StateUpdateEvent;
import com.nornera.android.location.private_.BatteryEvent;
import com.nornera.android.location.private_.BatteryInfo;
import com.nornera.android.location.private_.BatteryMonitor;
import com.nornera.android.location.private_.ConnectivityTracker;
import com.nornera.android.location.private_.GeofenceTask;
import com.nornera.android.location.private_.GeofencingManager;
import com.nornera.android.location.private_.GpsLocationHandler;
import com.nornera.android.location.private_.LocationConfigApi;
import com.nornera.android.location.private_.LocationServiceRequest;
import com.nornera.android.location.private_.LocationServices;
import com.nornera.android.location.private_.LocationUpdateHandler;
import com.nornera.android.location.private_.LocationUpdater;
import com.nornera.android.location.private_.NetworkScanResult;
import com.nornera.android.location.private_.WifiScanHandler;
import com.nornera.android.location.private_.WifiScanRequest;
import com.nornera.android.location.private_.WifiScanner;

import java.util.Collection;

/**
 * Runs the location module's parts once tracking starts: the location updater and the Wi-Fi
 * scanner, the battery monitor, the connectivity tracker and the geofencing service. It asks them
 * for fresh data and hands them the broadcasts that reach the module. What they gather goes to the
 * location analytics.
 */
public class LocationController
{
    /**
     * Never reset; while it is null, every static call does nothing or returns null.
     */
    private static LocationController instance;

    private final ComponentHandler components = new ComponentHandler();
    private final EventDispatcher events = new EventDispatcher();
    private final ExtractorsListener extractors = new ExtractorsListener();
    /**
     * Built in the constructor because it needs the context, unlike the three fields above.
     */
    private final ServiceManager services;

    /**
     * The updater and the scanner report positions, scans and errors to the analytics themselves;
     * the controller's own requests need nothing more.
     */
    private final GpsLocationHandler locationHandler = new GpsLocationHandler(this)
    {
        @Override
        public void onLocation(Location location, boolean changed)
        {
        }

        @Override
        public void onRequestError(RequestError error)
        {
        }
    };

    private final WifiScanHandler scanHandler = new WifiScanHandler(this)
    {
        @Override
        public void onWifiScan(Collection<NetworkScanResult> scanResults, long timestamp)
        {
        }

        @Override
        public void onRequestError(RequestError error)
        {
        }
    };

    /**
     * services must exist before the geofencing manager is created, because the manager is created
     * with it.
     */
    private LocationController(Context context)
    {
        LocationConfigApi config = LocationServices.getLocationDependencies();
        // The updater comes from a shared getInstance, while the scanner is created fresh for this
        // controller.
        components.start(LocationUpdater.getInstance(context, components, config));
        components.start(new WifiScanner(context, components, config));
        events.start(new BatteryMonitor(context, events));
        extractors.start(new ConnectivityTracker(context, extractors));
        services = new ServiceManager(context);
        services.start(GeofencingManager.create(context, services));
    }

    /**
     * Starts the location parts once per process, for an app with a client id.
     */
    public static synchronized void start(Context context, AuthenticationId authenticationId)
    {
        // A failed check leaves instance null, so a later call with a valid id can still start
        // tracking.
        if (instance == null && Validator.clientId(authenticationId))
        {
            instance = new LocationController(context.getApplicationContext());
        }
    }

    /**
     * Asks for a fresh position, a Wi-Fi scan and the battery state; nothing while tracking has
     * not started.
     */
    public static synchronized void requestUpdate(Context context)
    {
        if (instance != null)
        {
            // The request carries the value 1. Its results come back to locationHandler, which
            // ignores them.
            instance.components.publish(new LocationServiceRequest(instance.locationHandler, 1));
            instance.components.publish(new WifiScanRequest(instance.scanHandler));
            // The refresh goes to the dispatcher's modules, among them the battery monitor.
            instance.events.refresh();
        }
    }

    /**
     * The geofencing service that the geofence tracker registers with; null while tracking has not
     * started.
     */
    public static synchronized ServiceManager getServiceManager()
    {
        return instance != null ? instance.services : null;
    }

    /**
     * A broadcast that reached the location module: boot asks for an update (at most one an hour),
     * battery and power changes go to the battery monitor and geofence transitions to the
     * geofencing service. Dropped while tracking has not started.
     */
    public static synchronized void handleBroadcast(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Checking for a null action is needed because a switch on a null String throws
        // NullPointerException.
        if (instance == null || action == null)
        {
            return;
        }
        // An action that matches no case is ignored.
        switch (action)
        {
            case Intent.ACTION_BOOT_COMPLETED:
                LocationUpdateHandler.refresh(context);
                break;
            case Intent.ACTION_BATTERY_LOW:
            case Intent.ACTION_BATTERY_OKAY:
            case Intent.ACTION_POWER_CONNECTED:
            case Intent.ACTION_POWER_DISCONNECTED:
                // Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED
                // intent without subscribing to anything, or null when there is none; BatteryInfo
                // is then left null.
                Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                BatteryEvent state = new BatteryEvent(battery != null ? BatteryInfo.fromIntent(battery) : null);
                // BATTERY_LOW and BATTERY_OKAY share this prefix, and the two POWER_ actions do
                // not.
                if (action.startsWith("android.intent.action.BATTERY_"))
                {
                    // Traced through: BATTERY_LOW sets battery state 1 and BATTERY_OKAY sets 2. In
                    // the else branch, POWER_CONNECTED sets power connection 3 and
                    // POWER_DISCONNECTED sets 4.
                    state.setBatteryState(Intent.ACTION_BATTERY_LOW.equals(action) ? 1 : 2);
                }
                else
                {
                    state.setPowerConnection(Intent.ACTION_POWER_CONNECTED.equals(action) ? 3 : 4);
                }
                instance.events.publish(new StateUpdateEvent(state));
                break;
            case GeofenceTask.GEOFENCE_ACTION:
                // Only the action and the extras travel on; the intent itself is not kept.
                instance.services.handleBroadcast(action, intent.getExtras());
                break;
        }
    }
}
