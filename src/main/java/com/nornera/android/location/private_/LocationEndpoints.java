/*
 * Holds the fixed POST endpoints the location SDK calls: configuration, geofences, single and bulk
 * visit notifications, and analytics. The two notify getters return createQuery() on each call,
 * while the other getters hand out one shared instance.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.communication.util.RestfulMethod;

public class LocationEndpoints {


    private static String baseUrl = "https://ads.adplatform.example/api/v3";
    private static final RestfulMethod locationConfigMethod = RestfulMethod.post(
            "https://sdk.geovendor.example/v3/location_config");

    /**
     * Built from baseUrl once, when the class loads, so any later change to baseUrl would not
     * reach this method.
     */
    private static final RestfulMethod geofencesMethod = RestfulMethod.post(baseUrl + "/geofences");
    private static final RestfulMethod notifyMethod = RestfulMethod.post("https://visits.geovendor.example/v2/notify");
    private static final RestfulMethod notifyBulkMethod = RestfulMethod.post("https://visits.geovendor.example/v2/notify/bulk");
    private static final RestfulMethod analyticsMethod = RestfulMethod.post("https://sdk-analytics.geovendor.example/location/v1");


    public static RestfulMethod getLocationConfig() {
        return locationConfigMethod;
    }

    public static RestfulMethod getGeofences() {
        return geofencesMethod;
    }

    public static RestfulMethod getNotify() {
        return notifyMethod.createQuery();
    }

    public static RestfulMethod getNotifyBulk() {
        return notifyBulkMethod.createQuery();
    }

    public static RestfulMethod getAnalytics() {
        return analyticsMethod;
    }
}
