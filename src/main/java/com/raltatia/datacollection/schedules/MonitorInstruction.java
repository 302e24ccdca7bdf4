/*
 * Carries the event whose monitor is meant.
 */
package com.raltatia.datacollection.schedules;

/**
 * Tells ScheduleManager which event's monitor to start or stop.
 */
public class MonitorInstruction {
    public final ScheduleManager.Event event;

    public MonitorInstruction(String event) {
        // Parses the event by its constant name: an unknown name makes valueOf throw
        // IllegalArgumentException, and null throws NullPointerException.
        this(ScheduleManager.Event.valueOf(event));
    }

    MonitorInstruction(ScheduleManager.Event event) {
        this.event = event;
    }
}
