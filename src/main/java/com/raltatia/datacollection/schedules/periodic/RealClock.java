/*
 * Clock backed by System.currentTimeMillis, wall-clock time that jumps when the device time is
 * changed.
 */
package com.raltatia.datacollection.schedules.periodic;

public class RealClock implements Clock {
    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
