/*
 * Holds an hour and minute parsed from JSON and converts them into a MeaningfulTime.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.serialization.json.JsonableModel;

/**
 * A time of day as the location config sends it.
 */
public class TimeOfDayModel extends JsonableModel
{
    @JsonField(key = "hour")
    private int hour;

    @JsonField(key = "minute")
    private int minute;

    /**
     * Copies the fields as they are, without any range check. Missing keys leave both at 0, which
     * gives 0:00.
     */
    public MeaningfulTime toTimeOfDay()
    {
        return new MeaningfulTime(hour, minute);
    }
}
