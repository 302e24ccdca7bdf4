/*
 * A measurement that collects nothing itself and hands back the shared call-parameters record as
 * its result.
 */
package com.raltatia.datacollection.measurements.base;

import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;

/**
 * The parameters of the last call, which the call-ended receiver records.
 */
public class CallParametersMeasurement extends InstantMeasurement {

    @Override
    public void perform(MeasurementInstruction instruction) {
        // the receiver has recorded them
    }

    @Override
    Saveable result() {
        // The same instance on every call and for every measurement, so it holds whatever was last
        // recorded, which can come from an earlier call.
        return CallParametersMeasurementResult.getInstance();
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.CALL_PARAMETERS;
    }
}
