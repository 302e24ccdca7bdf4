/*
 * Time source for periodic alarms, letting the millisecond clock they use be swapped.
 */
package com.raltatia.datacollection.schedules.periodic;

/**
 * The time that periodic alarms are reckoned by.
 */
public interface Clock {
    long currentTimeMillis();
}
