/*
 * Visit manager settings: an enabled flag, the default and maximum geofence radius, sleep, refresh
 * and relevance times in milliseconds, a proximity alert flag and a list of meaningful times.
 * Values come either from resetToDefaults or from VisitManagerConfigBuilder, whose null fields
 * fall back to the same defaults. Every default instance points at one shared
 * DEFAULT_MEANINGFUL_TIMES list. equals and hashCode cover all nine fields, so a reset instance
 * equals a builder instance that was given no values.
 */
package com.nornera.android.location.private_;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Configuration of visits, visit recognizer, proximity alerts and geofences.
 *
 */
public class VisitManagerConfig
{

    /**
     * In milliseconds: 600 000 here, then 10 800 000, 28 800 000 and 180 000 for the next three.
     */
    public final static long DEFAULT_SLEEP_LATENCY = TimeUnit.MINUTES.toMillis(10);
    public final static long DEFAULT_MAX_SLEEP_LATENCY = TimeUnit.HOURS.toMillis(3);
    public final static long DEFAULT_REFRESH_LATENCY = TimeUnit.HOURS.toMillis(8);
    public final static long DEFAULT_RELEVANT_TIME = TimeUnit.MINUTES.toMillis(3);
    /**
     * This is built once while the class loads. Every default config refers to this same list
     * object rather than to a copy.
     */
    public final static List<MeaningfulTime> DEFAULT_MEANINGFUL_TIMES = createDefaultMeaningfulTimes();

    /**
     * These fields are not final, because resetToDefaults overwrites them when LocationConfig
     * resets an existing instance.
     */
    private boolean enabled;
    private int geofenceDefaultRadius;
    private int geofenceMaxRadius;
    private long defaultSleepLatency;
    private long maxSleepLatency;
    private long refreshLatency;
    private long relevantTime;
    private boolean proximityAlertEnabled;
    private List<MeaningfulTime> meaningfulTimes;

    /**
     * Creates a config with default values.
     */
    public VisitManagerConfig()
    {
        resetToDefaults();
    }

    /**
     * Any null builder field takes the same default that resetToDefaults sets. For example, a
     * builder with only enabled set to true gives radii of 500 and 4000 and sleep latencies of
     * 600000 and 10800000.
     */
    private VisitManagerConfig(VisitManagerConfigBuilder builder)
    {
        this.enabled = (null != builder.enabled) ? builder.enabled : false;
        // The radius defaults 500 and 4000 are written as literals here and again in
        // resetToDefaults, so both places must change together.
        this.geofenceDefaultRadius = (null != builder.geofenceDefaultRadius) ? builder.geofenceDefaultRadius : 500;
        this.geofenceMaxRadius = (null != builder.geofenceMaxRadius) ? builder.geofenceMaxRadius : 4000;
        this.defaultSleepLatency = (null != builder.defaultSleepLatency) ? builder.defaultSleepLatency : VisitManagerConfig.DEFAULT_SLEEP_LATENCY;
        this.maxSleepLatency = (null != builder.maxSleepLatency) ? builder.maxSleepLatency : VisitManagerConfig.DEFAULT_MAX_SLEEP_LATENCY;
        this.refreshLatency = (null != builder.refreshLatency) ? builder.refreshLatency : VisitManagerConfig.DEFAULT_REFRESH_LATENCY;
        this.relevantTime = (null != builder.relevantTime) ? builder.relevantTime : VisitManagerConfig.DEFAULT_RELEVANT_TIME;
        this.proximityAlertEnabled = (null != builder.proximityAlertEnabled) ? builder.proximityAlertEnabled : false;
        this.meaningfulTimes = (null != builder.meaningfulTimes) ? builder.meaningfulTimes : DEFAULT_MEANINGFUL_TIMES;
    }

    /**
     * Tells if the Visit manager should be enabled or not.
     *
     * @return {@code true} or {@code false}
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Gets the default radius for the geofencing regions.
     *
     * @return The radius.
     */
    public int getGeofenceDefaultRadius()
    {
        return geofenceDefaultRadius;
    }

    /**
     * Gets the max value for the geofencing radius.
     *
     * @return The radius.
     */
    public int getGeofenceMaxRadius()
    {
        return geofenceMaxRadius;
    }

    /**
     * Gets the default latency to wait for a new location.
     *
     * @return Time to sleep in millis.
     */
    public long getDefaultSleepLatency()
    {
        return defaultSleepLatency;
    }

    /**
     * Gets the maximum value for waiting a new location.
     *
     * @return Time to sleep.
     */
    public long getMaxSleepLatency()
    {
        return maxSleepLatency;
    }

    /**
     * Gets the refresh latency.
     *
     * @return The time in millis.
     */
    public long getRefreshLatency()
    {
        return refreshLatency;
    }

    /**
     * Gets the relevant time for visits.
     *
     * @return The time in millis.
     */
    public long getRelevantTime()
    {
        return relevantTime;
    }

    /**
     * Tells if proximity alerts are enabled.
     *
     * @return {@code true} if proximity alert is enabled, {@code false} otherwise.
     */
    public boolean isProximityAlertEnabled()
    {
        return proximityAlertEnabled;
    }

    /**
     * Gets the meaningful times of day.
     */
    public List<MeaningfulTime> getMeaningfulTimes()
    {
        // Returns the stored list itself. For a default config, that is the shared
        // DEFAULT_MEANINGFUL_TIMES list.
        return meaningfulTimes;
    }

    /**
     * Public, unlike the protected reset methods in ScanConfig and ServiceConfig. It must keep the
     * same values as the fallbacks in the builder constructor.
     */
    public void resetToDefaults(){
        this.enabled = false;
        this.geofenceDefaultRadius = 500;
        this.geofenceMaxRadius = 4000;
        this.defaultSleepLatency = VisitManagerConfig.DEFAULT_SLEEP_LATENCY;
        this.maxSleepLatency = VisitManagerConfig.DEFAULT_MAX_SLEEP_LATENCY;
        this.refreshLatency = VisitManagerConfig.DEFAULT_REFRESH_LATENCY;
        this.relevantTime = VisitManagerConfig.DEFAULT_RELEVANT_TIME;
        this.proximityAlertEnabled = false;
        this.meaningfulTimes = DEFAULT_MEANINGFUL_TIMES;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        VisitManagerConfig that = (VisitManagerConfig) o;

        // Meaningful times are compared with List.equals, which goes element by element in order
        // and relies on MeaningfulTime.equals.
        return enabled == that.enabled
                && geofenceDefaultRadius == that.geofenceDefaultRadius
                && geofenceMaxRadius == that.geofenceMaxRadius
                && defaultSleepLatency == that.defaultSleepLatency
                && maxSleepLatency == that.maxSleepLatency
                && refreshLatency == that.refreshLatency
                && relevantTime == that.relevantTime
                && proximityAlertEnabled == that.proximityAlertEnabled
                && (meaningfulTimes != null ? meaningfulTimes.equals(that.meaningfulTimes) : that.meaningfulTimes == null);
    }

    @Override
    public int hashCode()
    {
        // Combines the fields in the same order equals checks them. The longs are folded as in
        // Long.hashCode, and a null list adds 0.
        int result = (enabled ? 1 : 0);
        result = 31 * result + geofenceDefaultRadius;
        result = 31 * result + geofenceMaxRadius;
        result = 31 * result + (int) (defaultSleepLatency ^ (defaultSleepLatency >>> 32));
        result = 31 * result + (int) (maxSleepLatency ^ (maxSleepLatency >>> 32));
        result = 31 * result + (int) (refreshLatency ^ (refreshLatency >>> 32));
        result = 31 * result + (int) (relevantTime ^ (relevantTime >>> 32));
        result = 31 * result + (proximityAlertEnabled ? 1 : 0);
        result = 31 * result + (meaningfulTimes != null ? meaningfulTimes.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "VisitManagerConfig{" +
                "enabled=" + enabled +
                ", geofenceDefaultRadius=" + geofenceDefaultRadius +
                ", geofenceMaxRadius=" + geofenceMaxRadius +
                ", defaultSleepLatency=" + defaultSleepLatency +
                ", maxSleepLatency=" + maxSleepLatency +
                ", refreshLatency=" + refreshLatency +
                ", relevantTime=" + relevantTime +
                ", proximityAlertEnabled=" + proximityAlertEnabled +
                ", meaningfulTimesList=" + meaningfulTimes +
                '}';
    }

    /**
     * Builds the three default entries from the argument pairs (12,0), (12,30) and (13,0), in that
     * order. It runs during static initialization, after the constants above it.
     */
    private static List<MeaningfulTime> createDefaultMeaningfulTimes()
    {
        List<MeaningfulTime> list = new ArrayList<MeaningfulTime>();
        list.add(new MeaningfulTime(12,0));
        list.add(new MeaningfulTime(12,30));
        list.add(new MeaningfulTime(13,0));
        return list;
    }

    /**
     * Null fields mean "use the default". A list given to setMeaningfulTimes is stored as is,
     * without a copy.
     */
    public static class VisitManagerConfigBuilder
    {
        private Boolean enabled;
        private Integer geofenceDefaultRadius;
        private Integer geofenceMaxRadius;
        private Long defaultSleepLatency;
        private Long maxSleepLatency;
        private Long refreshLatency;
        private Long relevantTime;
        private Boolean proximityAlertEnabled;
        private List<MeaningfulTime> meaningfulTimes;

        public VisitManagerConfigBuilder setEnabled(Boolean enabled)
        {
            this.enabled = enabled;
            return this;
        }

        public VisitManagerConfigBuilder setGeofenceDefaultRadius(Integer geofenceDefaultRadius)
        {
            this.geofenceDefaultRadius = geofenceDefaultRadius;
            return this;
        }

        public VisitManagerConfigBuilder setGeofenceMaxRadius(Integer geofenceMaxRadius)
        {
            this.geofenceMaxRadius = geofenceMaxRadius;
            return this;
        }

        public VisitManagerConfigBuilder setDefaultSleepLatency(Long defaultSleepLatency)
        {
            this.defaultSleepLatency = defaultSleepLatency;
            return this;
        }

        public VisitManagerConfigBuilder setMaxSleepLatency(Long maxSleepLatency)
        {
            this.maxSleepLatency = maxSleepLatency;
            return this;
        }

        public VisitManagerConfigBuilder setRefreshLatency(Long refreshLatency)
        {
            this.refreshLatency = refreshLatency;
            return this;
        }

        public VisitManagerConfigBuilder setRelevantTime(Long relevantTime)
        {
            this.relevantTime = relevantTime;
            return this;
        }

        public VisitManagerConfigBuilder setProximityAlertEnabled(Boolean proximityAlertEnabled)
        {
            this.proximityAlertEnabled = proximityAlertEnabled;
            return this;
        }

        public VisitManagerConfigBuilder setMeaningfulTimes(List<MeaningfulTime> meaningfulTimes)
        {
            this.meaningfulTimes = meaningfulTimes;
            return this;
        }

        public VisitManagerConfig build()
        {
            return new VisitManagerConfig(this);
        }
    }
}
