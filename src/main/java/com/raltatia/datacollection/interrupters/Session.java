/*
 * Pairs a start event with the events that close it; instances are made only through get.
 */
package com.raltatia.datacollection.interrupters;

import com.raltatia.datacollection.schedules.ScheduleManager.Event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The span from an event to the events that end it: its complement (screen on until screen off).
 */
public class Session implements Serializable {
    public final Event startEvent;
    public final List<Event> endEvents = new ArrayList<>();

    private Session(Event startEvent) {
        this.startEvent = startEvent;
        // An event without a complement leaves endEvents empty, so nothing closes the session
        // unless a caller adds an end event to the list, which stays mutable although the field is
        // final.
        if (startEvent.hasComplement()) {
            endEvents.add(startEvent.getComplement());
        }
    }

    public static Session get(Event startEvent) {
        return new Session(startEvent);
    }
}
