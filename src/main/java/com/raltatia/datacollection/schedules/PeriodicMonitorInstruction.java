/*
 * A PERIODIC monitor instruction keyed by the routine's name, with its timing in milliseconds.
 */
package com.raltatia.datacollection.schedules;

/**
 * The timer or alarm of a periodic routine: first after delay ms, then every period ms.
 */
public class PeriodicMonitorInstruction extends MonitorInstruction {
    public final String name;
    public final String routineName;
    public final long delay;
    public final long period;
    public final long refreshPeriod;

    public PeriodicMonitorInstruction(String routineName, long delay, long period) {
        super(ScheduleManager.Event.PERIODIC);
        // The instruction's name and the routine's name are always the same string.
        this.name = routineName;
        this.routineName = routineName;
        this.delay = delay;
        this.period = period;
        // refreshPeriod always starts equal to period; nothing here sets them apart.
        this.refreshPeriod = period;
    }
}
