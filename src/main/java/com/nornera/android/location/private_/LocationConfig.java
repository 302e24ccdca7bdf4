/*
 * Holds the active SDK settings as five configuration objects for scanning, the scanning service,
 * user applications, visits and analytics, plus a critical error data controller config. Instances
 * come from the no-argument constructor, which goes through reset, or from LocationConfigBuilder,
 * whose unset parts are replaced by fresh default objects. The two DataControllerConfig getters
 * fill any missing service, id, database name or version on the stored object before returning it.
 * reset keeps existing objects and resets them in place, creating new ones only where a field is
 * null.
 */
package com.nornera.android.location.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.communication.APIConstants;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.config.DataControllerConfig;
import com.nornera.android.core.config.UserApplicationsConfig;

/**
 * This holder contains SDK desired behavior described in {@link ServiceConfig}, {@link UserApplicationsConfig}, {@link VisitManagerConfig}, {@link ScanConfig}, {@link DataControllerConfig}.
 * <p>
 * Each "configuration item" (such as {@link ServiceConfig} for example), has their own defaults, which are used when no value is given.
 *
 * @see UserApplicationsConfig
 * @see VisitManagerConfig
 * @see ServiceConfig
 * @see ScanConfig
 */
public class LocationConfig
{

    /**
     * Each getter assigns these shared endpoints to a DataControllerConfig whose service is still
     * null.
     */
    private static final RestfulMethod criticalErrorService = APIConstants.criticalErrorM();
    private static final RestfulMethod analyticsService = LocationEndpoints.getAnalytics();
    private ScanConfig scanConfig;
    private ServiceConfig serviceConfig;
    private UserApplicationsConfig userApplicationsConfig;
    private VisitManagerConfig visitManagerConfig;
    @VisibleForTesting
    public DataControllerConfig analyticsConfig;
    @VisibleForTesting
    public DataControllerConfig criticalErrorConfig;

    /**
     * Creates a config with default values.
     */
    public LocationConfig()
    {
        // Every field is null at this point, so reset creates a new default object for each one.
        reset();
    }


    /**
     * Creates a config from the builder's values, falling back to defaults for missing ones.
     *
     * @param builder LocationConfigBuilder to use.
     */
    private LocationConfig(LocationConfigBuilder builder)
    {
        // Any builder field that was not set, or was set to null, becomes a freshly built default.
        this.scanConfig = (null != builder.scanConfig) ? builder.scanConfig : new ScanConfig();
        this.serviceConfig = (null != builder.serviceConfig) ? builder.serviceConfig : new ServiceConfig();
        this.userApplicationsConfig = (null != builder.userApplicationsConfig) ? builder.userApplicationsConfig : new UserApplicationsConfig();
        this.visitManagerConfig = (null != builder.visitManagerConfig) ? builder.visitManagerConfig : new VisitManagerConfig();
        this.analyticsConfig = (null != builder.analyticsConfig) ? builder.analyticsConfig : new DataControllerConfig();
        // The builder has no critical error setting, so this always starts as a new
        // DataControllerConfig.
        this.criticalErrorConfig = new DataControllerConfig();
    }

    public ScanConfig getScanConfig()
    {
        return scanConfig;
    }

    public ServiceConfig getServiceConfig()
    {
        return serviceConfig;
    }

    public UserApplicationsConfig getUserApplicationsConfig()
    {
        return userApplicationsConfig;
    }

    public VisitManagerConfig getVisitManagerConfig()
    {
        return visitManagerConfig;
    }

    /**
     * Gets the analytics {@link DataControllerConfig}, filling in missing defaults.
     *
     * @return Current {@link DataControllerConfig}
     */
    public DataControllerConfig getAnalyticsConfig()
    {
        // When the field is non-null, the defaults below are written into the stored object, so
        // later calls see the filled values. When the field is null, a new object is filled and
        // returned but not stored.
        DataControllerConfig config = analyticsConfig;

        if (null == config)
        {
            config = new DataControllerConfig();
        }

        if (null == config.getService())
        {
            config.setService(analyticsService);
        }

        if (null == config.getDataControllerId())
        {
            config.setDataControllerId("NorneRaLocationAnalyticsLogs");
        }

        if (null == config.getDatabaseName())
        {
            config.setDatabaseName("NorneRaLocationAnalyticsLogs");
        }

        // A version of 0 counts as unset and is replaced with 1.
        if (0 == config.getDatabaseVersion())
        {
            config.setDatabaseVersion(1);
        }

        return config;
    }

    public DataControllerConfig getCriticalErrorConfig()
    {
        // Works like getAnalyticsConfig but uses the critical error endpoint and names. The data
        // controller id and the database name differ here, while they are equal for analytics.
        DataControllerConfig config = criticalErrorConfig;

        if (null == config)
        {
            config = new DataControllerConfig();
        }

        if (null == config.getService())
        {
            config.setService(criticalErrorService);
        }

        if (null == config.getDataControllerId())
        {
            config.setDataControllerId("NorneRaLocationCriticalErrorLogs");
        }

        if (null == config.getDatabaseName())
        {
            config.setDatabaseName("NorneRaLocationCriticalError");
        }

        if (0 == config.getDatabaseVersion())
        {
            config.setDatabaseVersion(1);
        }
        return config;
    }

    /**
     * Existing objects are reset in place rather than replaced, so anyone holding a reference from
     * a getter sees the defaults. A null field gets a new default object instead.
     */
    public void reset()
    {
        if (null != scanConfig)
        {
            scanConfig.resetToDefaults();
        }
        else
        {
            scanConfig = new ScanConfig();
        }
        if (null != serviceConfig)
        {
            serviceConfig.resetToDefaults();
        }
        else
        {
            serviceConfig = new ServiceConfig();
        }
        if (null != userApplicationsConfig)
        {
            userApplicationsConfig.reset();
        }
        else
        {
            userApplicationsConfig = new UserApplicationsConfig();
        }
        if (null != visitManagerConfig)
        {
            visitManagerConfig.resetToDefaults();
        }
        else
        {
            visitManagerConfig = new VisitManagerConfig();
        }
        if (null != analyticsConfig)
        {
            analyticsConfig.reset();
        }
        else
        {
            analyticsConfig = new DataControllerConfig();
        }
        if (null != criticalErrorConfig)
        {
            criticalErrorConfig.reset();
        }
        else
        {
            criticalErrorConfig = new DataControllerConfig();
        }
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

        LocationConfig that = (LocationConfig) o;

        // Compares all six parts, and two null fields count as equal. This matches hashCode, which
        // folds the same six parts.
        return (scanConfig != null ? scanConfig.equals(that.scanConfig) : that.scanConfig == null)
                && (serviceConfig != null ? serviceConfig.equals(that.serviceConfig) : that.serviceConfig == null)
                && (userApplicationsConfig != null ? userApplicationsConfig.equals(that.userApplicationsConfig) : that.userApplicationsConfig == null)
                && (visitManagerConfig != null ? visitManagerConfig.equals(that.visitManagerConfig) : that.visitManagerConfig == null)
                && (analyticsConfig != null ? analyticsConfig.equals(that.analyticsConfig) : that.analyticsConfig == null)
                && (criticalErrorConfig != null ? criticalErrorConfig.equals(that.criticalErrorConfig) : that.criticalErrorConfig == null);
    }

    @Override
    public int hashCode()
    {
        // Each step multiplies by 31 and adds the next part's hash, with 0 for a null part, in the
        // same order that equals checks them.
        int result = scanConfig != null ? scanConfig.hashCode() : 0;
        result = 31 * result + (serviceConfig != null ? serviceConfig.hashCode() : 0);
        result = 31 * result + (userApplicationsConfig != null ? userApplicationsConfig.hashCode() : 0);
        result = 31 * result + (visitManagerConfig != null ? visitManagerConfig.hashCode() : 0);
        result = 31 * result + (analyticsConfig != null ? analyticsConfig.hashCode() : 0);
        result = 31 * result + (criticalErrorConfig != null ? criticalErrorConfig.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // Calls toString on each field directly, so it relies on every field being non-null, which
        // both constructors and reset leave in place.
        return "LocationSdkConfig{" +
                "scanConfig=" + scanConfig.toString() +
                ", serviceConfig=" + serviceConfig.toString() +
                ", userApplicationsConfig=" + userApplicationsConfig.toString() +
                ", visitManagerConfig=" + visitManagerConfig.toString() +
                ", locationAnalyticsConfig=" + analyticsConfig.toString() +
                ", criticalErrorConfig=" + criticalErrorConfig.toString() +
                '}';
    }



    /**
     * Collects optional parts and leaves anything not set as null. The private LocationConfig
     * constructor then replaces each null with a default, and it cannot set the critical error
     * config.
     */
    public static class LocationConfigBuilder
    {
        private ScanConfig scanConfig;
        private ServiceConfig serviceConfig;
        private UserApplicationsConfig userApplicationsConfig;
        private VisitManagerConfig visitManagerConfig;
        private DataControllerConfig analyticsConfig;

        public LocationConfigBuilder setScanConfig(ScanConfig scanConfig)
        {
            this.scanConfig = scanConfig;
            return this;
        }

        public LocationConfigBuilder setServiceConfig(ServiceConfig serviceConfig)
        {
            this.serviceConfig = serviceConfig;
            return this;
        }

        public LocationConfigBuilder setUserApplicationsConfig(UserApplicationsConfig userApplicationsConfig)
        {
            this.userApplicationsConfig = userApplicationsConfig;
            return this;
        }

        public LocationConfigBuilder setVisitManagerConfig(VisitManagerConfig visitManagerConfig)
        {
            this.visitManagerConfig = visitManagerConfig;
            return this;
        }

        public LocationConfigBuilder setAnalyticsConfig(DataControllerConfig analyticsConfig)
        {
            this.analyticsConfig = analyticsConfig;
            return this;
        }

        /**
         * Each call builds a new LocationConfig that shares the objects that were passed to the
         * setters, without copying them.
         */
        public LocationConfig build()
        {
            return new LocationConfig(this);
        }
    }

}
