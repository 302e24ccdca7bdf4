/*
 * Turns a location checker's findings into a one-time HAS_RECENT_LOCATION event for routines.
 * start and stop mark this monitor active and switch the shared CheckHasLocationMonitor.enabled
 * flag, and fireEventIfReady forwards the event to RoutineManager.
 */
package com.raltatia.datacollection.schedules.monitors;

import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.ScheduleManager;

public class HasLocationMonitor implements EventMonitor {

    private static HasLocationMonitor sSingleton;

    /**
     * Static and never cleared in this class, so the event goes out at most once while the class
     * stays loaded, even across stop and start.
     */
    private static boolean fired = false;
    private static boolean active = false;

    private HasLocationMonitor() {
    }

    public static HasLocationMonitor getInstance() {
        if (sSingleton == null) {
            sSingleton = new HasLocationMonitor();
        }
        return sSingleton;
    }

    @Override
    public final void start() {
        active = true;
        // make sure the location checker exists before enabling it
        CheckHasLocationMonitor.getInstance();
        // LacksLocationMonitor writes the same static flag, so whichever of the two last ran start
        // or stop decides whether the checker is enabled.
        CheckHasLocationMonitor.enabled = true;
    }

    @Override
    public final void stop() {
        active = false;
        CheckHasLocationMonitor.getInstance();
        CheckHasLocationMonitor.enabled = false;
    }

    /**
     * Fires the has-recent-location event once, and only while this monitor is active.
     */
    public static void fireEventIfReady() {
        if (!fired && active) {
            fired = true;
            RoutineManager.onEvent(ScheduleManager.Event.HAS_RECENT_LOCATION);
        }
    }
}
