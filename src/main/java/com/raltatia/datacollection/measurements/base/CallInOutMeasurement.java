/*
 * Samples the telephony call state when performed, saves whether a call is active, and maps that
 * state to call started or call ended events.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Whether a call is going on (ringing or off the hook). Where the call state can't be read, no
 * call, as the platform reports then.
 */
public class CallInOutMeasurement extends InstantMeasurement implements Saveable {
    private int callState;

    @Override
    public void perform(MeasurementInstruction instruction) {
        TelephonyManager manager = (TelephonyManager) RaltaTiaNdcSdk.applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Reading the call state can throw SecurityException when the app lacks the
            // permission; that case is treated as idle.
            callState = manager.getCallState();
        } catch (SecurityException e) {
            callState = TelephonyManager.CALL_STATE_IDLE;
        }
    }

    @Override
    Saveable result() {
        return this;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.CALL_IN_OUT;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        // Ringing and off-hook both count as being in a call.
        values.put("IN_CALL", callState != TelephonyManager.CALL_STATE_IDLE);
        return values;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        // So an incoming ring already reports CALL_STARTED.
        return callState == TelephonyManager.CALL_STATE_IDLE ? ScheduleManager.Event.CALL_ENDED : ScheduleManager.Event.CALL_STARTED;
    }
}
