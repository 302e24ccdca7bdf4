package com.nornera.android.ads.custom;

import android.content.Context;

import in.ubee.api.ads.AdActivity;
import com.nornera.android.ads.core.AdClickUrl;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.private_.CustomAd;
import com.nornera.android.ads.private_.VisualizationManager;
import com.nornera.android.ads.private_.AdsDependencyLocator;
import com.nornera.android.core.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Response for a custom ad request.
 */
public final class CustomAdResponse
{
  private static final String TAG = Logger.makeTag(CustomAdResponse.class);
  /**
   * Manages the ad events for custom ads
   */
  private final VisualizationManager mVisualizationManager;
  /**
   * The custom ad that is been managed by this response
   */
  private final CustomAd mCustomAd;

  /**
   * Each response owns its own visualization manager built from the same ad, so impressions are
   * tracked per response.
   */
  CustomAdResponse(CustomAd ad)
  {
    super();
    mVisualizationManager = new VisualizationManager(ad);
    mCustomAd = ad;
  }

  /**
   * Gets the primary image url of the Custom Ad.
   *
   * @return The image url.
   */
  public String getPrimaryImageUrl()
  {
    return mCustomAd.getPrimaryImageUrl();
  }

  /**
   * Gets the secondary image url of the Custom Ad.
   *
   * @return The image url.
   */
  public String getSecondaryImageUrl()
  {
    return mCustomAd.getSecondaryImageUrl();
  }

  /**
   * Get the custom fields of the Custom Ad.
   */
  public JSONObject getCustomFields()
  {
    return mCustomAd.getCustomFields();
  }

  /**
   * Same with {@link JSONObject#opt(String)}
   */
  public Object getField(String name)
  {
    // Each typed getter reads the ad's custom fields with the matching JSONObject opt method, so a
    // missing or mismatched field gives null or the given fallback instead of throwing.
    return mCustomAd.getCustomFields().opt(name);
  }

  /**
   * Same with {@link JSONObject#optJSONArray(String)}
   */
  public JSONArray getJSONArrayField(String name)
  {
    return mCustomAd.getCustomFields().optJSONArray(name);
  }

  /**
   * Same with {@link JSONObject#optJSONObject(String)}
   */
  public JSONObject getJSONObjectField(String name)
  {
    return mCustomAd.getCustomFields().optJSONObject(name);
  }

  /**
   * Same with {@link JSONObject#optString(String, String)}
   */
  public String getStringField(String name, String fallback)
  {
    return mCustomAd.getCustomFields().optString(name, fallback);
  }

  /**
   * Same with {@link JSONObject#optInt(String, int)}
   */
  public int getIntField(String name, int fallback)
  {
    return mCustomAd.getCustomFields().optInt(name, fallback);
  }

  /**
   * Same with {@link JSONObject#optLong(String, long)}
   */
  public long getLongField(String name, long fallback)
  {
    return mCustomAd.getCustomFields().optLong(name, fallback);
  }

  /**
   * Same with {@link JSONObject#optBoolean(String, boolean)}
   */
  public boolean getBooleanField(String name, boolean fallback)
  {
    return mCustomAd.getCustomFields().optBoolean(name, fallback);
  }

  /**
   * Same with {@link JSONObject#optDouble(String, double)}
   */
  public double getDoubleField(String name, double fallback)
  {
    return mCustomAd.getCustomFields().optDouble(name, fallback);
  }

  /**
   * Start android activity to handle the action that will be performed on click
   *
   * @param context The context that will be used for starting the activity.
   * @return true if the activity was started, false otherwise or if an error occurs
   */
  public boolean performClick(Context context)
  {
    // Any Throwable from building the click info or starting the activity is reported and turned
    // into a false result, so this method does not throw.
    boolean started;
    try
    {
      // The click info is created with an empty string as its second argument.
      AdClickUrl clickInfo = AdClickUrl.forLabel(mCustomAd, "");
      started = AdActivity.startActivityToManageAdClick(context, mCustomAd, clickInfo);
    }
    catch (Throwable t)
    {
      AdsDependencyLocator.getErrorNotifier2().notifyError(TAG, t, AdsModules.ADS);
      started = false;
    }
    return started;
  }

  /**
   * Registers an impression when is called
   *
   * @param context the context that will be used to send request and save events
   */
  public void registerImpression(Context context)
  {
    // Calling this more than once passes each call on to the visualization manager.
    mVisualizationManager.registerImpression(context);
  }
}
