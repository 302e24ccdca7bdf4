package com.raltatia.datacollection.measurements.base;

import com.raltatia.datacollection.measurements.AbstractFinishListenable;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;

/**
 * The instruction's time: its id where it has one (the time it was given), else now.
 */
public class TimeMeasurement extends AbstractFinishListenable implements SingleMeasurement {
    private TimeMeasurementResult result;

    @Override
    public void perform(MeasurementInstruction instruction) {
        result = new TimeMeasurementResult();
        result.timestamp = instruction.instructionId > 0 ? instruction.instructionId : System.currentTimeMillis();
    }

    @Override
    public final Saveable getResult() {
        notifyFinished();
        return result;
    }

    @Override
    public final int getInterval() {
        return 0;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.TIME;
    }
}
