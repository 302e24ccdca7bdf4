/*
 * Takes one core measurement per call, named after the instruction plus the session point's
 * abbreviation, and passes its finish on to this object's own listeners. Each call replaces the
 * previous measurement, so getResult reflects the latest point taken.
 */
package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SessionMeasurement;

/**
 * A core measurement at each end of a session (screen on until off, a call, charging): each is a
 * core row named after the routine and the point ("screen_session_a" at the start, "_b" at the
 * end).
 */
public class CoreMeasurementSession extends AbstractFinishListenable implements SessionMeasurement {
    private CoreMeasurement measurement;

    @Override
    public void perform(MeasurementInstruction instruction) {
        // A plain perform uses the instruction's session point, or START when none is set.
        measure(instruction, instruction.sessionPoint != null ? instruction.sessionPoint : MeasurementManager.SessionPoint.START);
    }

    @Override
    public final void startSession(MeasurementInstruction instruction) {
        measure(instruction, MeasurementManager.SessionPoint.START);
    }

    private void measure(MeasurementInstruction instruction, MeasurementManager.SessionPoint point) {
        // Works on a copy so the caller's instruction keeps its original name.
        MeasurementInstruction pointInstruction = new MeasurementInstruction(instruction);
        pointInstruction.name = instruction.name + point.abbrev;
        measurement = new CoreMeasurement();
        measurement.perform(pointInstruction);
        // Adding the listener after perform still catches the finish, because the core measurement
        // finishes only from a delayed post on the looper, never inside perform.
        measurement.addFinishListener(new OnFinishListener() {
            @Override
            public void onFinish() {
                notifyFinished();
            }
        });
    }

    @Override
    public final Saveable getResult() {
        // Null before the first measure, and still null while the current measurement waits for
        // its delayed step.
        return measurement == null ? null : measurement.getResult();
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.CORE_SESSION;
    }
}
