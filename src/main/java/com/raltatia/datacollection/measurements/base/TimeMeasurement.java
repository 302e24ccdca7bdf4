/*
 * An instant measurement that builds a fresh TimeMeasurementResult on each perform and stamps it
 * from the instruction. Measurements of the same instruction can then share one TIME value.
 */
package com.raltatia.datacollection.measurements.base;

import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;

/**
 * The instruction's time: its id where it has one (the time it was given), else now.
 */
public class TimeMeasurement extends InstantMeasurement {
    private TimeMeasurementResult result;

    @Override
    public void perform(MeasurementInstruction instruction) {
        result = new TimeMeasurementResult();
        // For example, id 1700 gives 1700, and id 0 or a negative id gives
        // System.currentTimeMillis().
        result.timestamp = instruction.instructionId > 0 ? instruction.instructionId : System.currentTimeMillis();
    }

    @Override
    Saveable result() {
        return result;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.TIME;
    }
}
