/*
 * Creates a permission result object whose permission states are only read later, when that result
 * is saved. perform builds the object and getResult signals finish and returns it.
 */
package com.raltatia.datacollection.measurements.base;

import android.os.Build;

import com.raltatia.datacollection.measurements.AbstractFinishListenable;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;

/**
 * Manager for Permission Measurement.
 */
public class PermissionMeasurement extends AbstractFinishListenable implements SingleMeasurement {
    private static final String logTag = PermissionMeasurement.class.getSimpleName();

    private PermissionMeasurementResult result;

    @Override
    public void perform(MeasurementInstruction instruction) {
        // Below API 22 (LOLLIPOP_MR1) no object is made, so result stays null, or keeps an earlier
        // run's object if this instance is reused, and getResult returns that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            result = new PermissionMeasurementResult();
        }
    }

    @Override
    public final Saveable getResult() {
        notifyFinished();
        return result;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.PERMISSION_MEASUREMENT;
    }

    @Override
    public final int getInterval() {
        return 0;
    }
}
