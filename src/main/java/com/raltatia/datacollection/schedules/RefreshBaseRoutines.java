/*
 * A do-nothing EventMonitor, so REFRESH_BASE_ROUTINES can be started and stopped like any other
 * event.
 */
package com.raltatia.datacollection.schedules;

/**
 * The monitor of REFRESH_BASE_ROUTINES. That event is sent by RoutineManager.refresh() and after
 * a boot, so there is nothing to listen for.
 */
public class RefreshBaseRoutines implements EventMonitor {
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
