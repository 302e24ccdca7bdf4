/*
 * Holds the ads configuration read from JSON, namely the analytics and viewability sections, and
 * hands out data-controller settings with defaults filled in. Each of the two getters takes the
 * parsed section if there is one, or else a new DataControllerConfig. It then sets each unset
 * field to a fixed value: a null service, controller id or database name, or a database version of
 * 0. Fields that came from the JSON are kept. reset() restores the self-update interval and resets
 * or creates each sub-config.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.communication.APIConstants;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.config.ConfigurationModel;
import com.nornera.android.core.config.DataControllerConfig;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.serialization.json.JsonableModel;

public class AdsConfiguration extends ConfigurationModel
{
  public static final String logTag = Logger.makeTag(AdsConfiguration.class);
  private static final RestfulMethod criticalErrorMethod = APIConstants.criticalErrorM();
  private static final RestfulMethod analyticsMethod = ApiEndpoints.getAnalyticsMethod();

  @JsonableModel.JsonField(key = "analytics_config")
  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  DataControllerConfig analyticsConfig;

  @JsonableModel.JsonField(key = "viewability_config")
  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  ViewabilityConfig viewabilityConfig;

  @AccessedByTests
  private DataControllerConfig criticalErrorConfig;

  public AdsConfiguration(Context context)
  {
    super(context, 0);
  }

  public DataControllerConfig getCriticalErrorConfig()
  {
    // criticalErrorConfig has no JsonField, so only reset() assigns it. Until then each call
    // builds a new default object that is never stored, so changes made to the returned object do
    // not persist.
    DataControllerConfig config = criticalErrorConfig != null ? criticalErrorConfig : new DataControllerConfig();
    if (config.getService() == null)
    {
      config.setService(criticalErrorMethod);
    }

    if (config.getDataControllerId() == null)
    {
      config.setDataControllerId("NorneRaAdsCriticalErrorLogs");
    }

    if (config.getDatabaseName() == null)
    {
      config.setDatabaseName("NorneRaAdsCriticalError");
    }

    if (config.getDatabaseVersion() == 0) // uninitialized database version
    {
      config.setDatabaseVersion(1);
    }
    return config;
  }

  public DataControllerConfig getAnalyticsConfig()
  {
    // When the JSON carried analytics_config, the parsed object itself is filled in and returned,
    // so the defaults are written into the stored model.
    DataControllerConfig config = analyticsConfig != null ? analyticsConfig : new DataControllerConfig();
    if (config.getService() == null)
    {
      config.setService(analyticsMethod);
    }

    if (config.getDataControllerId() == null)
    {
      config.setDataControllerId("NorneRaAdsAnalyticsLogs");
    }

    if (config.getDatabaseName() == null)
    {
      config.setDatabaseName("NorneRaAdsAnalyticsLogs");
    }

    if (config.getDatabaseVersion() == 0) // uninitialized database version
    {
      config.setDatabaseVersion(1);
    }
    return config;
  }

  /**
   * Returns null when the JSON had no viewability_config and reset() has not run, so callers must
   * handle null.
   */
  ViewabilityConfig getViewabilityConfig()
  {
    return viewabilityConfig;
  }

  @Override
  public String getUniqueName()
  {
    return "AdsSdkConfig";
  }

  @Override
  protected void onUpgrade(int oldVersion, String oldConfigEncoded)
  {
  }

  @Override
  protected void onDowngrade(int oldFakeVersion, String oldConfigEncoded)
  {
  }

  @Override
  protected synchronized boolean save(Context context)
  {
    return super.save(context);
  }

  @Override
  public void reset()
  {
    mSelfUpdateInterval = DEFAULT_SELF_UPDATE_TIME;
    if (analyticsConfig != null)
    {
      analyticsConfig.reset();
    } else
    {
      analyticsConfig = new DataControllerConfig();
    }
    if (viewabilityConfig != null)
    {
      viewabilityConfig.resetToDefaults();
    } else
    {
      viewabilityConfig = new ViewabilityConfig();
    }
    if (criticalErrorConfig != null)
    {
      criticalErrorConfig.reset();
    } else
    {
      criticalErrorConfig = new DataControllerConfig();
    }
  }

}
