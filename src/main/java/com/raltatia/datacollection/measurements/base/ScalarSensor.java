/*
 * Turns a sensor type and a measurement class into a sensor measurement. It gives
 * SensorMeasurement the type to read and always the same result object, created once per instance.
 * That result's column is the class's enum name.
 */
package com.raltatia.datacollection.measurements.base;

import com.raltatia.datacollection.measurements.MeasurementManager;

/**
 * A sensor measurement of the device's default sensor of one type, read for a second; its value
 * is stored under the measurement class's name.
 */
abstract class ScalarSensor extends SensorMeasurement {
    private final int sensorType;
    private final MeasurementManager.MeasurementClass measurementClass;
    private final ScalarSensorResult result;

    ScalarSensor(int sensorType, MeasurementManager.MeasurementClass measurementClass) {
        this.sensorType = sensorType;
        this.measurementClass = measurementClass;
        // For example, MeasurementClass.TEMPERATURE gives the columns TEMPERATURE and
        // TEMPERATURE_ACCURACY.
        this.result = new ScalarSensorResult(measurementClass.name());
    }

    @Override
    final int getSensorType() {
        return sensorType;
    }

    @Override
    final ScalarSensorResult getSensorResult() {
        return result;
    }

    @Override
    public final int getInterval() {
        // Fixed at 1000 for every subclass.
        return 1000;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return measurementClass;
    }
}
