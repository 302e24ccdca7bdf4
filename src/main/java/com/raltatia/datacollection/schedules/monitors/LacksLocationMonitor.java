package com.raltatia.datacollection.schedules.monitors;

import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.ScheduleManager;

public class LacksLocationMonitor implements EventMonitor {

    /**
     * Never reset here, so the event fires at most once per process.
     */
    private static boolean fired = false;
    private static boolean active = false;

    /**
     * No getInstance is shown, so instances come only from inside this class.
     */
    private LacksLocationMonitor() {
    }

    @Override
    public final void start() {
        active = true;
        // make sure the location checker exists before enabling it
        CheckHasLocationMonitor.getInstance();
        // Shared with HasLocationMonitor; whichever monitor stops last leaves the checker
        // disabled.
        CheckHasLocationMonitor.enabled = true;
    }

    @Override
    public final void stop() {
        active = false;
        CheckHasLocationMonitor.getInstance();
        CheckHasLocationMonitor.enabled = false;
    }

    /**
     * Fires the lacks-recent-location event once, and only while this monitor is active.
     */
    public static void fireEventIfReady() {
        // A fire request while stopped is dropped, not queued for a later start.
        if (!fired && active) {
            fired = true;
            RoutineManager.onEvent(ScheduleManager.Event.LACKS_RECENT_LOCATION);
        }
    }

}
