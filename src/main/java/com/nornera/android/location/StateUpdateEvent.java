/*
 * Immutable wrapper that carries a BatteryEvent, built by LocationController from a battery or
 * power broadcast, to the subscribers of this class on the event dispatcher.
 */
package com.nornera.android.location;

import com.nornera.android.location.private_.BatteryEvent;

/**
 * A battery or power state that reached the location module from outside its own receivers (the
 * manifest receiver's broadcasts), published for the battery monitor.
 */
public class StateUpdateEvent implements Event
{
    private final BatteryEvent state;

    public StateUpdateEvent(BatteryEvent state)
    {
        this.state = state;
    }

    public BatteryEvent getState()
    {
        return state;
    }
}
