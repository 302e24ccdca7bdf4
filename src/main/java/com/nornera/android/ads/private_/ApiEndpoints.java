/*
 * Builds the ads SDK's REST endpoints once, in a static initializer, and exposes each one through
 * a getter. Four of them use fixed URLs. The ad_for POST is built from baseUrl, which the switch
 * sets to the same value in every branch.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.communication.util.RestfulMethod;

public class ApiEndpoints
{
  private static final RestfulMethod installTrackingMethod;
  private static final RestfulMethod foTrackingMethod;
  private static final RestfulMethod adsConfigMethod;
  private static final RestfulMethod analyticsMethod;
  private static String baseUrl;
  private static final RestfulMethod adForMethod;

  static
  {

    switch (2)
    {
      case 1:
      case 2:
        baseUrl = "https://ads.adplatform.example/api/v4";
        break;
      default:
        baseUrl = "https://ads.adplatform.example/api/v4";
        break;

    }

    installTrackingMethod = RestfulMethod.get("https://tracking.adsvendor.example/install");
    foTrackingMethod = RestfulMethod.get("https://tracking.adsvendor.example/fo");
    adsConfigMethod = RestfulMethod.get("https://sdk.adsvendor.example/v3/ads_config");
    analyticsMethod = RestfulMethod.post("https://sdk-analytics.adsvendor.example/ads/v1");
    // This must run after the switch because it appends to baseUrl; the result ends in
    // "/api/v4/ad_for".
    adForMethod = RestfulMethod.post(baseUrl + "/ad_for");
  }

  public static RestfulMethod getInstallMethod()
  {
    return installTrackingMethod;
  }

  public static RestfulMethod getFoMethod()
  {
    return foTrackingMethod;
  }

  public static RestfulMethod getAdsConfigMethod()
  {
    return adsConfigMethod;
  }

  public static RestfulMethod getAnalyticsMethod()
  {
    return analyticsMethod;
  }

  public static RestfulMethod getAdForMethod()
  {
    return adForMethod;
  }
}
