/*
 * Receives the repeating alarm broadcasts that drive periodic routines and forwards each one as a
 * PERIODIC event, carrying the routine name from the intent extra. scheduleAlarm builds a
 * PendingIntent keyed by the hash of the routine name and registers it as an inexact repeating RTC
 * alarm with the instruction's refresh period. A separate static map holds one Timer per routine
 * name under its own lock.
 */
package com.raltatia.datacollection.schedules.periodic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.VisibleForTesting;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.PeriodicMonitorInstruction;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver;

import java.util.HashMap;
import java.util.Timer;

public class PeriodicReceiver extends SdkBroadcastReceiver implements EventMonitor {
    private static PeriodicReceiver instance;
    private static final String TAG = PeriodicReceiver.class.getSimpleName();

    @Override
    protected final void onReceive(final Intent intent) {
        // The key must match the one createIntent writes; an intent without it passes a null
        // routine name on.
        final String routineName = intent.getStringExtra("EXTRAS_ROUTINE_NAME");
        RoutineManager.onEvent(ScheduleManager.Event.PERIODIC, routineName);
    }

    @Override
    public final void start() {
        // Nothing to do
    }

    @Override
    public final void stop() {
        // Nothing to do
    }

    public static PeriodicReceiver getInstance() {
        if (instance == null) {
            instance = new PeriodicReceiver();
        }
        return instance;
    }

    private static final HashMap<String, Timer> timers = new HashMap<>();

    public Clock clock = new RealClock();

    public static void storeTimer(String routineName, Timer timer) {
        synchronized (timers) {
            // Storing under an existing name replaces the map entry; the earlier Timer is not
            // cancelled here.
            timers.put(routineName, timer);
        }
    }

    public static void cancelTimer(String routineName) {
        synchronized (timers) {
            Timer timer = timers.get(routineName);
            if (timer != null) {
                // Removing the entry after cancelling makes a second cancelTimer for the same name
                // a no-op.
                timer.cancel();
                timers.remove(routineName);
            }
        }
    }

    public static Intent createIntent(final PeriodicMonitorInstruction instruction) {
        return new Intent(RaltaTiaNdcSdk.applicationContext, PeriodicReceiver.class)
                .putExtra("EXTRAS_ROUTINE_NAME",
                        instruction.routineName);
    }

    public static PendingIntent createPendingIntent(final PeriodicMonitorInstruction instruction, final Intent intent) {
        // The same routine name always gives the same request code, so FLAG_CANCEL_CURRENT
        // replaces that routine's earlier PendingIntent on rescheduling; two names with equal
        // hashes would share one slot.
        final int requestCode = instruction.routineName.hashCode();
        return PendingIntent.getBroadcast(RaltaTiaNdcSdk.applicationContext, requestCode,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @VisibleForTesting
    public static void scheduleAlarm(final PeriodicMonitorInstruction instruction,
                                     final Intent intent, long firstAlarmTime) {
        final PendingIntent pendingIntent = createPendingIntent(instruction, intent);
        final AlarmManager alarmManager = (AlarmManager) RaltaTiaNdcSdk.applicationContext.getSystemService(
                Context.ALARM_SERVICE);
        // RTC uses wall-clock milliseconds and does not wake the device; the first trigger and
        // each later one may be shifted by the system.
        alarmManager.setInexactRepeating(AlarmManager.RTC,
                firstAlarmTime, instruction.refreshPeriod, pendingIntent);
    }
}
