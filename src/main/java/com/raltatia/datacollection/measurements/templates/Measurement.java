/*
 * Base contract of every measurement: run it from an instruction and report its class, with a
 * definition version.
 */
package com.raltatia.datacollection.measurements.templates;

import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;

/**
 * Something the SDK measures; its class names it in routines and uploads.
 */
public interface Measurement {
    void perform(MeasurementInstruction instruction);

    MeasurementManager.MeasurementClass getMeasurementClass();

    /**
     * The version of the measurement's definition.
     */
    default int getVersion() {
        // Measurements that do not override this all report version 1.
        return 1;
    }
}
