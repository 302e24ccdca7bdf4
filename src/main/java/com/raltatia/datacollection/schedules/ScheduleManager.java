/*
 * Starts and stops the monitors behind schedule events, and tests whether an event's condition
 * holds right now. startMonitor and stopMonitor send PERIODIC instructions down their own path: an
 * in-memory Timer for periods under one minute, or else a stored alarm row plus an AlarmManager
 * alarm. Every other event goes to its Event constant, which fetches the singleton monitor for its
 * class and starts or stops it. Event constants also carry mutable shared state, a complement link
 * and a measurement. The enum's static block sets both, and isEventActive runs that measurement to
 * test the event.
 */
package com.raltatia.datacollection.schedules;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.annotations.Expose;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;
import com.raltatia.datacollection.schedules.monitors.BatteryLowReceiver;
import com.raltatia.datacollection.schedules.monitors.BatteryOkayReceiver;
import com.raltatia.datacollection.schedules.monitors.BootReceiver;
import com.raltatia.datacollection.schedules.monitors.HasLocationMonitor;
import com.raltatia.datacollection.schedules.monitors.LacksLocationMonitor;
import com.raltatia.datacollection.schedules.monitors.PhoneCallEndedReceiver;
import com.raltatia.datacollection.schedules.monitors.PhoneCallStartedReceiver;
import com.raltatia.datacollection.schedules.monitors.PowerConnectedReceiver;
import com.raltatia.datacollection.schedules.monitors.PowerDisconnectedReceiver;
import com.raltatia.datacollection.schedules.monitors.ScreenOffReceiver;
import com.raltatia.datacollection.schedules.monitors.ScreenOnReceiver;
import com.raltatia.datacollection.schedules.monitors.ShutdownReceiver;
import com.raltatia.datacollection.schedules.monitors.SignificantLocationAndTimeChangeReceiver;
import com.raltatia.datacollection.schedules.monitors.SignificantMotionListener;
import com.raltatia.datacollection.schedules.monitors.WifiConnectedReceiver;
import com.raltatia.datacollection.schedules.monitors.WifiDisconnectedReceiver;
import com.raltatia.datacollection.schedules.monitors.WifiOffReceiver;
import com.raltatia.datacollection.schedules.monitors.WifiOnReceiver;
import com.raltatia.datacollection.schedules.periodic.AlarmDatabase;
import com.raltatia.datacollection.schedules.periodic.PeriodicReceiver;
import com.raltatia.datacollection.schedules.periodic.PeriodicTimerTask;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

@Expose
public class ScheduleManager {
    private static final String TAG = ScheduleManager.class.getSimpleName();

    public static void startMonitor(MonitorInstruction monitorInstruction) {
        if (monitorInstruction.event == Event.PERIODIC) {
            PeriodicReceiver periodicReceiver = PeriodicReceiver.getInstance();
            // An instruction whose event is PERIODIC must be a PeriodicMonitorInstruction, or this
            // cast throws ClassCastException; stopMonitor has the same requirement.
            PeriodicMonitorInstruction instruction = (PeriodicMonitorInstruction) monitorInstruction;
            long millis = instruction.period;
            Intent intent = PeriodicReceiver.createIntent(instruction);
            // The split is at 60000 ms: a period of 59999 takes the Timer path, 60000 or more the
            // alarm path. stopMonitor must choose the same path for the same period.
            if (millis < 60000L) {
                String name = instruction.name;
                long initialDelay = instruction.delay;
                long period = instruction.period;
                // Short periods run on an in-memory timer instead of an alarm
                Timer timer = new Timer();
                // Timer.schedule with a period waits the instruction's delay, then repeats with a
                // fixed delay between runs; the Timer exists only inside this process.
                timer.schedule(new PeriodicTimerTask(periodicReceiver, intent), initialDelay, period);
                // cancelTimer runs before storeTimer for the same name, so the Timer just created
                // is stored only after whatever was held under that name has been cancelled.
                PeriodicReceiver.cancelTimer(name);
                PeriodicReceiver.storeTimer(name, timer);
            } else {
                AlarmDatabase.getInstance();
                long lastCreateTime = AlarmDatabase.getLastCreateTime(instruction.name);
                // We schedule according to our last trigger instead of when it is set.
                if (lastCreateTime > 0) {
                    // previous time is actually the next trigger time. We increase it
                    // by the period until has not passed yet
                    long now = periodicReceiver.clock.currentTimeMillis();
                    // A stored time equal to now or later is kept as it is; only a past time is
                    // advanced.
                    if (lastCreateTime < now) {
                        // Stored 100000, now 250000, period 60000: 150000/60000 = 2, plus 1 is 3
                        // periods, giving 280000. The +1 keeps the result after now even on a
                        // boundary; now 220000 also gives 280000. The period is at least 60000
                        // here, so the division never divides by zero.
                        long tPlus = ((now - lastCreateTime)/instruction.period)+1;
                        lastCreateTime += tPlus* instruction.period;
                    }
                } else {
                    // With no stored time, the first trigger is the delay from now: a delay of
                    // 5000 at now 1000000 gives 1005000.
                    lastCreateTime = instruction.delay + periodicReceiver.clock.currentTimeMillis();
                }

                // Save new timer or updated timer to database
                String name = instruction.name;
                String whereClause = AlarmDatabase.Field.NAME + " = ?";
                // Deleting before inserting replaces this name's row, so the next startMonitor for
                // the name catches up from the trigger time computed here.
                AlarmDatabase.database.delete("alarms", whereClause, new String[]{String.valueOf(name)});
                ContentValues values = new ContentValues();
                values.put(AlarmDatabase.Field.NAME.name(), name);
                values.put(AlarmDatabase.Field.LAST_CREATE_TIME.name(), lastCreateTime);
                AlarmDatabase.database.insert("alarms",
                        null, values);
                // The alarm is set for the same trigger time that was just stored, so the row and
                // the alarm agree.
                PeriodicReceiver.scheduleAlarm(instruction, intent, lastCreateTime);
            }
        } else {
            monitorInstruction.event.start();
        }
    }

    public static void stopMonitor(MonitorInstruction monitorInstruction) {
        if (monitorInstruction.event == Event.PERIODIC) {
            PeriodicReceiver.getInstance();
            PeriodicMonitorInstruction instruction = (PeriodicMonitorInstruction) monitorInstruction;
            String name = instruction.name;
            long millis = instruction.period;
            // Must use the same one-minute threshold as startMonitor, or the wrong mechanism is
            // cancelled. The stored alarm row is left in place.
            if (millis < 60000L) {
                PeriodicReceiver.cancelTimer(name);
            } else {
                Intent intent = PeriodicReceiver.createIntent(instruction);
                AlarmManager manager = (AlarmManager) RaltaTiaNdcSdk.applicationContext
                        .getSystemService(Context.ALARM_SERVICE);
                PendingIntent alarm = PeriodicReceiver.createPendingIntent(instruction, intent);
                // The PendingIntent is rebuilt from the same instruction used at start;
                // AlarmManager.cancel removes only alarms whose PendingIntent matches it.
                manager.cancel(alarm);
            }
        } else {
            monitorInstruction.event.stop();
        }
    }

    /**
     * Looks up the event by its enum name and verifies it.
     */
    public static boolean isEventNameActive(String name) {
        // Event.valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException for null, so a null name does not yield true here the way a null
        // event does below.
        return isEventActive(Event.valueOf(name));
    }

    @SuppressWarnings("SimplifiableIfStatement")
    public static boolean isEventActive(Event event) {
        // A null event counts as active, EMPTY never does, and an event without a measurement is
        // active by default.
        if (event == null) {
            return true;
        }
        if (event == Event.EMPTY) {
            return false;
        }
        SingleMeasurement measurement = event.measurement;
        // PERIODIC, REFRESH_BASE_ROUTINES and SIGNIFICANT_MOTION get no measurement in the static
        // block, so they always take this branch and count as active.
        if (measurement == null) {
            return true;
        }
        // The measurement runs once with an empty instruction, and the event it reports is
        // compared. A complement shares the measurement, so SCREEN_ON and SCREEN_OFF both read
        // SCREEN_ON_OFF, and at most one of them can match.
        MeasurementInstruction instruction = MeasurementInstruction.getEmptyInstance();
        measurement.perform(instruction);
        return measurement.getResult().getEvent() == event;
    }

    @Expose
    public enum Event implements EventMonitor {
        @Expose
        EMPTY(null),
        /**
         * The type of event that represents an alarm.
         */
        PERIODIC(PeriodicReceiver.class),
        REFRESH_BASE_ROUTINES(RefreshBaseRoutines.class),
        SCREEN_ON(ScreenOnReceiver.class),
        SCREEN_OFF(ScreenOffReceiver.class),
        BATTERY_LOW(BatteryLowReceiver.class),
        BATTERY_OKAY(BatteryOkayReceiver.class),
        WIFI_ON(WifiOnReceiver.class),
        WIFI_OFF(WifiOffReceiver.class),
        WIFI_CONNECTED(WifiConnectedReceiver.class),
        WIFI_DISCONNECTED(WifiDisconnectedReceiver.class),
        CALL_STARTED(PhoneCallStartedReceiver.class),
        CALL_ENDED(PhoneCallEndedReceiver.class),
        SIGNIFICANT_MOTION(SignificantMotionListener.class),
        DEVICE_BOOT(BootReceiver.class),
        DEVICE_SHUTDOWN(ShutdownReceiver.class),
        HAS_RECENT_LOCATION(HasLocationMonitor.class),
        LACKS_RECENT_LOCATION(LacksLocationMonitor.class),
        POWER_CONNECTED(PowerConnectedReceiver.class),
        POWER_DISCONNECTED(PowerDisconnectedReceiver.class),
        SIGNIFICANT_LOCATION_AND_TIME_CHANGE(SignificantLocationAndTimeChangeReceiver.class);

        static {
            // Runs after all constants exist. Linking must come before setMeasurement, because
            // setMeasurement reaches the complement only through the link.
            SCREEN_ON.linkComplement(SCREEN_OFF);
            BATTERY_LOW.linkComplement(BATTERY_OKAY);
            WIFI_ON.linkComplement(WIFI_OFF);
            DEVICE_BOOT.linkComplement(DEVICE_SHUTDOWN);
            WIFI_CONNECTED.linkComplement(WIFI_DISCONNECTED);
            CALL_STARTED.linkComplement(CALL_ENDED);
            POWER_CONNECTED.linkComplement(POWER_DISCONNECTED);
            HAS_RECENT_LOCATION.linkComplement(LACKS_RECENT_LOCATION);

            // Each call also fills the linked complement, so CALL_STARTED gets CALL_ENDED's
            // measurement; all eight linked pairs end up sharing one measurement per pair.
            SCREEN_ON.setMeasurement(MeasurementManager.MeasurementClass.SCREEN_ON_OFF);
            WIFI_ON.setMeasurement(MeasurementManager.MeasurementClass.WIFI_ON_OFF);
            WIFI_CONNECTED.setMeasurement(MeasurementManager.MeasurementClass.WIFI_CONNECTED);
            POWER_CONNECTED.setMeasurement(MeasurementManager.MeasurementClass.POWER_ON_OFF);
            DEVICE_BOOT.setMeasurement(MeasurementManager.MeasurementClass.DEVICE_ON_OFF);
            CALL_ENDED.setMeasurement(MeasurementManager.MeasurementClass.CALL_IN_OUT);
            HAS_RECENT_LOCATION.setMeasurement(MeasurementManager.MeasurementClass.CHECK_HAS_RECENT_LOCATION);
            BATTERY_LOW.setMeasurement(MeasurementManager.MeasurementClass.CHECK_BATTERY_LEVEL);
        }

        /**
         * Set in both directions by linkComplement, and null for unpaired events.
         */
        private Event complement;
        private SingleMeasurement measurement;

        /**
         * Writing both sides keeps the pairing symmetric: SCREEN_OFF.getComplement() returns
         * SCREEN_ON.
         */
        private void linkComplement(Event event) {
            complement = event;
            event.complement = this;
        }

        private void setMeasurement(SingleMeasurement singleMeasurement) {
            measurement = singleMeasurement;
            if (complement != null) {
                complement.measurement = singleMeasurement;
            }
        }

        @Expose
        public final Event getComplement() {
            // Unpaired events such as PERIODIC or EMPTY throw here, so callers check hasComplement
            // first.
            if (complement == null) {
                throw new IllegalArgumentException("This event does not have a complement");
            }
            return complement;
        }

        @Expose
        public final boolean hasComplement() {
            return complement != null;
        }

        public static Set<Event> getManifestEvents() {
            Set<Event> events = new HashSet<>();
            // EMPTY has no monitor class, so the null check keeps it out; each call builds and
            // returns a new set.
            for (Event event : Event.values()) {
                boolean hasManifestReceiver =
                        event.monitorClass != null && HasManifestReceiver.class.isAssignableFrom(event.monitorClass);
                if (hasManifestReceiver) {
                    events.add(event);
                }
            }
            return events;
        }

        final Class<? extends EventMonitor> monitorClass;

        /**
         * Reassigned by initMonitor on every start and stop call, and package-visible, so every
         * user of the constant shares it.
         */
        EventMonitor monitor;

        Event(Class<? extends EventMonitor> monitorClass) {
            this.monitorClass = monitorClass;
        }

        /**
         * Maps monitorClass to that class's getInstance result. PERIODIC maps to null, and any
         * class not listed, including a null monitorClass, throws IllegalArgumentException. It
         * returns true whenever it does not throw.
         */
        private boolean initMonitor() {
            if (monitorClass == ScreenOnReceiver.class) {
                monitor = ScreenOnReceiver.getInstance();
            } else if (monitorClass == ScreenOffReceiver.class) {
                monitor = ScreenOffReceiver.getInstance();
            } else if (monitorClass == BootReceiver.class) {
                monitor = BootReceiver.getInstance();
            } else if (monitorClass == ShutdownReceiver.class) {
                monitor = ShutdownReceiver.getInstance();
            } else if (monitorClass == BatteryLowReceiver.class) {
                monitor = BatteryLowReceiver.getInstance();
            } else if (monitorClass == BatteryOkayReceiver.class) {
                monitor = BatteryOkayReceiver.getInstance();
            } else if (monitorClass == WifiOffReceiver.class) {
                monitor = WifiOffReceiver.getInstance();
            } else if (monitorClass == WifiOnReceiver.class) {
                monitor = WifiOnReceiver.getInstance();
            } else if (monitorClass == WifiDisconnectedReceiver.class) {
                monitor = WifiDisconnectedReceiver.getInstance();
            } else if (monitorClass == WifiConnectedReceiver.class) {
                monitor = WifiConnectedReceiver.getInstance();
            } else if (monitorClass == PhoneCallStartedReceiver.class) {
                monitor = PhoneCallStartedReceiver.getInstance();
            } else if (monitorClass == PhoneCallEndedReceiver.class) {
                monitor = PhoneCallEndedReceiver.getInstance();
            } else if (monitorClass == SignificantMotionListener.class) {
                monitor = SignificantMotionListener.getInstance();
            } else if (monitorClass == PowerConnectedReceiver.class) {
                monitor = PowerConnectedReceiver.getInstance();
            } else if (monitorClass == PowerDisconnectedReceiver.class) {
                monitor = PowerDisconnectedReceiver.getInstance();
            } else if (monitorClass == HasLocationMonitor.class) {
                monitor = HasLocationMonitor.getInstance();
            } else if (monitorClass == SignificantLocationAndTimeChangeReceiver.class) {
                monitor = SignificantLocationAndTimeChangeReceiver.getInstance();
            } else if (monitorClass == PeriodicReceiver.class) {
                // Periodic events are handled in "startMonitor"
                monitor = null;
            } else {
                throw new IllegalArgumentException("Unknown scheduler type");
            }
            return true;
        }

        @Override
        public final void start() {
            // For PERIODIC the monitor stays null, so start does nothing; periodic work starts
            // only in ScheduleManager.startMonitor.
            initMonitor();
            if (monitor != null) {
                monitor.start();
            }
        }
        
        @Override
        public final void stop() {
            // PERIODIC has no monitor, so stopping it here would dereference null. Periodic work
            // is cancelled through ScheduleManager.stopMonitor instead.
            if (this == PERIODIC) {
                return;
            }
            // initMonitor runs again, so stop finds the monitor even when start was never called
            // on this constant in this process.
            initMonitor();
            monitor.stop();
        }
    }
}
