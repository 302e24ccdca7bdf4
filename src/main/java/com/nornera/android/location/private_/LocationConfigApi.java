/*
 * Configuration handler that exposes scan, service, user-application, analytics and visit-manager
 * settings.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.config.ConfigHandler;
import com.nornera.android.core.config.DataControllerConfig;
import com.nornera.android.core.config.UserApplicationsConfig;

public interface LocationConfigApi extends ConfigHandler {

    /**
     * Interface fields are implicitly static and final, so this endpoint is fetched once, when the
     * interface is initialized.
     */
    RestfulMethod restfulMethod = LocationEndpoints.getLocationConfig();

    ScanConfig getScanConfig();

    ServiceConfig getServiceConfig();

    UserApplicationsConfig getUserApplicationsConfig();

    DataControllerConfig getAnalyticsConfig();

    VisitManagerConfig getVisitManagerConfig();
}
