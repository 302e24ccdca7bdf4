/*
 * Runs as an Android started service that turns an incoming CollectionRoutineMethod into a set of
 * named measurement routines. onStartCommand reads the method from the intent extra, wraps the
 * work in a task, and gives that task to a ConfigDownloader along with the application context, so
 * scheduling decisions read the downloaded ConfigurationManager config. scheduleRoutines registers
 * routines with RoutineManager under fixed names, and removeAllRoutines removes the same names, so
 * the two lists must stay in step. Each outcome is persisted through
 * Installation.setCollectionSpeed and PreferenceManager.setDataCollectionEnabled.
 */
package com.raltatia.datacollection;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.raltatia.datacollection.annotations.Expose;
import com.raltatia.datacollection.configurations.ConfigDownloader;
import com.raltatia.datacollection.configurations.ConfigurationManager;
import com.raltatia.datacollection.configurations.NetworkConfigImpl;
import com.raltatia.datacollection.exceptions.Exceptions;
import com.raltatia.datacollection.interrupters.Session;
import com.raltatia.datacollection.measurements.CoreMeasurement;
import com.raltatia.datacollection.measurements.CoreMeasurementSession;
import com.raltatia.datacollection.measurements.CoreSpeedMeasurement;
import com.raltatia.datacollection.measurements.CoreWifiScanMeasurement;
import com.raltatia.datacollection.measurements.base.EmptyMeasurement;
import com.raltatia.datacollection.measurements.invariable.Installation;
import com.raltatia.datacollection.routines.CrashCatcher;
import com.raltatia.datacollection.routines.Routine;
import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.ScheduleByEvent;
import com.raltatia.datacollection.schedules.ScheduleBySession;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.schedules.SchedulePeriodic;
import com.raltatia.datacollection.sending.DailySendingConfig;
import com.raltatia.datacollection.utils.PreferenceManager;

@Expose public class CollectionRoutinesService extends Service {
    private static final String tag = CollectionRoutinesService.class.getSimpleName();

    /**
     * Called from initialiseSdk. When collect is false, the intent has no method extra, so the
     * service starts and runs onCreate but onStartCommand schedules nothing and leaves preferences
     * untouched.
     */
    static void startCollectionService(Context context, boolean collect) {
        Intent intent = new Intent(context, CollectionRoutinesService.class);
        if (collect) {
            intent.putExtra("collection_routine_method", CollectionRoutineMethod.START_STANDARD_DATA_COLLECTION);
        }
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            // service in background is not allowed
        }
    }

    /**
     * Sent as a Serializable extra under the key collection_routine_method. The switch in
     * onStartCommand handles only START_DATA_COLLECTION_USING_SAVED_PREF,
     * START_STANDARD_DATA_COLLECTION and TURN_OFF_DATA_COLLECTION. The other constants change no
     * routines but still store the enabled flag as true.
     */
    enum CollectionRoutineMethod {
        START_SLOWER_DATA_COLLECTION,
        START_STANDARD_DATA_COLLECTION,
        START_FASTER_DATA_COLLECTION,
        START_FASTEST_DATA_COLLECTION,
        START_DATA_COLLECTION_USING_SAVED_PREF,
        TURN_OFF_DATA_COLLECTION
    }

    /**
     * value is the integer saved by Installation.setCollectionSpeed. For example, STANDARD is
     * saved as 2, and that is the only stored speed that the saved-preference path reschedules.
     */
    public enum CollectionSpeed {
        NONE (0),
        SLOWER (1),
        STANDARD (2),
        FASTER (3),
        FASTEST (4);

        public int value;

        CollectionSpeed(int speedNr) {
            this.value = speedNr;
        }
    }

    /**
     * Binding is not offered, so clients can only start this service.
     */
    @Nullable @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public void onCreate() {
        super.onCreate();
        // Publishes the application context through the static applicationContext field, which
        // scheduleRoutines later passes to Installation.isPrimaryCollector. The CrashCatcher
        // singleton is also created when the service starts.
        RaltaTiaNdcSdk.applicationContext = getApplicationContext();
        // start crash catcher
        CrashCatcher.getInstance();

        getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RaltaTiaNdcSdk.applicationContext = getApplicationContext();

        // A null intent, or one without the extra (as sent by startCollectionService with collect
        // false), only refreshes the context and returns.
        if (intent != null && intent.hasExtra("collection_routine_method")) {
            final CollectionRoutineMethod method =
                    (CollectionRoutineMethod) intent.getSerializableExtra("collection_routine_method");

            Runnable setupTask = new Runnable() {
                @Override
                public void run() {
                    // successful becomes the stored enabled flag. It stays true for the start
                    // paths and for unhandled methods, and becomes false only for
                    // TURN_OFF_DATA_COLLECTION, even when the removal below throws.
                    boolean successful = true;

                    // A pending reset re-enables the SDK and clears its marker before any
                    // method-specific work, so this happens whichever method was sent.
                    if (PreferenceManager.isResetPending()) {
                        PreferenceManager.setSdkEnabled(true);
                        PreferenceManager.clearResetPending();
                    }

                    switch (method) {
                        case START_DATA_COLLECTION_USING_SAVED_PREF:
                            // Reschedules only when the stored speed is 2 (STANDARD). A stored
                            // NONE or any other value leaves routines unchanged, yet the flag
                            // below is still set to true.
                            switch(Installation.getCollectionSpeed()) { 
                                case 2: 
                                    scheduleRoutines(); 
                                    break;
                            }
                            break;
                        case START_STANDARD_DATA_COLLECTION:
                            scheduleRoutines();
                            break;
                        case TURN_OFF_DATA_COLLECTION:
                            successful = false;
                            try {
                                // Speed is saved as NONE before the removal, so a later
                                // saved-preference start does not reschedule. An exception from
                                // either call is ignored.
                                Installation.setCollectionSpeed(CollectionSpeed.NONE.value);
                                removeAllRoutines();
                            } catch (Exception e) {
                            }
                            break;
                    }
                    PreferenceManager.setDataCollectionEnabled(successful);
                }
            };
            // get the latest config, then execute task
            new ConfigDownloader(getApplicationContext(),
                    new Exceptions(), new NetworkConfigImpl(),
                    setupTask).execute();
        }

        // With START_NOT_STICKY, a service killed by the system is not recreated until a new start
        // request arrives.
        return START_NOT_STICKY;
    }

    /**
     * Removes every name that scheduleRoutines can add. A routine added there under a name missing
     * here would survive a turn-off.
     */
    private static void removeAllRoutines() {
        RoutineManager.remove("screen_session");
        RoutineManager.remove("power_session");
        RoutineManager.remove("cells");
        RoutineManager.remove("speeds");
        RoutineManager.remove("speeds_wifi");
        RoutineManager.remove("wifi");
        RoutineManager.remove("daily");
        RoutineManager.remove("calls");
        RoutineManager.remove("in_call");
    }

    private static void scheduleRoutines() {
        try {
            // Speed is stored as STANDARD before any check, so it stays saved even for a
            // non-primary collector or when a later step throws. Every exception in this method is
            // swallowed, so routines added before a failure stay registered and the final refresh
            // is skipped.
            Installation.setCollectionSpeed(CollectionSpeed.STANDARD.value);

            int scanPeriodMin = ConfigurationManager.getInstance().config.getScanPeriodMin();
            int scanPeriodMax = ConfigurationManager.getInstance().config.getScanPeriodMax();

            boolean isPrimaryCollector = Installation.isPrimaryCollector(RaltaTiaNdcSdk.applicationContext);

            // A device that is not the primary collector has all routines cleared and returns
            // without calling RoutineManager.refresh.
            if (!isPrimaryCollector) {
                removeAllRoutines();
                return;
            }

            // Core collection adds session routines tied to the SCREEN_ON, CALL_STARTED and
            // POWER_CONNECTED sessions. It adds periodic cells and in_call routines bounded by
            // scanPeriodMin and scanPeriodMax, started by SCREEN_ON or CALL_STARTED and
            // interrupted by SCREEN_OFF or CALL_ENDED. It also adds a wifi scan on significant
            // location and time change, interrupted by SCREEN_OFF.
            if (ConfigurationManager.getInstance().config.isCoreCollectionEnabled()) {
                CoreMeasurementSession screenMeasurement = new CoreMeasurementSession();
                ScheduleBySession screenSchedule = ScheduleBySession.getBuilder().setSession(Session.get(ScheduleManager.Event.SCREEN_ON)).build();
                Routine routine = Routine.getBuilder().setName("screen_session").setVersion(1).setSessionMeasurementSchedule(screenMeasurement, screenSchedule).build();
                RoutineManager.addRoutine(routine);

                CoreMeasurementSession callMeasurement = new CoreMeasurementSession();
                ScheduleBySession callSchedule = ScheduleBySession.getBuilder().setSession(Session.get(ScheduleManager.Event.CALL_STARTED)).build();
                routine = Routine.getBuilder().setName("calls").setVersion(1).setSessionMeasurementSchedule(callMeasurement, callSchedule).build();
                RoutineManager.addRoutine(routine);

                CoreMeasurementSession powerMeasurement = new CoreMeasurementSession();
                ScheduleBySession powerSchedule = ScheduleBySession.getBuilder().setSession(Session.get(ScheduleManager.Event.POWER_CONNECTED)).build();
                routine = Routine.getBuilder().setName("power_session").setVersion(1).setSessionMeasurementSchedule(powerMeasurement, powerSchedule).build();
                RoutineManager.addRoutine(routine);

                CoreMeasurement cellsMeasurement = new CoreMeasurement();
                routine = Routine.getBuilder().setName("cells").setVersion(1).setPeriodicMeasurement(cellsMeasurement, new SchedulePeriodic(ScheduleManager.Event.SCREEN_ON, scanPeriodMin, scanPeriodMax)).addInterrupter(Session.get(ScheduleManager.Event.SCREEN_OFF)).build();
                RoutineManager.addRoutine(routine);

                CoreMeasurement inCallMeasurement = new CoreMeasurement();
                routine = Routine.getBuilder().setName("in_call").setVersion(1).setPeriodicMeasurement(inCallMeasurement, new SchedulePeriodic(ScheduleManager.Event.CALL_STARTED, scanPeriodMin, scanPeriodMax)).addInterrupter(Session.get(ScheduleManager.Event.CALL_ENDED)).build();
                RoutineManager.addRoutine(routine);

                ScheduleByEvent wifiSchedule = ScheduleByEvent.getBuilder().addMeasurementEvent(ScheduleManager.Event.SIGNIFICANT_LOCATION_AND_TIME_CHANGE).build();
                routine = Routine.getBuilder().setName("wifi").setVersion(1).setMeasurementSchedule(new CoreWifiScanMeasurement(), wifiSchedule).addInterrupter(Session.get(ScheduleManager.Event.SCREEN_OFF)).build();
                RoutineManager.addRoutine(routine);
            }

            // Speed tests are periodic from DEVICE_BOOT within the configured minimum and maximum,
            // plus extra trigger events. HAS_RECENT_LOCATION is added as a trigger only when core
            // collection is enabled too.
            if (ConfigurationManager.getInstance().config.isSpeedTestEnabled()) {
                CoreSpeedMeasurement measurement = new CoreSpeedMeasurement();
                SchedulePeriodic schedule = new SchedulePeriodic(ScheduleManager.Event.DEVICE_BOOT, ConfigurationManager.getInstance().config.getSpeedTestPeriodMin(), ConfigurationManager.getInstance().config.getSpeedTestPeriodMax())
                        .addTriggerEvent(ScheduleManager.Event.SCREEN_ON)
                        .addTriggerEvent(ScheduleManager.Event.CALL_ENDED)
                        .addTriggerEvent(ScheduleManager.Event.WIFI_DISCONNECTED);

                if (ConfigurationManager.getInstance().config.isCoreCollectionEnabled()) {
                    schedule.addTriggerEvent(ScheduleManager.Event.HAS_RECENT_LOCATION);
                }

                Routine routine = Routine.getBuilder().setName("speeds").setVersion(1).setPeriodicMeasurement(measurement, schedule).build();
                RoutineManager.addRoutine(routine);
            }

            // Wi-Fi speed tests reuse CoreSpeedMeasurement with their own period bounds. Their
            // triggers are SCREEN_ON and WIFI_CONNECTED, instead of CALL_ENDED and
            // WIFI_DISCONNECTED.
            if (ConfigurationManager.getInstance().config.isWifiSpeedTestEnabled()) {
                CoreSpeedMeasurement measurement = new CoreSpeedMeasurement();
                Routine routine = Routine.getBuilder().setName("speeds_wifi").setVersion(1).setPeriodicMeasurement(measurement,
                        new SchedulePeriodic(ScheduleManager.Event.DEVICE_BOOT, ConfigurationManager.getInstance().config.getWifiSpeedTestPeriodMin(), ConfigurationManager.getInstance().config.getWifiSpeedTestPeriodMax())
                        .addTriggerEvent(ScheduleManager.Event.SCREEN_ON)
                        .addTriggerEvent(ScheduleManager.Event.WIFI_CONNECTED)).build();
                RoutineManager.addRoutine(routine);
            }

            // The daily routine is added for every primary collector, whatever the config flags.
            // It passes the time until the next send (computed from the current time) and one day
            // (1000 * 60 * 60 * 24 = 86,400,000 ms) as the two period bounds, with an
            // EmptyMeasurement.
            long wrappedBooted = DailySendingConfig.getTimeUntilNextSend(System.currentTimeMillis());
            EmptyMeasurement measurement = new EmptyMeasurement();
            SchedulePeriodic periodic = new SchedulePeriodic(ScheduleManager.Event.DEVICE_BOOT, wrappedBooted, 1000l * 60 * 60 * 24);
            Routine routine = Routine.getBuilder().setName("daily").setVersion(1).setPeriodicMeasurement(measurement, periodic).build();
            RoutineManager.addRoutine(routine);

            // Reached only when every step above succeeded, after all routines have been added.
            RoutineManager.refresh();
        } catch (Exception e) {

        }
    }

}
