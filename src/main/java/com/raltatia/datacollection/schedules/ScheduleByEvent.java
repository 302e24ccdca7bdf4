/*
 * Event-triggered schedule built by adding events one at a time; build returns the builder's
 * single instance.
 */
package com.raltatia.datacollection.schedules;

import java.util.ArrayList;
import java.util.List;

/**
 * The measurement runs on each of the events.
 */
public class ScheduleByEvent extends Schedule {
    /**
     * Events keep insertion order, and an event added twice is listed twice. An empty list names
     * no trigger at all.
     */
    public final List<ScheduleManager.Event> events = new ArrayList<>();

    public static Builder getBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ScheduleByEvent schedule = new ScheduleByEvent();

        public Builder addMeasurementEvent(ScheduleManager.Event event) {
            schedule.events.add(event);
            return this;
        }

        public ScheduleByEvent build() {
            return schedule;
        }
    }
}
