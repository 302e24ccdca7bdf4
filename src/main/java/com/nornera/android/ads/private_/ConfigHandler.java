/*
 * CONFIG_KEY is an interface constant, computed once from ApiEndpoints when the interface is
 * initialized. getDataControllerConfig supplies the analytics data controller settings next to the
 * viewability model.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.config.DataControllerConfig;

/**
 * The ads module's remote configuration: the core config contract plus the viewability thresholds
 * and the analytics data controller it sets. CONFIG_KEY is the endpoint it is fetched from.
 */
public interface ConfigHandler extends com.nornera.android.core.config.ConfigHandler
{
    RestfulMethod CONFIG_KEY = ApiEndpoints.getAdsConfigMethod();

    /** The viewability thresholds; null until a configuration was received. */
    ViewabilityConfig getConfigModel();

    DataControllerConfig getDataControllerConfig();
}
