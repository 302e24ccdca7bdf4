/*
 * Callback that receives a Saveable result from a measurement.
 */
package com.raltatia.datacollection.measurements.templates;

import com.raltatia.datacollection.annotations.Expose;

@Expose
public interface OnMeasurementListener
{
	@Expose
    void onMeasurement(Saveable result);
}
