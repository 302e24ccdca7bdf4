package com.raltatia.datacollection.measurements.base;

import android.content.Context;
import android.os.PowerManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.AbstractFinishListenable;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;

/**
 * Whether the screen is on (the device is interactive).
 */
public class ScreenMeasurement extends AbstractFinishListenable implements SingleMeasurement {

    @Override
    public void perform(MeasurementInstruction instruction) {
        PowerManager powerManager = (PowerManager) RaltaTiaNdcSdk.applicationContext.getSystemService(Context.POWER_SERVICE);
        ScreenMeasurementResult.getInstance().setScreenOn(powerManager.isInteractive());
    }

    @Override
    public final Saveable getResult() {
        notifyFinished();
        return ScreenMeasurementResult.getInstance();
    }

    @Override
    public final int getInterval() {
        return 0;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.SCREEN_ON_OFF;
    }
}
