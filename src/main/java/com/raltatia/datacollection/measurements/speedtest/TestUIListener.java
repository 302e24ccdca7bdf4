package com.raltatia.datacollection.measurements.speedtest;

import com.raltatia.datacollection.annotations.Expose;

/**
 * The host app's screen for a manual speed test (MeasurementInstruction.setUiListener).
 */
@Expose
public interface TestUIListener {
}
