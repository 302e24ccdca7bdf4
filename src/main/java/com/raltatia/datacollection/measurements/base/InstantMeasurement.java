/*
 * Base for measurements with nothing to wait for. Subclasses fill their state in perform and
 * expose it through result(), while the fixed getResult tells finish listeners and then returns
 * that state.
 */
package com.raltatia.datacollection.measurements.base;

import com.raltatia.datacollection.measurements.AbstractFinishListenable;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;

/**
 * A measurement read at once: its result is ready as soon as perform has run.
 */
abstract class InstantMeasurement extends AbstractFinishListenable implements SingleMeasurement {

    /**
     * What perform read.
     */
    abstract Saveable result();

    @Override
    public final Saveable getResult() {
        // Listeners are notified before result() runs, so they fire even when result() returns
        // null because perform never ran.
        notifyFinished();
        return result();
    }

    @Override
    public final int getInterval() {
        // No reading time is needed here, unlike the 1000 that ScalarSensor returns.
        return 0;
    }
}
