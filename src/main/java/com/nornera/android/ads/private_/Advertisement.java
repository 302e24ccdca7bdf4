/*
 * Base model for a served ad: parseFromJSON reads the shared keys of an ad response into fields,
 * and parseToJSON writes them back under the same keys. The display, native, notification and
 * video subclasses extend both by calling the super method first and then handling their own keys.
 * The JSON constructor stores the content type and then runs parseFromJSON, which dispatches to
 * the subclass override. Per-network click and deeplink URLs sit in maps read through lookup and
 * first-entry helpers.
 */
package com.nornera.android.ads.private_;

import android.content.res.Configuration;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.models.Size;
import com.nornera.android.core.serialization.json.JsonReflector;
import com.nornera.android.core.serialization.json.Jsonable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Advertisement implements Jsonable, Serializable
{

  /**
   * Set only by the JSON constructor and never read from or written to JSON.
   */
  private String contentType;

  private boolean responsive;

  /**
   * Holds an Android Configuration orientation constant, not the raw number from the JSON.
   */
  private int orientation;

  private String campaignId;

  private boolean useExternalBrowser;

  /**
   * Stays null when the JSON has no "size" key, and is then left out of parseToJSON.
   */
  @VisibleForTesting
  public Size size;

  private String backToApplicationUrl;

  private HashMap<String, String> clickDestinationUrls;

  private HashMap<String, String> deeplinkUrls;

  private String viewabilityUrl;

  private Set<String> viewabilityUrls;

  private Set<String> pageViewUrls;

  private String clickUrl;

  private String adRequestId;

  /**
   * Set only through setTimestamp and never serialized, yet equals and hashCode include it.
   */
  private long timestamp;

  private String creativeId;

  /**
   * Leaves every field at its Java default; contentType has no setter, so it stays null on this
   * path.
   */
  public Advertisement()
  {

  }

  protected Advertisement(JSONObject jsonAdvertisement, String contentType) throws InvalidMappingException
  {
    this.contentType = contentType;
    // This runs before any subclass constructor body or field initializer, so a subclass field
    // given an initializer would overwrite the value parsed here.
    parseFromJSON(jsonAdvertisement);
  }

  @Override
  public void parseFromJSON(JSONObject jsonAdvertisement) throws InvalidMappingException
  {
    try
    {
      // A key is read only when present, and an absent key leaves its field as it was. Calling
      // parseFromJSON again on an existing ad therefore merges rather than resets, except for
      // useExternalBrowser and adRequestId, which are always reassigned.
      if (jsonAdvertisement.has("campaign_id"))
      {
        campaignId = jsonAdvertisement.getString("campaign_id");
      }

      if (jsonAdvertisement.has("creative_id"))
      {
        creativeId = jsonAdvertisement.getString("creative_id");
      }

      if (jsonAdvertisement.has("size"))
      {
        size = new Size(jsonAdvertisement.getJSONObject("size"));
      }

      if (jsonAdvertisement.has("responsive"))
      {
        responsive = jsonAdvertisement.getBoolean("responsive");
      }

      if (jsonAdvertisement.has("orientation"))
      {
        // 1 and 2 map to portrait and landscape, and any other number, such as 0 or 3, becomes
        // ORIENTATION_UNDEFINED; because those Configuration constants are also 1 and 2,
        // parseToJSON writes the same numbers back.
        switch (jsonAdvertisement.getInt("orientation"))
        {
          case 1:
            orientation = Configuration.ORIENTATION_PORTRAIT;
            break;
          case 2:
            orientation = Configuration.ORIENTATION_LANDSCAPE;
            break;
          default:
            orientation = Configuration.ORIENTATION_UNDEFINED;
        }
      }

      if (jsonAdvertisement.has("click_destination_urls"))
      {
        clickDestinationUrls = JsonReflector.parseStringHashFromJSON(
            jsonAdvertisement.getJSONObject("click_destination_urls")
        );
      }

      if (jsonAdvertisement.has("deeplink_urls"))
      {
        deeplinkUrls = JsonReflector.parseStringHashFromJSON(jsonAdvertisement.getJSONObject("deeplink_urls"));
      }

      if (jsonAdvertisement.has("viewability_url"))
      {
        viewabilityUrl = jsonAdvertisement.getString("viewability_url");
      }

      if (jsonAdvertisement.has("viewability_urls"))
      {
        // A fresh HashSet replaces any earlier set, so duplicate URLs collapse to one and the
        // array order is not kept.
        viewabilityUrls = new HashSet<String>();
        JSONArray json = jsonAdvertisement.getJSONArray("viewability_urls");
        for (int i = 0; i < json.length(); i++)
          viewabilityUrls.add(json.getString(i));
      }

      if (jsonAdvertisement.has("page_view_urls"))
      {
        pageViewUrls = new HashSet<String>();
        JSONArray json = jsonAdvertisement.getJSONArray("page_view_urls");
        for (int i = 0; i < json.length(); i++)
          pageViewUrls.add(json.getString(i));
      }

      if (jsonAdvertisement.has("click_url"))
      {
        clickUrl = jsonAdvertisement.getString("click_url");
      }

      if (jsonAdvertisement.has("back_to_application_url"))
      {
        backToApplicationUrl = jsonAdvertisement.getString("back_to_application_url");
      }

      // Defaults to true when the key is missing or cannot be read as a boolean, which is why
      // parseToJSON writes it only when false.
      useExternalBrowser = jsonAdvertisement.optBoolean("use_external_browser", true);

      adRequestId = jsonAdvertisement.optString("ad_request_id", null);

    } catch (JSONException e)
    {
      // A type mismatch, for example "size" holding a string, aborts parsing with the
      // JSONException as cause; fields already read keep their new values.
      throw new InvalidMappingException("Invalid JSONMapping for Advertisement", e);
    }
  }

  @Override
  public JSONObject parseToJSON()
  {
    JSONObject jsonObject = new JSONObject();

    try
    {
      if (campaignId != null)
      {
        jsonObject.put("campaign_id", campaignId);
      }

      if (creativeId != null)
      {
        jsonObject.put("creative_id", creativeId);
      }

      if (size != null)
      {
        jsonObject.put("size", size.parseToJSON());
      }

      // Both are always written, even at their defaults of false and 0.
      jsonObject.put("responsive", responsive);

      jsonObject.put("orientation", orientation);

      if (clickDestinationUrls != null)
      {
        jsonObject.put("click_destination_urls", new JSONObject(clickDestinationUrls));
      }

      if (deeplinkUrls != null)
      {
        jsonObject.put("deeplink_urls", new JSONObject(deeplinkUrls));
      }

      if (viewabilityUrl != null)
      {
        jsonObject.put("viewability_url", viewabilityUrl);
      }

      // Empty sets are skipped, so an ad parsed from an empty array serializes without the key,
      // and a later parse leaves the set null.
      if (viewabilityUrls != null && !viewabilityUrls.isEmpty())
      {
        JSONArray json = new JSONArray();
        for (String viewabilityUrl : viewabilityUrls)
        {
          json.put(viewabilityUrl);
        }
        jsonObject.put("viewability_urls", json);
      }

      if (pageViewUrls != null && !pageViewUrls.isEmpty())
      {
        JSONArray json = new JSONArray();
        for (String pageViewUrl : pageViewUrls)
        {
          json.put(pageViewUrl);
        }
        jsonObject.put("page_view_urls", json);
      }

      if (clickUrl != null)
      {
        jsonObject.put("click_url", clickUrl);
      }

      if (backToApplicationUrl != null)
      {
        jsonObject.put("back_to_application_url", backToApplicationUrl);
      }

      if (!useExternalBrowser)
      {
        jsonObject.put("use_external_browser", useExternalBrowser);
      }

      if (adRequestId != null)
      {
        jsonObject.put("ad_request_id", adRequestId);
      }

    } catch (JSONException e)
    {
    }

    return jsonObject;
  }

  /**
   * Each subclass returns a fixed tag such as "display"; hashCode and toString call it.
   */
  public abstract String getAdType();

  public abstract boolean isVideo();

  public String getContentType()
  {
    return contentType;
  }

  public Size getSize()
  {
    return size;
  }

  public String getBackToApplicationUrl()
  {
    return backToApplicationUrl;
  }

  public String getClickUrl()
  {
    return clickUrl;
  }

  public String getViewabilityUrl()
  {
    return viewabilityUrl;
  }

  public Set<String> getViewabilityUrls()
  {
    return viewabilityUrls;
  }

  public Set<String> getPageViewUrls()
  {
    return pageViewUrls;
  }

  public String getCampaignId()
  {
    return campaignId;
  }

  public String getCreativeId()
  {
    return creativeId;
  }

  public String getClickDestinationUrl(String network)
  {
    return lookup(clickDestinationUrls, network);
  }

  /**
   * This and getFirstClickDestinationUrl both take the first key of the same HashMap iteration, so
   * they name the same entry while the map is unchanged; which entry comes first depends on
   * hashing, not on JSON order.
   */
  public String getFirstClickDestinationKey()
  {
    return firstKey(clickDestinationUrls);
  }

  public String getFirstClickDestinationUrl()
  {
    return firstValue(clickDestinationUrls);
  }

  public String getDeeplinkUrl(String network)
  {
    return lookup(deeplinkUrls, network);
  }

  public String getFirstDeeplinkUrl()
  {
    return firstValue(deeplinkUrls);
  }

  public boolean isResponsive()
  {
    return responsive;
  }

  public int getOrientation()
  {
    return orientation;
  }

  /**
   * Null is returned for a missing or empty map.
   */
  private String firstKey(HashMap<String, String> map)
  {
    return map != null && !map.isEmpty() ? map.keySet().iterator().next() : null;
  }

  private String firstValue(HashMap<String, String> map)
  {
    // Reads the value under the key that firstKey would return for the same map.
    return map != null && !map.isEmpty() ? map.get(map.keySet().iterator().next()) : null;
  }

  /**
   * A null map and an unknown key both yield null.
   */
  private String lookup(HashMap<String, String> map, String key)
  {
    return map != null ? map.get(key) : null;
  }

  public String getAdRequestId()
  {
    return adRequestId;
  }

  public void setAdRequestId(String adRequestId)
  {
    this.adRequestId = adRequestId;
  }

  public void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
  }

  public boolean isUseExternalBrowser()
  {
    return useExternalBrowser;
  }

  @Override
  public String toString()
  {
    // With campaign id 42 on a video ad this prints "Ad [CpId:42], [ContentType:video ]"; the
    // stored contentType itself is not shown.
    return "Ad [CpId:" + getCampaignId() + "], [ContentType:" + getAdType() + " ]";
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

    Advertisement that = (Advertisement) o;

    // Every field, including timestamp and contentType, is compared null-safely, with two nulls
    // counting as equal.
    if (adRequestId != null ? !adRequestId.equals(that.adRequestId) : that.adRequestId != null)
    {
      return false;
    }
    if (timestamp != that.timestamp)
    {
      return false;
    }
    if (responsive != that.responsive)
    {
      return false;
    }
    if (orientation != that.orientation)
    {
      return false;
    }
    if (useExternalBrowser != that.useExternalBrowser)
    {
      return false;
    }
    if (campaignId != null ? !campaignId.equals(that.campaignId) : that.campaignId != null)
    {
      return false;
    }
    if (creativeId != null ? !creativeId.equals(that.creativeId) : that.creativeId != null)
    {
      return false;
    }
    if (contentType != null ? !contentType.equals(that.contentType) : that.contentType != null)
    {
      return false;
    }
    if (size != null ? !size.equals(that.size) : that.size != null)
    {
      return false;
    }
    if (clickDestinationUrls != null ? !clickDestinationUrls.equals(that.clickDestinationUrls) : that.clickDestinationUrls != null)
    {
      return false;
    }
    if (deeplinkUrls != null ? !deeplinkUrls.equals(that.deeplinkUrls) : that.deeplinkUrls != null)
    {
      return false;
    }
    if (viewabilityUrl != null ? !viewabilityUrl.equals(that.viewabilityUrl) : that.viewabilityUrl != null)
    {
      return false;
    }
    if (viewabilityUrls != null ? !viewabilityUrls.equals(that.viewabilityUrls) : that.viewabilityUrls != null)
    {
      return false;
    }
    if (pageViewUrls != null ? !pageViewUrls.equals(that.pageViewUrls) : that.pageViewUrls != null)
    {
      return false;
    }
    if (clickUrl != null ? !clickUrl.equals(that.clickUrl) : that.clickUrl != null)
    {
      return false;
    }
    return !(backToApplicationUrl != null ? !backToApplicationUrl.equals(that.backToApplicationUrl) : that.backToApplicationUrl != null);
  }

  @Override
  public int hashCode()
  {
    // Uses getAdType() in place of contentType and leaves out size, responsive, orientation and
    // useExternalBrowser, so ads differing only in those share a hash.
    int result = campaignId != null ? campaignId.hashCode() : 0;
    result = 31 * result + (creativeId != null ? creativeId.hashCode() : 0);
    result = 31 * result + getAdType().hashCode();
    result = 31 * result + (clickDestinationUrls != null ? clickDestinationUrls.hashCode() : 0);
    result = 31 * result + (deeplinkUrls != null ? deeplinkUrls.hashCode() : 0);
    result = 31 * result + (viewabilityUrl != null ? viewabilityUrl.hashCode() : 0);
    result = 31 * result + (viewabilityUrls != null ? viewabilityUrls.hashCode() : 0);
    result = 31 * result + (pageViewUrls != null ? pageViewUrls.hashCode() : 0);
    result = 31 * result + (clickUrl != null ? clickUrl.hashCode() : 0);
    result = 31 * result + (backToApplicationUrl != null ? backToApplicationUrl.hashCode() : 0);
    result = 31 * result + (adRequestId != null ? adRequestId.hashCode() : 0);
    // Folds the 64-bit timestamp into 32 bits by XORing its high and low halves.
    result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
    return result;
  }
}
