/*
 * Holds the visit manager settings parsed from JSON under short keys and converts them into a
 * VisitManagerConfig. Each nullable field goes to the matching builder setter, where null means
 * the default. The list of TimeOfDayModel entries is turned into MeaningfulTime values first.
 * clear sets every field to null, so the next conversion gives the defaults.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.serialization.json.JsonableModel;

import java.util.ArrayList;
import java.util.List;

public class VisitManagerConfigModel extends JsonableModel
{

    @JsonField(key = "vm_enabled")
    private Boolean vmEnabled;

    @JsonField(key = "radius")
    private Integer radius;

    @JsonField(key = "max_radius")
    private Integer maxRadius;

    @JsonField(key = "latency")
    private Long latency;

    @JsonField(key = "max_latency")
    private Long maxLatency;

    @JsonField(key = "refresh_latency")
    private Long refreshLatency;

    @JsonField(key = "relevant_time")
    private Long relevantTime;

    @JsonField(key = "pa_enabled")
    private Boolean paEnabled;

    @JsonField(key = "meaningful_times")
    private List<TimeOfDayModel> meaningfulTimes;

    public VisitManagerConfigModel()
    {
    }

    public VisitManagerConfig toVisitManagerConfig()
    {
        // A missing list stays null, so the builder uses the default meaningful times. An empty
        // list gives an empty result instead of the defaults.
        List<MeaningfulTime> meaningfulTimes = null;
        if (null != this.meaningfulTimes)
        {
            meaningfulTimes = new ArrayList<>();
            // Keeps the order of the entries as parsed and converts each one through toTimeOfDay.
            for (TimeOfDayModel timeOfDayModel : this.meaningfulTimes)
            {
                meaningfulTimes.add(timeOfDayModel.toTimeOfDay());
            }
        }

        // Maps the short JSON field names onto the builder: vmEnabled to enabled, radius and
        // maxRadius to the geofence radii, latency and maxLatency to the sleep latencies, and
        // paEnabled to proximity alerts.
        return new VisitManagerConfig.VisitManagerConfigBuilder()
                .setEnabled(vmEnabled)
                .setGeofenceDefaultRadius(radius)
                .setGeofenceMaxRadius(maxRadius)
                .setDefaultSleepLatency(latency)
                .setMaxSleepLatency(maxLatency)
                .setRefreshLatency(refreshLatency)
                .setRelevantTime(relevantTime)
                .setProximityAlertEnabled(paEnabled)
                .setMeaningfulTimes(meaningfulTimes)
                .build();
    }


    /**
     * Called by LocationSdkConfigModel.reset. After this, toVisitManagerConfig gives a config
     * equal to a fresh VisitManagerConfig.
     */
    public void clear()
    {
        vmEnabled = null;
        radius = null;
        maxRadius = null;
        latency = null;
        maxLatency = null;
        refreshLatency = null;
        relevantTime = null;
        paEnabled = null;
        meaningfulTimes = null;
    }
}
