/*
 * Turns location-module signals into analytics events and queues them in a database-backed
 * DataController for upload. Each report method builds a fresh map with event(), adds its own
 * fields and passes it to send. send moves the work onto a background thread, adds the common
 * fields there and calls addEvent. Only reportLocation can ask for an immediate send; everything
 * else waits for the periodic transmission that start and stop switch on and off. Failures in the
 * background work, and those handed to this object as the uncaught-exception handler, go to the
 * ErrorNotifier under the location module.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.location.Location;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.config.DataControllerConfig;
import com.nornera.android.core.data.local.database.DatabaseStorage;
import com.nornera.android.core.data.local.database.LazyCloseSQLiteOpenHelper;
import com.nornera.android.core.data.remote.DataController;
import com.nornera.android.core.data.remote.DataRequestor;
import com.nornera.android.core.data.remote.JSONProcessor;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.profile.UserApplicationsManager;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.time.TimeProvider;
import com.nornera.android.location.ServiceError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The location module's analytics: turns what the location parts report (positions, scans,
 * cells, battery, connectivity, visits and failures) into events that a database-backed
 * DataController sends to the location analytics service. Positions that answered a request are
 * sent at once; the rest go with the next transmission.
 */
public class LocationAnalyticsReporter implements GeofenceListener, Thread.UncaughtExceptionHandler
{
    private static final String logTag = Logger.makeTag(LocationAnalyticsReporter.class);

    /**
     * Owns the event storage and transmission schedule for every report this instance makes.
     */
    private final DataController dataController;
    private final TimeProvider timeProvider;
    private final ErrorNotifier errorNotifier;

    /**
     * Needs context, configHandler, errorNotifier and timeProvider from the builder. A null
     * configHandler fails right away at getAnalyticsConfig.
     */
    private LocationAnalyticsReporter(ReporterBuilder builder)
    {
        // send reads the context back through AppContext.get() on a pool thread, so it must be set
        // before any event is sent.
        AppContext.set(builder.context);
        timeProvider = builder.timeProvider;
        errorNotifier = builder.errorNotifier;
        DataControllerConfig config = builder.configHandler.getAnalyticsConfig();
        // The analytics config supplies the database name, version, row cap and file-size cap.
        // This object is passed as the handler both to the database helper and to the
        // DataController.
        dataController = new DataController.Builder()
                .setContext(builder.context)
                .setDataControllerConfig(config)
                .setStorage(new DatabaseStorage(
                        new LazyCloseSQLiteOpenHelper(builder.context, config.getDatabaseName(), null,
                                config.getDatabaseVersion(), this),
                        config.getMaxDatabaseRows(), config.getMaxFileSize(), timeProvider))
                .setProcessor(new JSONProcessor())
                .setRequestor(new DataRequestor(builder.context, new ErrorHandlerManager()))
                .setUncaughtExceptionHandler(this)
                .build();
    }

    @Override
    public void start()
    {
        // Turns on periodic transmission, so queued events start to leave. stop turns it off
        // again, and queued events stay stored.
        dataController.enableTransmissionsInterval(true);
    }

    @Override
    public void stop()
    {
        dataController.enableTransmissionsInterval(false);
    }

    @Override
    public void reportLocation(Location location, boolean forceUpload)
    {
        // The position's own fix time goes in fix_ts. The event time is added later in send.
        Map<String, Serializable> att = event("location");
        att.put("latitude", location.getLatitude());
        att.put("longitude", location.getLongitude());
        att.put("accuracy", location.getAccuracy());
        att.put("provider", location.getProvider());
        att.put("fix_ts", location.getTime());
        // forceUpload becomes send's sendNow. This is the only report whose caller can ask for an
        // immediate transmission.
        send(att, forceUpload);
    }

    @Override
    public void reportRequest(RequestOverview requestOverview)
    {
        // The error message may be null. That is still a valid Serializable value in the map.
        Map<String, Serializable> att = event("request_performed");
        att.put("url", requestOverview.getRequestUrl());
        att.put("duration", requestOverview.getDuration());
        att.put("error_msg", requestOverview.getRequestErrorMessage());
        send(att, false);
    }

    @Override
    public void handleResult(ServiceError result)
    {
        Map<String, Serializable> att = event("request_error");
        att.put("reason", result.getReason());
        att.put("source", result.getSource());
        send(att, false);
    }

    @Override
    public void handleCallback(BatteryEvent batteryEvent)
    {
        Map<String, Serializable> att = event("battery");
        // The battery event's toMap output is merged flat into the event. A key it shares with the
        // common fields is overwritten later in send.
        att.putAll(batteryEvent.toMap());
        send(att, false);
    }

    @Override
    public void handleChange(VisitResult visitResult)
    {
        Map<String, Serializable> att = event("visit");
        att.put("visit_type", visitResult.getEventType());
        // An ArrayList is used because the map needs Serializable values and the List interface is
        // not. Null places give an empty place_ids list instead of a missing key.
        ArrayList<String> placeIds = new ArrayList<>();
        if (visitResult.getPlaces() != null)
        {
            for (Place place : visitResult.getPlaces())
            {
                placeIds.add(place.getId());
            }
        }
        att.put("place_ids", placeIds);
        send(att, false);
    }

    @Override
    public void handleUpdate(NetworkConnectionEvent networkConnectionEvent)
    {
        Map<String, Serializable> att = event("connectivity");
        // The connectivity fields are merged flat, the same way the battery fields are.
        att.putAll(networkConnectionEvent.toMap());
        send(att, false);
    }

    @Override
    public void handleError(String message)
    {
        Map<String, Serializable> att = event("error");
        att.put("error_msg", message);
        send(att, false);
    }

    @Override
    public void handleGeofences(Collection<MobileNetworkInfo> networkInfoList)
    {
        // Builds one map per cell entry. The concrete ArrayList and HashMap types keep the nested
        // values Serializable.
        ArrayList<HashMap<String, Serializable>> cells = new ArrayList<>();
        for (MobileNetworkInfo info : networkInfoList)
        {
            HashMap<String, Serializable> cell = new HashMap<>();
            cell.put("network_type", info.getNetworkType());
            cell.put("cell_id", info.getCellId());
            cell.put("area_code", info.getAreaCode());
            cell.put("mcc", info.getMcc());
            cell.put("mnc", info.getMnc());
            cell.put("signal", info.getSignalStrength());
            cells.add(cell);
        }
        Map<String, Serializable> att = event("cells");
        att.put("cells", cells);
        send(att, false);
    }

    @Override
    public void handleGeofencesDelayed(Collection<NetworkScanResult> networkScanResults, long readingLapseMillis)
    {
        // Each scanned network becomes one map with its name, hardware id, level and whether the
        // device is connected to it.
        ArrayList<HashMap<String, Serializable>> networks = new ArrayList<>();
        for (NetworkScanResult result : networkScanResults)
        {
            HashMap<String, Serializable> network = new HashMap<>();
            network.put("ssid", result.getSsid());
            network.put("bssid", result.getBssid());
            network.put("level", result.getLevel());
            network.put("connected", result.isConnected());
            networks.add(network);
        }
        Map<String, Serializable> att = event("wifi_scan");
        // The time passed by the caller is stored as scan_ts, separately from the event time.
        att.put("scan_ts", readingLapseMillis);
        att.put("networks", networks);
        send(att, false);
    }

    /**
     * Each call makes a new map, so no two events ever share state.
     */
    private static Map<String, Serializable> event(String type)
    {
        Map<String, Serializable> att = new HashMap<>();
        att.put("event_type", type);
        return att;
    }

    /**
     * Adds the fields every event carries and hands it to the DataController, off the caller's
     * thread.
     */
    private void send(final Map<String, Serializable> att, final boolean sendNow)
    {
        // The caller returns at once, and the map is filled in on the pool thread. A caller must
        // not touch the map after passing it in.
        ThreadPool.executeInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Read on the pool thread, so this needs the context set in the constructor.
                    Context context = AppContext.get();
                    att.put("type", "sdk_analytics");
                    att.put("sdk_code_version", 30310);
                    att.put("session_id", LocationDebug.sessionIdentifier);
                    // The timestamp is taken when the background task runs, not when the report
                    // was made. A queued task therefore stamps a slightly later time.
                    att.put("event_timestamp", timeProvider.currentTimeMillis());
                    att.put("event_time_zone", timeProvider.getTimeZone());
                    att.put("app_id", AuthenticationIdProvider.getClientId(context));
                    att.put("mad_id", Device.getAdOrDeviceId(context));
                    att.put("ilm_id", Device.getDeviceId(context));
                    att.put("os", "android");
                    att.put("app_package_name", context.getPackageName());
                    // The first argument is the session id's hash, so every event of one session
                    // uses the same key. The final null passes no listener.
                    dataController.addEvent(LocationDebug.sessionIdentifier.hashCode(), att, sendNow, null);
                }
                catch (Throwable throwable)
                {
                    // Any Throwable, including a failed addEvent, goes to the same notifier. A bad
                    // event therefore never escapes into the pool thread.
                    uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error)
    {
        // The thread argument is ignored. Only the error and this class's tag reach the notifier.
        errorNotifier.notifyError(logTag, error, LocationModules.LOCATION);
    }

    /**
     * Collects the reporter's dependencies. Nothing is checked until build runs the constructor.
     */
    public static class ReporterBuilder
    {
        private Context context;
        private LocationConfigApi configHandler;
        private ErrorNotifier errorNotifier;
        private TimeProvider timeProvider;

        public ReporterBuilder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public ReporterBuilder setConfigHandler(LocationConfigApi configHandler)
        {
            this.configHandler = configHandler;
            return this;
        }

        public ReporterBuilder setErrorNotifier(ErrorNotifier errorNotifier)
        {
            this.errorNotifier = errorNotifier;
            return this;
        }

        public ReporterBuilder setTimeProvider(TimeProvider timeProvider)
        {
            this.timeProvider = timeProvider;
            return this;
        }

        /**
         * The installed-apps list is not part of the location events.
         */
        public ReporterBuilder setUserApplicationsManager(UserApplicationsManager userApplicationsManager)
        {
            // The argument is dropped, so whatever is passed has no effect.
            return this;
        }

        public LocationAnalyticsReporter build()
        {
            return new LocationAnalyticsReporter(this);
        }
    }
}
