/*
 * Drives the location SDK end to end under Robolectric. Each test resets the SDK's per-process
 * static state, grants permissions, sets the location key and tracking flag and initialises the
 * SDK. It then feeds in device events (simulated fixes, broadcasts, boot intents, geofence
 * transitions) and checks what the backend server recorded or which location listeners are
 * registered. The SDK works on its own threads, so every check goes through await, which polls a
 * condition while draining the main looper. restartWithPlayServices models a new process followed
 * by a boot broadcast, and setUp and tearDown clear the shared statics so tests can run in any
 * order.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.nornera.android.ads.NorneRaReceiver;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.core.AdsSdk;
import com.nornera.android.core.Environment;
import com.nornera.android.core.NorneRaActivity;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.permissions.PermissionsFragment;
import com.nornera.android.core.util.GooglePlayServicesHelper;
import com.nornera.android.location.geofencing.GeofenceTracker;
import com.nornera.android.location.manager.LocationController;
import com.nornera.android.location.private_.GeofenceDatabase;
import com.nornera.android.location.private_.GpsLocationHandler;
import com.nornera.android.location.private_.LocationModules;
import com.nornera.android.location.private_.LocationPermissionsFragment;
import com.nornera.android.location.private_.LocationSdkConfigModel;
import com.nornera.android.location.private_.LocationServiceRequest;
import com.nornera.android.location.private_.LocationServices;
import com.nornera.android.location.private_.LocationUpdateHandler;
import com.nornera.android.location.private_.LocationUpdater;
import com.nornera.android.location.private_.NetworkScanResult;
import com.nornera.android.location.private_.WifiScanHandler;
import com.nornera.android.location.private_.WifiScanRequest;
import com.nornera.android.location.private_.WifiScanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import stubs.backend.BackendServer;

/**
 * The bundled location SDK: started as an app starts it, on the device's location manager and
 * Wi-Fi (Robolectric's) and against the backend stand-in of its servers.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationModuleTest {
    /**
     * Most tests grant both location permissions together; the permission screen itself asks only
     * for the fine one.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private Application app;
    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        BackendServer.ensureStarted();
        // Cleared before each test so that find and where in the assertions see only what this
        // test caused.
        BackendServer.reset();
        app = RuntimeEnvironment.getApplication();
        // Must run before anything touches the SDK, so that no singleton or module flag from an
        // earlier test is reused.
        newProcess();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // All three providers are enabled so that any provider the SDK asks registers a listener;
        // the boot test switches the passive one off again after setUp.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            shadowOf(locationManager).setProviderEnabled(provider, true);
        }
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
    }

    @Test
    public void positionFromTheDeviceIsSentAsLocationEvent() throws Exception {
        // Start is asynchronous, so the await that follows is what shows the SDK has begun asking
        // for a position.
        start(true, LOCATION);
        // the SDK's start asks the network provider (its default scan config) for a position
        await(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());

        // A simulated fix only reaches listeners already registered, which is why the listener
        // await must come first.
        shadowOf(locationManager).simulateLocation(fix(-23.5505, -46.6333));

        // find yields null until a matching record exists, and await treats null as not ready, so
        // this polls until the event is stored.
        Map<String, String> event = await(() -> BackendServer.find("location_events", "event_type", "location"));
        assertTrue(event.get("record"), event.get("record").contains("\"latitude\":-23.5505"));
        // "location-key" is the key that start sets, so the event carries the configured app key.
        assertTrue(event.get("record").contains("\"app_id\":\"location-key\""));
        // its config came from the config server
        assertTrue(BackendServer.find("location_requests", "path", "/v3/location_config").get("body").contains("\"app_id\":\"location-key\""));
    }

    @Test
    public void bootThroughTheSdkReceiverAsksForAFreshPosition() throws Exception {
        // no other app's fixes (the passive provider), which would answer the restart's request
        shadowOf(locationManager).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        // Passive is already off here, so only the network listener registered by start can
        // answer.
        start(true, LOCATION);
        // the position that the SDK's start asked for comes
        await(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
        shadowOf(locationManager).simulateLocation(fix(-23.5, -46.6));
        // The first event must be stored before the clock moves, so the later request is made
        // against a known last fix.
        await(() -> BackendServer.find("location_events", "event_type", "location"));
        // an hour later the device restarts
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));

        // the system hands the boot to the SDK's receiver (here alone: the location receiver hears it too)
        new NorneRaReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // Passes only once a network listener is registered after the boot broadcast is handled.
        await(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void geofenceOfTheAdPlatformIsWatchedAndItsTransitionReportedAsVisit() throws Exception {
        // After this the SDK runs in a fresh process with Play services reported as present and a
        // stored config whose visit manager is on.
        firstRunThenRestartWithPlayServices();

        // Play services watches the ad platform's geofences that the SDK fetched; the device enters one
        await(() -> com.google.android.gms.location.LocationServices.performGeofenceTransition(
                "store-centro", Geofence.GEOFENCE_TRANSITION_ENTER, fix(-23.5506, -46.6334)));
        // it starts the module's service (the manifest declares it) with the transition
        Intent transition = shadowOf(app).getNextStartedService();
        // The transition arrives as a service start, so the test checks the target class before
        // running the service itself.
        assertEquals(NorneRaService.class.getName(), transition.getComponent().getClassName());
        // create then startCommand with flags 0 and start id 1 delivers the intent as the system
        // would.
        Robolectric.buildService(NorneRaService.class, transition).create().startCommand(0, 1);

        // "1" is the value of Geofence.GEOFENCE_TRANSITION_ENTER, so this finds the visit for the
        // entry performed above.
        Map<String, String> visit = await(() -> BackendServer.find("location_visits", "transition", "1"));
        // The geofence ids are stored as a JSON array string, hence the quoted brackets.
        assertEquals("[\"store-centro\"]", visit.get("geofence_ids"));
        assertEquals("-23.5506", visit.get("latitude"));
        assertEquals("location-key", visit.get("app_id"));
    }

    @Test
    public void restartTakesTheKeptGeofencesOffPlayServicesAndOutOfTheDatabase() throws Exception {
        firstRunThenRestartWithPlayServices();
        // Two geofences must be in the database before the restart, or the drop to zero below
        // would prove nothing.
        await(() -> keptGeofences() == 2);

        // the phone restarts offline: the SDK's start takes the geofences it kept off Play services, on its own thread
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the SDK cannot fetch geofences again, so the count can only fall
        // through removal of the kept ones.
        restartWithPlayServices();

        await(() -> keptGeofences() == 0);
        // no error reached the geofencing module (a reported one turns it off)
        assertTrue(LocationModules.GEOFENCING.isValid());
    }

    /** The geofences in the SDK's geofence database (-1 before it is made). */
    private long keptGeofences() {
        // Returns -1 rather than 0 when the file is missing, so an await for zero does not pass
        // before the database is even created.
        File file = app.getDatabasePath(GeofenceDatabase.DATABASE_NAME);
        if (!file.exists()) return -1;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, GeofenceDatabase.TABLE_GEOFENCE);
        } finally {
            // Closed in finally so that each poll releases its handle even when the count throws.
            db.close();
        }
    }

    @Test
    public void wifiScanResultReachesItsHandler() throws Exception {
        start(true, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
        ComponentHandler components = new ComponentHandler();
        // The scanner is started on its own ComponentHandler, and the request below is published
        // through that same handler.
        components.start(new WifiScanner(app, components, LocationServices.getLocationDependencies()));
        // A copy-on-write list because the scan callback may run on another thread than the
        // polling test.
        final List<Collection<NetworkScanResult>> scans = new CopyOnWriteArrayList<>();
        components.publish(new WifiScanRequest(new WifiScanHandler(this) {
            @Override
            public void onWifiScan(Collection<NetworkScanResult> results, long timestamp) {
                scans.add(results);
            }

            @Override
            public void onRequestError(RequestError error) {
            }
        }));

        // the scan finds a network and the system announces its results
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("Loja", "aa:bb:cc:dd:ee:ff", "[WPA2]", -50, 2412)));
        await(() -> {
            // The broadcast is sent again on every poll in case the scanner's receiver was not yet
            // registered on an earlier try; idleMain then delivers it.
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            idleMain();
            // Returning null while the list is empty keeps await polling.
            return scans.isEmpty() ? null : scans;
        });
        assertEquals("aa:bb:cc:dd:ee:ff", scans.get(0).iterator().next().getBssid());
    }

    @Test
    public void batteryAndConnectivityChangesReachTheMonitors() throws Exception {
        start(true, LOCATION);
        await(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A one-element array so the lambda can change the counter across polls.
        final int[] turn = {0};

        // the battery runs low and the device moves between Wi-Fi and mobile data; what the SDK's
        // monitors hear goes out with the next position that answers a request
        await(() -> {
            // Alternates every poll: turn 0 gives Wi-Fi, 1 mobile, 2 Wi-Fi again, so each round is
            // a real change in network type.
            int type = turn[0]++ % 2 == 0 ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
            // Arguments are detailed state, network type, subtype 0, available true and connected
            // state.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    type, 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
            idleMain();
            shadowOf(locationManager).simulateLocation(fix(-23.5, -46.6));
            // The clock moves 3 seconds between rounds so each new fix and request is later than
            // the previous one.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
            LocationController.requestUpdate(app);
            // Both kinds of events must be present before the loop stops; either alone keeps it
            // polling.
            return BackendServer.where("location_events", "event_type", "battery").toString().contains("\"battery_state\":\"low\"")
                    && BackendServer.where("location_events", "event_type", "connectivity").toString().contains("\"connection_type\":\"wifi\"");
        });
    }

    @Test
    public void permissionsFragmentHandsItsResultBack() throws Exception {
        // No permissions are granted, so the SDK has reason to show the permission screen.
        start(true);
        PermissionsFragment fragment = openPermissionsScreen();
        // the screen asks for the location permission that the manifest declares
        String[] asked = fragment.getArguments().getStringArray(PermissionsFragment.EXTRA_PERMISSIONS);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked);
        // Granted before the result is delivered, so the SDK's own checks after the result see the
        // permission as held.
        shadowOf(app).grantPermissions(LOCATION);

        fragment.onRequestPermissionsResult(PermissionsFragment.REQUEST_PERMISSIONS_CODE,
                asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs the work the fragment posted to the main looper, including finishing its activity.
        idleMain();

        assertTrue(fragment.getActivity().isFinishing());
        // the granted permission brings a request for a fresh position
        await(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void refusedPermissionAsksForNoPosition() throws Exception {
        start(true);
        PermissionsFragment fragment = openPermissionsScreen();

        // The denial is passed for the fine permission alone, matching what the screen asked for.
        fragment.onRequestPermissionsResult(PermissionsFragment.REQUEST_PERMISSIONS_CODE,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        idleMain();

        assertTrue(fragment.getActivity().isFinishing());
        // kept as refused for good (the screen gives no rationale), and no position is asked for
        assertTrue(LocationServices.getPermissionsHandler().isPermissionDeniedForever(app, Manifest.permission.ACCESS_FINE_LOCATION));
        // The no-argument form covers every provider, so no listener of any kind may exist.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void trackingOffStartsNoLocationUpdates() throws Exception {
        // Both location permissions are granted, so only the tracking flag keeps updates from
        // starting.
        start(false, LOCATION);
        LocationController.requestUpdate(app);
        // A fixed pause instead of await, because the test checks that something never happens.
        Thread.sleep(500);

        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        // No service manager is created while tracking is off.
        assertNull(LocationController.getServiceManager());
    }

    @Test
    public void noPositionInTimeFailsTheRequest() throws Exception {
        start(true, LOCATION);
        ComponentHandler components = new ComponentHandler();
        // The updater is started directly on a ComponentHandler so the request below reaches it
        // without the rest of the SDK.
        components.start(LocationUpdater.getInstance(app, components, LocationServices.getLocationDependencies()));
        final List<RequestError> errors = new CopyOnWriteArrayList<>();
        components.publish(new LocationServiceRequest(new GpsLocationHandler(this) {
            @Override
            public void onLocation(android.location.Location location, boolean changed) {
            }

            @Override
            public void onRequestError(RequestError error) {
                errors.add(error);
            }
        }, 1));

        // the scan config's timeout passes with no fix
        await(() -> {
            // Each poll moves the clock a further 31 seconds, so the elapsed time keeps growing
            // until the request's timeout fires; an empty list returns null and await keeps going.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
            return errors.isEmpty() ? null : errors;
        });
        // The error's reason distinguishes a timeout from other failures.
        assertEquals("timeout", errors.get(0).getReason());
    }

    @After
    public void tearDown() throws Exception {
        // restartWithPlayServices leaves this flag set to true; clearing it here also protects
        // suites that never call newProcess.
        staticField(GooglePlayServicesHelper.class, "available").set(null, null);
    }

    /** The SDK keeps its parts, and its Play services check, once a process: a new process starts from nothing. */
    private static void newProcess() throws Exception {
        // Setting each private static "instance" to null makes the next getInstance build a fresh
        // object.
        for (Class<?> type : new Class<?>[]{LocationController.class, GeofenceTracker.class, InLocoOptions.class}) {
            staticField(type, "instance").set(null, null);
        }
        ((AtomicReference<?>) staticField(LocationUpdateHandler.class, "INSTANCE").get(null)).set(null);
        staticField(SharedPreferencesManager.class, "instance").set(null, null);
        staticField(GooglePlayServicesHelper.class, "available").set(null, null);
        for (LocationModules.LocationModule module : LocationModules.ALL_MODULES) {
            // Inactive so that initialize runs again; valid so that an error reported in an
            // earlier test does not leave a module switched off.
            module.setInactive();
            module.setValid();
        }
        Environment.reset();
        // the ads module beside it, through whose receiver the boot comes
        AdsSdk.INSTANCE.setInactive();
        AdsSdk.INSTANCE.setValid();
        AdsModules.TARGETING.setValid();
    }

    /** A first run keeps the location config, whose visit manager (it watches geofences) is on; the phone restarts. */
    private void firstRunThenRestartWithPlayServices() throws Exception {
        // Tracking off, so the first run only fetches and keeps the config without asking for
        // positions.
        start(false, LOCATION);
        // Builds the config from what was kept and polls until its visit manager reports enabled,
        // which shows the config has been stored.
        await(() -> new LocationSdkConfigModel(app).buildConfig().getVisitManagerConfig().isEnabled());
        restartWithPlayServices();
    }

    /** Tracking on, the phone restarts; it has Play services (the SDK's check, kept once a process, says so). */
    private void restartWithPlayServices() throws Exception {
        // Must come before setting the flag, because newProcess clears it.
        newProcess();
        staticField(GooglePlayServicesHelper.class, "available").set(null, true);
        // Applied to the fresh options object that newProcess made room for, before the boot
        // broadcast reads it.
        InLocoOptions.getInstance(app).setLocationTrackingEnabled(true);
        // Calling onReceive directly runs only this receiver, the location module's own path for a
        // boot.
        new LocationReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    private void start(boolean tracking, String... permissions) throws Exception {
        // the SDK's own receivers require the broadcaster permission "", which the system, their
        // real sender, holds
        shadowOf(app).grantPermissions("");
        // The list may be empty, as in start(true), and then no location permission is granted.
        shadowOf(app).grantPermissions(permissions);
        InLocoOptions.getInstance(app).setLocationKey("location-key").setLocationTrackingEnabled(tracking);
        LocationModules.SDK.initialize(app);
        // Initialisation completes on the SDK's threads, so callers continue only once the SDK
        // module reports active.
        await(() -> LocationModules.SDK.isActive());
    }

    /** Asks for the location permission as the SDK does and opens the screen that it starts. */
    private PermissionsFragment openPermissionsScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK starts the permission screen as an activity from the host; idleMain lets that
        // start take place.
        LocationUpdateHandler.requestLocationPermission(host, true);
        idleMain();
        Intent screen = shadowOf(host).getNextStartedActivity();
        // The screen is built from the same intent, so the fragment receives the arguments the SDK
        // put there.
        ActivityController<NorneRaActivity> controller = Robolectric.buildActivity(NorneRaActivity.class, screen).setup();
        // The fragment is found in the content container, where the activity places it.
        PermissionsFragment fragment = (PermissionsFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(fragment instanceof LocationPermissionsFragment);
        return fragment;
    }

    private static android.location.Location fix(double latitude, double longitude) {
        // Network provider to match the provider whose listeners the tests wait for; accuracy 12
        // metres and time taken at creation.
        android.location.Location location = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(12);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static void idleMain() {
        // Runs every task queued on the main looper at this moment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for what the SDK does on its own threads: a true or non-null answer. */
    private static <T> T await(Callable<T> check) throws Exception {
        // At most 200 rounds with a 50 ms sleep, so about ten seconds plus the checks' own time
        // before failing.
        for (int i = 0; i < 200; i++) {
            T result = check.call();
            // Any non-null result other than Boolean false ends the wait: true, a map or a list
            // passes, while null or false keeps polling.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            // Runs main-thread work posted by the SDK's threads before the next check.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that very class, not inherited ones;
        // setAccessible opens private ones, and set(null, ...) addresses the static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
