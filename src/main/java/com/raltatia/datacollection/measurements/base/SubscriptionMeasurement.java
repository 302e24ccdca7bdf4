package com.raltatia.datacollection.measurements.base;

import android.content.Context;
import android.telephony.SubscriptionManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.AbstractFinishListenable;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;

/**
 * The device's SIMs.
 */
public class SubscriptionMeasurement extends AbstractFinishListenable implements SingleMeasurement {
    private SubscriptionMeasurementResult result;

    @Override
    public void perform(MeasurementInstruction instruction) {
        result = new SubscriptionMeasurementResult((SubscriptionManager) RaltaTiaNdcSdk.applicationContext
                .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE));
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

    /**
     * None: the SIMs are measured as a part of the core and UI measurements only.
     */
    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return null;
    }
}
