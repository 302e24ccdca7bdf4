/*
 * Maps the server configuration JSON onto sub-models, one field per key, and turns them into a
 * LocationConfig. The scan, service and visit parts are converted from their JSON models. The user
 * applications and analytics objects are passed into the LocationConfig as the same instances,
 * without a copy. reset empties the sub-models in place, or creates them when they are missing,
 * and puts the self update interval back to its default.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.config.ConfigurationModel;
import com.nornera.android.core.config.DataControllerConfig;
import com.nornera.android.core.config.UserApplicationsConfig;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.serialization.json.JsonableModel;

public class LocationSdkConfigModel extends ConfigurationModel
{

    /**
     * The tag is built from LocationConfig, not from this class.
     */
    public static final String TAG = Logger.makeTag(LocationConfig.class);

    /**
     * The key strings must match the server payload. A key that is absent leaves the field as it
     * was, unless the base parser does otherwise.
     */
    @JsonableModel.JsonField(key = "scan_config")
    ScanConfigModel scanConfig;

    @JsonableModel.JsonField(key = "analytics_config")
    DataControllerConfig analyticsConfig;

    @JsonableModel.JsonField(key = "serv_config")
    ServiceConfigModel serviceConfig;

    @JsonableModel.JsonField(key = "ua_config")
    UserApplicationsConfig userApplicationsConfig;

    @JsonableModel.JsonField(key = "vm_config")
    VisitManagerConfigModel visitManagerConfig;

    public LocationSdkConfigModel(Context context)
    {
        super(context, 0);
    }

    /**
     * Calls methods on the scan, service and visit models, so those fields must be non-null, which
     * reset provides. Their null inner values turn into defaults inside each builder.
     */
    public LocationConfig buildConfig()
    {
        return new LocationConfig.LocationConfigBuilder()
                .setScanConfig(scanConfig.toScanConfig())
                .setServiceConfig(serviceConfig.toServiceConfig())
                .setUserApplicationsConfig(userApplicationsConfig)
                .setVisitManagerConfig(visitManagerConfig.toVisitManagerConfig())
                .setAnalyticsConfig(analyticsConfig)
                .build();
    }

    @Override
    public String getUniqueName()
    {
        return "LocationSdkConfig";
    }

    @Override
    protected void onUpgrade(int oldVersion, String modelJson)
    {

    }

    @Override
    protected void onDowngrade(int newerVersion, String modelJson)
    {

    }

    @Override
    public void reset()
    {
        // Besides emptying the sub-models, this puts the inherited self update interval back to
        // its default.
        mSelfUpdateInterval = DEFAULT_SELF_UPDATE_TIME;
        // Cleared models keep their instances but have null values, so buildConfig falls back to
        // the defaults for each one.
        if (null != scanConfig)
        {
            scanConfig.clear();
        }
        else
        {
            scanConfig = new ScanConfigModel();
        }
        if (null != serviceConfig)
        {
            serviceConfig.clear();
        }
        else
        {
            serviceConfig = new ServiceConfigModel();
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
            visitManagerConfig.clear();
        }
        else
        {
            visitManagerConfig = new VisitManagerConfigModel();
        }
        if (null != analyticsConfig)
        {
            analyticsConfig.reset();
        }
        else
        {
            analyticsConfig = new DataControllerConfig();
        }
    }

    /**
     * Synchronized so that two saves on the same model do not overlap.
     */
    @Override
    public synchronized boolean save(Context context)
    {
        return super.save(context);
    }

}
