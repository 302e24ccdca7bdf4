/*
 * An instant measurement that builds a new ServiceStateMeasurementResult from the TelephonyManager
 * on every perform and returns it. The version and permission checks live in that result.
 * getResult before any perform returns null.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;

public class ServiceStateMeasurement extends InstantMeasurement {
    private ServiceStateMeasurementResult result;

    @Override
    public void perform(MeasurementInstruction instruction) {
        // A new object per perform, so results handed out earlier keep their own snapshot.
        result = new ServiceStateMeasurementResult((TelephonyManager) RaltaTiaNdcSdk.applicationContext
                .getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Override
    Saveable result() {
        return result;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.SERVICE_STATE;
    }
}
