/*
 * Start/stop contract shared by the event monitors of the schedule package.
 */
package com.raltatia.datacollection.schedules;

/**
 * Watches for one event and reports it to the RoutineManager while started.
 */
public interface EventMonitor {
    void start();

    void stop();
}
