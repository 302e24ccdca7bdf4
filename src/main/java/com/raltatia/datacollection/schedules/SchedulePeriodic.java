/*
 * Periodic schedule: the start event, delay and period are fixed at construction, and trigger
 * events are added afterwards by chaining addTriggerEvent.
 */
package com.raltatia.datacollection.schedules;

import java.util.ArrayList;
import java.util.List;

/**
 * From startEvent on, the measurement runs after delay ms and then every period ms, each time
 * once every trigger event is active (waiting for the missing ones).
 */
public class SchedulePeriodic extends Schedule {
    public final ScheduleManager.Event startEvent;
    public final long delay;
    public final long period;
    /**
     * Trigger events in order of addition. The reference is final but the list is not, which is
     * what lets addTriggerEvent extend it.
     */
    public final List<ScheduleManager.Event> waitingEvents = new ArrayList<>();

    public SchedulePeriodic(ScheduleManager.Event startEvent, long delay, long period) {
        this.startEvent = startEvent;
        this.delay = delay;
        this.period = period;
    }

    /**
     * Returns this so calls chain, e.g. new SchedulePeriodic(start, 0,
     * 60000).addTriggerEvent(a).addTriggerEvent(b) waits for both a and b.
     */
    public SchedulePeriodic addTriggerEvent(ScheduleManager.Event event) {
        waitingEvents.add(event);
        return this;
    }
}
