/*
 * Exercises the data-collection SDK under Robolectric against the backend server. Tests start
 * collection, trigger broadcasts, measurements, uploads or alarms, and check the routine,
 * measurement and sending databases and the collector's records. Robolectric does not run started
 * services by itself, so runUntil plays the system's part: it takes each service start the SDK
 * queued, builds each service class once and delivers the intent, then advances the main looper
 * and polls a condition. The services map and startId persist across runUntil calls within a test.
 * setUp fixes the traffic counters and a connected Wi-Fi network, which the expected row values
 * depend on.
 */
package com.raltatia.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.routines.RoutineDatabase;
import com.raltatia.datacollection.sending.SendAll;
import com.raltatia.datacollection.sending.SendingDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

/** The data-collection SDK: collection's start and stop, an event's measurement, the uploads and the speed test, against the collector stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataCollectionTest {
    /**
     * Alphabetical, because routines() returns distinct names ordered by NAME and the test
     * compares whole lists.
     */
    private static final List<String> STANDARD_ROUTINES = Arrays.asList("calls", "cells", "daily", "in_call",
            "power_session", "screen_session", "speeds", "speeds_wifi", "wifi");

    private Application app;
    /**
     * One controller per service class, created on its first start and reused for later starts.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Incremented before each start, so the first start id is 1.
     */
    private int startId;
    /** The SDK's CrashCatcher replaces the JVM's handler of uncaught exceptions; the other suites get theirs back. */
    private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreUncaughtHandler() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    @Before
    public void setUp() throws Exception {
        BackendServer.ensureStarted();
        BackendServer.reset();
        SdkState.reset();
        app = RuntimeEnvironment.getApplication();
        // Mobile 1234 and total 5234 received bytes; the screen row expects 1234 for cell and 5234
        // − 1234 = 4000 for Wi-Fi.
        ShadowTrafficStats.setMobileRxBytes(1234);
        ShadowTrafficStats.setTotalRxBytes(5234);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, whose type 1 appears as the active network type in the screen
        // row.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs what the SDK handed to the system (its services' starts) and the main thread, with the device's clock moving, until done holds. */
    private void runUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300; i++) {
            // Drains every queued start in one round, including ones queued by services started
            // earlier in the same round.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> service = services.get(type);
                // Builds and creates the service only the first time its class is started.
                if (service == null) services.put(type, service = Robolectric.buildService(type, intent).create());
                // withIntent swaps in this start's intent so onStartCommand sees it rather than
                // the one the service was built with.
                service.withIntent(intent).startCommand(0, ++startId);
            }
            // Advances the main looper's clock 50 ms and runs the tasks that fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.call()) return;
            // A real pause gives the SDK's background threads time to work; 300 rounds mean at
            // least 15 seconds before failing.
            Thread.sleep(50);
        }
        fail("timed out");
    }

    private static List<String> column(SQLiteDatabase db, String sql) {
        List<String> values = new ArrayList<>();
        // Each row's first column is read as a string, and try-with-resources closes the cursor.
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        return values;
    }

    private static List<String> routines() {
        // distinct collapses a routine registered more than once into a single name.
        return column(RoutineDatabase.getInstance().getDatabase(), "select distinct NAME from routines order by NAME");
    }

    private static List<String> measurementRows(String sql) {
        return column(MeasurementDatabase.getInstance().getDatabase(), sql);
    }

    private void startCollection() throws Exception {
        RaltaTiaNdcSdk.initialiseSdk(app, true);
        // Also waits until at least one service has been built and no start is pending, so a test
        // continues with no queued start left over.
        runUntil(() -> routines().equals(STANDARD_ROUTINES) && !services.isEmpty() && shadowOf(app).peekNextStartedService() == null);
    }

    private void grantDevicePermissions() {
        // ACCESS_NETWORK_STATE is the permission the negative screen test lacks by skipping this
        // call.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE);
    }

    @Test
    public void startingCollectionRegistersTheStandardRoutines() throws Exception {
        startCollection();
        assertEquals(STANDARD_ROUTINES, routines());
    }

    /** The screen goes on; the screen session's measurement stores its row: name, cell and Wi-Fi data use, active network type, cell network type. */
    private List<String> screenOnRow() throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // NETWORK_TYPE_LTE is 13, the last field of the expected row.
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        startCollection();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        runUntil(() -> !measurementRows("select NAME from composite_measurements").isEmpty());
        return measurementRows("select NAME || '|' || DT_TOT_RX_BYTES_CELL || '|' || DT_TOT_RX_BYTES_WIFI || '|'"
                + " || ifnull(ACTIVE_NETWORK_TYPE, '-') || '|' || NETWORK_TYPE_INT from composite_measurements");
    }

    @Test
    public void screenOnRunsItsRoutinesMeasurementAndStoresTheResult() throws Exception {
        grantDevicePermissions();
        // Traced: name, 1234 cell bytes, 4000 Wi-Fi bytes, active type 1 for Wi-Fi, network type
        // 13 for LTE.
        assertEquals(Arrays.asList("screen_session_a|1234|4000|1|13"), screenOnRow());
    }

    @Test
    public void withoutItsPermissionAFactIsNotRead() throws Exception {
        // no network state permission: the active network type stays unknown, the rest is measured
        assertEquals(Arrays.asList("screen_session_a|1234|4000|-|13"), screenOnRow());
    }

    /** A core measurement as the cells routine takes it, stored. */
    private void storeCoreRow() throws Exception {
        new MeasurementManager().startMeasurement(new MeasurementInstruction("cells", "CORE", "", true));
        // Waits for exactly one stored row, so uploads act on a known single row.
        runUntil(() -> measurementRows("select NAME from composite_measurements").size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // past the last send check's pause
    }

    private static boolean uploading() throws Exception {
        // $ is the binary name of the nested class; the private static flag is read by reflection.
        java.lang.reflect.Field uploading = Class.forName("com.raltatia.datacollection.sending.SendAll$Upload").getDeclaredField("uploading");
        uploading.setAccessible(true);
        return (Boolean) uploading.get(null);
    }

    @Test
    public void aStoredBatchIsUploadedWithValidHeadersAndItsRowsDeleted() throws Exception {
        startCollection();
        storeCoreRow();
        SendAll.sendAll();
        runUntil(() -> !BackendServer.where("collector", "type", "core").isEmpty()
                && measurementRows("select NAME from composite_measurements").isEmpty());
        // The body is the uploaded batch, whose client code and row name are both checked.
        String batch = BackendServer.where("collector", "type", "core").get(0).get("body");
        assertTrue(batch, batch.contains("\"CLIENT_CODE\":\"ZAPM\"") && batch.contains("\"NAME\":\"cells\""));
    }

    @Test
    public void aRefusedUploadKeepsTheRows() throws Exception {
        startCollection();
        storeCoreRow();
        // Makes the collector answer 503 for the upload that follows.
        BackendServer.add("collector_status", "status", "503");
        SendAll.sendAll();
        // Still true right after sendAll, showing the upload runs asynchronously.
        assertTrue(uploading());
        runUntil(() -> !uploading());
        // The sending table keeps the response codes per table, here the single 503.
        assertEquals(Arrays.asList("[503]"), column(SendingDatabase.getInstance().getDatabase(),
                "select RESPONSE_CODES from sending where TABLE_NAME = 'composite_measurements'"));
        assertEquals(1, measurementRows("select NAME from composite_measurements").size());
    }

    @Test
    public void stoppingCollectionClearsTheRoutines() throws Exception {
        startCollection();
        // One running process under the package's ":datacollection" name, with a pid different
        // from the test's own.
        ActivityManager.RunningAppProcessInfo sdkProcess = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":datacollection", Process.myPid() + 1, null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(sdkProcess));
        RaltaTiaNdcSdk.stopDataCollection(app);
        runUntil(() -> routines().isEmpty());
        // The stop is also stored as collection no longer being enabled.
        assertFalse(CollectionRoutines.isDataCollectionEnabled());
    }

    @Test
    public void withCollectionStoppedNothingIsSent() throws Exception {
        startCollection();
        storeCoreRow();
        // Collection speed NONE is set after the row is stored, so a row exists but stays unsent.
        com.raltatia.datacollection.measurements.invariable.Installation.setCollectionSpeed(
                CollectionRoutinesService.CollectionSpeed.NONE.value);
        SendAll.sendAll();
        // The upload still starts and ends its cycle, and the assertions below show nothing
        // reached the collector.
        assertTrue(uploading());
        runUntil(() -> !uploading());
        assertTrue(BackendServer.where("collector", "type", "core").isEmpty());
        assertEquals(1, measurementRows("select NAME from composite_measurements").size());
    }

    @Test
    public void theSpeedTestMeasuresAgainstTheStandIn() throws Exception {
        grantDevicePermissions();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Maps the default data subscription to this same manager, so lookups by subscription see
        // the configured shadow.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
        startCollection();
        // the Wi-Fi speed test's alarm goes off (the device is on Wi-Fi, its screen on)
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Only the alarm whose saved intent names the speeds_wifi routine is fired, and its
        // PendingIntent queues the start that runUntil delivers.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if ("speeds_wifi".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("EXTRAS_ROUTINE_NAME"))) {
                alarm.operation.send();
            }
        }
        runUntil(() -> !BackendServer.where("collector", "type", "speed").isEmpty());
        // The upload body holds a rows array, and its first row is the Wi-Fi speed test result.
        JsonObject row = JsonParser.parseString(BackendServer.where("collector", "type", "speed").get(0).get("body"))
                .getAsJsonObject().getAsJsonArray("rows").get(0).getAsJsonObject();
        assertEquals("speeds_wifi", row.get("NAME").getAsString());
        // The public IP comes back as the loopback address, where the backend server runs.
        assertEquals("127.0.0.1", row.get("PUBLIC_IP").getAsString());
        assertEquals("http://cdn1.speedtest.example/data.zip", row.get("SP_HTTP_LAT_0_URL").getAsString());
        assertEquals(3, row.get("SP_HTTP_LAT_0_NR").getAsInt()); // pings (Robolectric's clock may not move during one)
        // the upload is timed by what was written: the device keeps no traffic counts here
        assertTrue(row.toString(), row.get("SP_DL_SPEED").getAsLong() > 0 && row.get("SP_UL_SPEED_BUFF").getAsLong() > 0);
        // Also requires that the test's data was uploaded with a public-read x-amz-acl header.
        assertFalse(BackendServer.where("speedtest_uploads", "x-amz-acl", "public-read").isEmpty());
    }
}
