package com.raltatia.datacollection.measurements.base;

import com.raltatia.datacollection.measurements.AbstractFinishListenable;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;

/**
 * The parameters of the last call, which the call-ended receiver records.
 */
public class CallParametersMeasurement extends AbstractFinishListenable implements SingleMeasurement {

    @Override
    public void perform(MeasurementInstruction instruction) {
        // the receiver has recorded them
    }

    @Override
    public final Saveable getResult() {
        notifyFinished();
        return CallParametersMeasurementResult.getInstance();
    }

    @Override
    public final int getInterval() {
        return 0;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.CALL_PARAMETERS;
    }
}
