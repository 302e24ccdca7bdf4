/*
 * An instant measurement that builds a new SubscriptionMeasurementResult from the subscription
 * service on each perform and returns it. getResult before the first perform returns null.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.Context;
import android.telephony.SubscriptionManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;

/**
 * The device's SIMs.
 */
public class SubscriptionMeasurement extends InstantMeasurement {
    private SubscriptionMeasurementResult result;

    @Override
    public void perform(MeasurementInstruction instruction) {
        // The result's constructor receives whatever getSystemService returns for this service.
        result = new SubscriptionMeasurementResult((SubscriptionManager) RaltaTiaNdcSdk.applicationContext
                .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE));
    }

    @Override
    Saveable result() {
        return result;
    }

    /**
     * None: the SIMs are measured as a part of the core and UI measurements only.
     */
    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return null;
    }
}
