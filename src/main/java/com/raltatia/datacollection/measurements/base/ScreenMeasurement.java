/*
 * An instant measurement that asks PowerManager whether the device is interactive. It stores the
 * answer in the shared ScreenMeasurementResult and returns that instance as its result. Other code
 * also writes that instance, so a save shows the latest write, not necessarily this perform.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.Context;
import android.os.PowerManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;

/**
 * Whether the screen is on (the device is interactive).
 */
public class ScreenMeasurement extends InstantMeasurement {

    @Override
    public void perform(MeasurementInstruction instruction) {
        PowerManager powerManager = (PowerManager) RaltaTiaNdcSdk.applicationContext.getSystemService(Context.POWER_SERVICE);
        ScreenMeasurementResult.getInstance().setScreenOn(powerManager.isInteractive());
    }

    @Override
    Saveable result() {
        return ScreenMeasurementResult.getInstance();
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.SCREEN_ON_OFF;
    }
}
