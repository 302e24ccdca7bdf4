/*
 * Reacts to schedule events by sending pending data, updating interruption state, and starting the
 * measurements and monitors tied to an event or routine. handleEvent is the entry point: it calls
 * SendAll first, returns at once for EMPTY, runs the named routine for PERIODIC, rebuilds the base
 * routines for REFRESH_BASE_ROUTINES, applies interrupter changes, and ends by running the event's
 * measurements and starting its monitors. RoutineDatabase lookups are cached in per-event and
 * per-routine maps held by the one shared instance; clearCaches and deleteRoutine empty them so
 * later calls reread the database. A routine with an inactive event is marked waiting on it, and
 * runEventMeasurements runs it two seconds after that event is handled.
 */
package com.raltatia.datacollection.routines;

import android.database.Cursor;
import android.os.Handler;
import android.support.annotation.VisibleForTesting;

import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.continuous.ContinuousMonitor;
import com.raltatia.datacollection.measurements.templates.HasRequiredListeners;
import com.raltatia.datacollection.schedules.MonitorInstruction;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.schedules.periodic.AlarmDatabase;
import com.raltatia.datacollection.sending.SendAll;
import com.raltatia.datacollection.utils.DbUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class NewRoutineManager
{
    private static NewRoutineManager instance;
    /**
     * Monitor instructions per event, filled lazily by startMonitors and emptied by clearCaches
     * and deleteRoutine.
     */
    private Map<ScheduleManager.Event, List<MonitorInstruction>> monitorInstructionsByEvent = new HashMap<>();
    /**
     * Events each routine name depends on, filled lazily by runRoutine.
     */
    private Map<String, List<ScheduleManager.Event>> eventsByRoutine = new HashMap<>();
    /**
     * Whether an event acts as an interrupter, read from the database once per event in
     * handleEvent.
     */
    private Map<ScheduleManager.Event, Boolean> eventInterruptsByEvent = new HashMap<>();
    /**
     * Measurement instructions per event, filled lazily by runEventMeasurements.
     */
    private Map<ScheduleManager.Event, List<MeasurementInstruction>> measurementInstructionsByEvent = new HashMap<>();
    /**
     * Periodic measurement instructions per routine name, filled lazily by runRoutine.
     */
    private Map<String, List<MeasurementInstruction>> measurementInstructionsByRoutine = new HashMap<>();
    /**
     * Waiting flag per event: runRoutine sets it true when it defers a routine,
     * runEventMeasurements sets it false once the waiting routines are scheduled.
     */
    private Map<ScheduleManager.Event, Boolean> waitingByEvent = new HashMap<>();
    /**
     * Whether a routine has an alarm entry; deleteRoutine removes a single name, while clearCaches
     * leaves this map untouched.
     */
    private Map<String, Boolean> alarmStateByRoutine = new HashMap<>();
    RoutineDatabase routineDatabase = RoutineDatabase.getInstance();
    AlarmDatabase alarmDatabase = AlarmDatabase.getInstance();
    private MeasurementManager measurementManager = new MeasurementManager();
    private ScheduleManager scheduleManager = new ScheduleManager();


    /**
     * Private so that getInstance is the only way to obtain the manager and its caches.
     */
    private NewRoutineManager()
    {
    }


    /**
     * The second null check inside the class lock keeps two threads that both saw null from each
     * creating an instance.
     */
    public static NewRoutineManager getInstance()
    {
        if (NewRoutineManager.instance == null) {
            synchronized (NewRoutineManager.class) {
                if (NewRoutineManager.instance == null) {
                    NewRoutineManager.instance = new NewRoutineManager();
                }
            }
        }
        return NewRoutineManager.instance;
    }

    @VisibleForTesting
    private void startMonitors(final ScheduleManager.Event event)
    {
        // A refresh starts the continuous monitors of non-interrupted listener measurements before
        // the event's own monitors are started.
        if (event == ScheduleManager.Event.REFRESH_BASE_ROUTINES) {
            updateContinuousMonitors(RoutineDatabase.Status.NOT_INTERRUPTED);
        }

        // A null entry means the event was never looked up, so the database is read once and the
        // list cached, even when it is empty.
        List<MonitorInstruction> monitorInstructions = monitorInstructionsByEvent.get(event);
        if (monitorInstructions == null) {
            monitorInstructions = RoutineDatabase.getMonitorInstructions(event);
            monitorInstructionsByEvent.put(event, monitorInstructions);
        }

        for (MonitorInstruction monitorInstruction : monitorInstructions) {
            ScheduleManager.startMonitor(monitorInstruction);
        }
    }

    /**
     * Runs the routines that were deferred until this event, then starts each measurement
     * instruction attached to the event.
     */
    @VisibleForTesting
    private void runEventMeasurements(final ScheduleManager.Event event)
    {
        // The waiting flag is read from the database once per event and then cached; the
        // setWaiting calls in this class keep the cached value current.
        Boolean eventIsWaiting = waitingByEvent.get(event);
        if (eventIsWaiting == null) {
            eventIsWaiting = RoutineDatabase.isEventWaiting(event);
            waitingByEvent.put(event, eventIsWaiting);
        }

        // The flags are cleared in the database and the cache before the delayed run, so a
        // runRoutine that again finds an inactive event can mark it waiting anew.
        if (eventIsWaiting) {
            final List<String> names = RoutineDatabase.getNamesForEvent(event);
            for (final String name : names) {
                RoutineDatabase.setWaiting(name, event, false);
            }
            waitingByEvent.put(event, false);

            // run the routines that were waiting upon this event after 2 seconds
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The names list was captured before the delay, so the routines run are those
                    // waiting at the time of the event.
                    for (String name : names) {
                        runRoutine(name);
                    }
                }
            }, 2000);
        }

        List<MeasurementInstruction> measurementInstructions =
                measurementInstructionsByEvent.get(event);
        if (measurementInstructions == null) {
            measurementInstructions = RoutineDatabase.getMeasurementInstructions(event);
            measurementInstructionsByEvent.put(event, measurementInstructions);
        }

        for (MeasurementInstruction measurementInstruction : measurementInstructions) {
            // The instructions are cached objects, so instructionId is reset to -1 on the same
            // instances every time the event occurs.
            measurementInstruction.instructionId = -1;
            measurementManager.startMeasurement(measurementInstruction);
        }
    }

    /**
     * For each listener measurement with the given status, starts or stops every ContinuousMonitor
     * it requires; each measurement is cast to HasRequiredListeners, so one that does not
     * implement it throws ClassCastException.
     */
    @VisibleForTesting
    private static void updateContinuousMonitors(RoutineDatabase.Status status)
    {
        Iterator<MeasurementInstruction> listenerMeasurements =
                RoutineDatabase.getListenerMeasurements(status).iterator();
        while (listenerMeasurements.hasNext()) {
            HasRequiredListeners listenerMeasurement =
                    (HasRequiredListeners) listenerMeasurements.next().measurement;
            for (ContinuousMonitor monitor : listenerMeasurement.getRequiredListeners()) {
                if (status == RoutineDatabase.Status.NOT_INTERRUPTED) {
                    monitor.start();
                } else if (status == RoutineDatabase.Status.INTERRUPTED) {
                    monitor.stop();
                } else {
                    // The status check runs inside the loop, so any other status throws only when
                    // at least one monitor is found.
                    throw new IllegalStateException(
                            "Status must be NOT_INTERRUPTED or INTERRUPTED for starting/stopping " +
                                    "ContinuousMonitors");
                }
            }
        }
    }

    /**
     * Entry point for acting on all events.
     * Has three primary functions:
     * 1.) Run any measurements that can be run at the specified event
     * 2.) Stop any measurements that will no longer run because of a new interruption
     * 3.) Start any monitors that can be run at the specified event
     */
    final void handleEvent(ScheduleManager.Event event, String name)
    {
        // Sending happens on every call, including EMPTY events that do nothing else.
        SendAll.sendAll();

        if (event == ScheduleManager.Event.EMPTY) {
            return;
        }

        // A PERIODIC event runs its routine and then carries on through the interrupter and
        // event-measurement steps below.
        if (event == ScheduleManager.Event.PERIODIC) {
            runRoutine(name);
        }


        if (event == ScheduleManager.Event.REFRESH_BASE_ROUTINES) {
            // Interruption state is recomputed for each interrupter event whose name is currently
            // active.
            List<String> names = RoutineDatabase.getInterrupterEvents();
            for (String eventName : names) {
                if (ScheduleManager.isEventNameActive(eventName)) {
                    routineDatabase.updateInterrupted(eventName);
                }
            }

            // Every manifest event is stopped first, and only the events that routines are waiting
            // on are started again.
            Iterable<ScheduleManager.Event> events = ScheduleManager.Event.getManifestEvents();
            for (ScheduleManager.Event event1 : events) {
                event1.stop();
            }

            for (ScheduleManager.Event waitingEvent : RoutineDatabase.getWaitingEvents()) {
                waitingEvent.start();
            }


        }

        Boolean interruptFlag = eventInterruptsByEvent.get(event);

        if (interruptFlag == null) {
            // Only interrupter events change interruption state; the flag is cached so later calls
            // for the same event skip the database.
            interruptFlag = RoutineDatabase.hasInterrupterFlag(event);
            eventInterruptsByEvent.put(event, interruptFlag);
        }

        if (interruptFlag) {
            // The result reports whether any routine became interrupted and whether any became
            // uninterrupted; both can be true at once.
            RoutineDatabase.InterruptedChanges status =
                    routineDatabase.updateInterrupted(event.name());
            boolean anythingInterrupted = status.interrupted;
            boolean anythingUninterrupted = status.uninterrupted;

            // Newly interrupted routines lose their continuous monitors, monitors and session
            // measurements, and the monitors that watch for the next interruption are started.
            if (anythingInterrupted) {
                updateContinuousMonitors(RoutineDatabase.Status.INTERRUPTED);
                for (final MonitorInstruction interruptedMonitor : RoutineDatabase.getInterruptedMonitors()) {
                    ScheduleManager.stopMonitor(interruptedMonitor);
                }
                for (final MeasurementInstruction interruptedSessionMeasurement : RoutineDatabase
                        .getInterruptedSessionMeasurements()) {
                    MeasurementManager.stopMeasurement(
                            interruptedSessionMeasurement);
                }
                for (final MonitorInstruction interrupterMonitor : RoutineDatabase
                        .getInterrupterMonitors()) {
                    // Start monitors for an upcoming interruption.
                    ScheduleManager.startMonitor(interrupterMonitor);
                }
            }

            // Routines that are no longer interrupted get their continuous monitors started again.
            if (anythingUninterrupted) {
                updateContinuousMonitors(RoutineDatabase.Status.NOT_INTERRUPTED);
            }

        }


        // Runs after the interrupter step, so the periodic routines below are checked against
        // updated interruption state.
        if (event == ScheduleManager.Event.REFRESH_BASE_ROUTINES) {
            List<String> names = RoutineDatabase.getPeriodicEvents();
            for (String eventName : names) {
                if (ScheduleManager.isEventNameActive(eventName)) {
                    routineDatabase.updateInterrupted(eventName);
                    final ScheduleManager.Event periodicEvent;
                    // valueOf throws IllegalArgumentException when a stored event name matches no
                    // Event constant.
                    periodicEvent = ScheduleManager.Event.valueOf(eventName);
                    startMonitors(periodicEvent);
                }
            }


            // Local variable shadowing the field; both refer to the same RoutineDatabase
            // singleton.
            RoutineDatabase routineDatabase = RoutineDatabase.getInstance();

            // Selects DEVICE_BOOT rows with a period of at least 60000 and joins them to one
            // aggregate row per routine name; waiting, measurement and save are maxima over all of
            // that routine's rows, so a routine with rows waiting 0 and 1 has waiting 1 and is
            // excluded.
            String dueMeasurementQuery =
                    "select aaa." + RoutineDatabase.Field.NAME.name() + ", " +
                            RoutineDatabase.Field.PDC_DELAY.name() + ", " +
                            RoutineDatabase.Field.PDC_PERIOD.name() + ", " +
                            RoutineDatabase.Field.LAST_RUN.name() + ", " +
                            "periodic_measurement, should_save from routines aaa " +
                            " inner join " +
                            "   (select " + RoutineDatabase.Field.NAME.name() +
                            "    , max(" + RoutineDatabase.Field.IS_WAITING.name() + ") as waiting" +
                            "    , max(" + RoutineDatabase.Field.MEASUREMENT.name() +
                            ") as periodic_measurement" +
                            "    , max(" + RoutineDatabase.Field.SAVE.name() + ") as should_save" +
                            "     from routines group by 1) bbb " +
                            " on bbb." + RoutineDatabase.Field.NAME.name() + " = aaa." +
                            RoutineDatabase.Field.NAME.name() +
                            "  where " + RoutineDatabase.Field.EVENT + "= '" + ScheduleManager.Event.DEVICE_BOOT + "' AND " +
                            RoutineDatabase.Field.PDC_PERIOD + " >= 60000" +
                            " AND waiting != 1;";

            // The query has no bound arguments, so the selection arguments are null.
            Cursor cursor = RoutineDatabase.database.rawQuery(dueMeasurementQuery, null);
            List<MeasurementInstruction> dueMeasurementInstructions =
                    new ArrayList<MeasurementInstruction>();
            if (cursor.moveToFirst()) {
                do {
                    long lastRun = cursor.getLong(cursor.getColumnIndex(RoutineDatabase.Field
                            .LAST_RUN.name()));
                    long period = cursor.getLong(cursor.getColumnIndex(RoutineDatabase.Field
                            .PDC_PERIOD.name()));
                    long delay = cursor.getLong(cursor.getColumnIndex(RoutineDatabase.Field
                            .PDC_DELAY.name()));
                    String periodicMeasurementName =
                            cursor.getString(cursor.getColumnIndex("periodic_measurement"));
                    String routineName = cursor.getString(cursor.getColumnIndex(
                            RoutineDatabase.Field.NAME.name()));
                    // Only a stored 1 means save; 0, any other number and NULL all give false.
                    boolean save = cursor.getInt(cursor.getColumnIndex("should_save")) == 1;

                    // isRunDue decides from the last run time, delay and period whether the
                    // measurement is due now.
                    if (RoutineDatabase.isRunDue(lastRun, delay, period)) {
                        dueMeasurementInstructions.add(
                                new MeasurementInstruction(routineName, periodicMeasurementName, "",
                                        save));
                    }
                } while (cursor.moveToNext());
            }
            // Every row is read before any measurement starts, so updateLastRun below writes to
            // the database only after the cursor is closed.
            cursor.close();

            for (MeasurementInstruction m : dueMeasurementInstructions) {
                // Last run is stored as the current time before starting, so a later refresh does
                // not see the same measurement as due again.
                routineDatabase.updateLastRun(m.name, System.currentTimeMillis());
                measurementManager.startMeasurement(m);
            }
        }

        // Reached for every event except EMPTY, after any periodic, refresh and interrupter
        // handling.
        runEventMeasurements(event);
        startMonitors(event);
    }

    /**
     * Empties six caches so the next calls reread the database; alarmStateByRoutine is not among
     * them.
     */
    @VisibleForTesting
    final void clearCaches()
    {
        measurementInstructionsByRoutine.clear();
        waitingByEvent.clear();
        measurementInstructionsByEvent.clear();
        monitorInstructionsByEvent.clear();
        eventInterruptsByEvent.clear();
        eventsByRoutine.clear();
    }

    public final void deleteRoutine(String routineName)
    {
        // Stop all monitors that rely on this routine
        for (MonitorInstruction periodicMonitor : RoutineDatabase.getPeriodicMonitors(routineName)) {

            // Periodic monitors are read from the database, so they have to be fetched and stopped
            // before the routine's rows are deleted.
            ScheduleManager.stopMonitor(periodicMonitor);
        }

        // Remove the routine from the database
        DbUtils.execSql(RoutineDatabase.database,
                "delete from routines where " + RoutineDatabase.Field.NAME + "='" +
                        String.valueOf(routineName).replace("'", "''") +
                        "'");

        // Clear any instructions in the cache, and anything else that becomes invalid
        measurementInstructionsByRoutine.remove(routineName);
        // Per-routine entries are removed by name.
        eventsByRoutine.remove(routineName);
        alarmStateByRoutine.remove(routineName);
        // The whole event caches are emptied, since any event's entry may include this
        // routine.
        monitorInstructionsByEvent.clear();
        measurementInstructionsByEvent.clear();
        eventInterruptsByEvent.clear();
        waitingByEvent.clear();
    }

    /**
     * If any of the routine's events is inactive, marks the routine waiting on the first such
     * event, starts that event and returns without measuring. Example: events [A, B] with A active
     * and B inactive mark the routine waiting on B and start B; when B is handled,
     * runEventMeasurements runs the routine again after two seconds.
     */
    @VisibleForTesting
    final void runRoutine(String name)
    {
        List<ScheduleManager.Event> events = eventsByRoutine.get(name);
        if (events == null) {
            events = RoutineDatabase.getEventsByName(name);
            eventsByRoutine.put(name, events);
        }

        for (ScheduleManager.Event event : events) {
            if (!ScheduleManager.isEventActive(event)) {
                RoutineDatabase.setWaiting(name, event, true);
                waitingByEvent.put(event, true);
                event.start();
                return;
            }
        }

        List<MeasurementInstruction> measurementInstructions =
                measurementInstructionsByRoutine.get(name);
        if (measurementInstructions == null) {
            measurementInstructions = RoutineDatabase.getPeriodicMeasurements(name);
            measurementInstructionsByRoutine.put(name, measurementInstructions);
        }

        // Each periodic measurement is started even when the routine has no alarm; the alarm only
        // governs the last-run update.
        for (MeasurementInstruction instruction : measurementInstructions) {
            measurementManager.startMeasurement(instruction);

            boolean routineTimerEnabled;
            if (alarmStateByRoutine != null && alarmStateByRoutine.containsKey(name)) {
                routineTimerEnabled = alarmStateByRoutine.get(name);
            } else {
                // The alarm state is read from the database once per routine name and cached for
                // later runs.
                routineTimerEnabled = AlarmDatabase.hasAlarm(name);  // Check the alarmDatabase for the currentState
                alarmStateByRoutine.put(name, routineTimerEnabled);  // Cache the state of this routine's alarm
            }
            // If the corresponding AlarmDB entry is inactive then don't update the lastRun time for this routine
            if (routineTimerEnabled) {
                // Last run is stored only for routines with an alarm entry, and once for each
                // measurement, using that measurement's name.
                routineDatabase.updateLastRun(instruction.name, System.currentTimeMillis());
            }
        }
    }

}
