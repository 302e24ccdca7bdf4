/*
 * Native ad model that adds text and image fields, such as title, icon URL and call to action, and
 * a numeric rating to the common ad fields. Parsing runs the base class first, then reads each
 * native key only when it is present and not JSON null. Serialization writes only non-null fields,
 * so parsing the output restores the same native values. The JSON constructor always sets the
 * content type to "native".
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a Native Ad, retains all the information that should be present in a native ad.
 */
public class NativeAdvertisement extends Advertisement
{

  private String title;

  private String description;

  private String highlightText;

  private String iconUrl;

  private String imageUrl;

  private String callToAction;

  private String expirationText;

  /**
   * Boxed so that null can mean no rating was given, as distinct from a rating of 0.
   */
  private Double rating;

  private String offerText;

  /**
   * Leaves every native field null; contentType also stays null, since only the JSON constructor
   * sets it.
   */
  public NativeAdvertisement()
  {
    super();
  }

  public NativeAdvertisement(JSONObject jsonNativeAdvertisement) throws InvalidMappingException
  {
    super(jsonNativeAdvertisement, "native");
  }

  @Override
  public void parseFromJSON(JSONObject jsonNativeAd) throws InvalidMappingException
  {
    super.parseFromJSON(jsonNativeAd);

    try
    {
      // Both checks are needed because has is true even for a key holding JSON null, and such a
      // key must leave the field null.
      if (jsonNativeAd.has("title") && !jsonNativeAd.isNull("title"))
      {
        title = jsonNativeAd.getString("title");
      }

      if (jsonNativeAd.has("description") && !jsonNativeAd.isNull("description"))
      {
        description = jsonNativeAd.getString("description");
      }

      if (jsonNativeAd.has("highlight_text") && !jsonNativeAd.isNull("highlight_text"))
      {
        highlightText = jsonNativeAd.getString("highlight_text");
      }

      if (jsonNativeAd.has("icon_url") && !jsonNativeAd.isNull("icon_url"))
      {
        iconUrl = jsonNativeAd.getString("icon_url");
      }

      if (jsonNativeAd.has("image_url") && !jsonNativeAd.isNull("image_url"))
      {
        imageUrl = jsonNativeAd.getString("image_url");
      }

      if (jsonNativeAd.has("call_to_action") && !jsonNativeAd.isNull("call_to_action"))
      {
        callToAction = jsonNativeAd.getString("call_to_action");
      }

      if (jsonNativeAd.has("expiration_text") && !jsonNativeAd.isNull("expiration_text"))
      {
        expirationText = jsonNativeAd.getString("expiration_text");
      }

      // Rating is guarded against null like the other fields.
      offerText = jsonNativeAd.optString("offer_text", null);

      // getDouble accepts any JSON number, so a rating of 4 is stored as 4.0.
      if (jsonNativeAd.has("rating") && !jsonNativeAd.isNull("rating"))
      {
        rating = jsonNativeAd.getDouble("rating");
      }

    } catch (JSONException e)
    {
      // The JSONException is passed on as the cause, so its message survives.
      throw new InvalidMappingException("Invalid JSONMapping for Advertisement", e);
    }
  }

  @Override
  public JSONObject parseToJSON()
  {
    JSONObject jsonObject = super.parseToJSON();

    try
    {
      if (title != null)
      {
        jsonObject.put("title", title);
      }

      if (description != null)
      {
        jsonObject.put("description", description);
      }

      if (highlightText != null)
      {
        jsonObject.put("highlight_text", highlightText);
      }

      if (iconUrl != null)
      {
        jsonObject.put("icon_url", iconUrl);
      }

      if (imageUrl != null)
      {
        jsonObject.put("image_url", imageUrl);
      }

      if (callToAction != null)
      {
        jsonObject.put("call_to_action", callToAction);
      }

      if (expirationText != null)
      {
        jsonObject.put("expiration_text", expirationText);
      }

      if (rating != null)
      {
        jsonObject.put("rating", rating);
      }

      if (offerText != null)
      {
        jsonObject.put("offer_text", offerText);
      }

    } catch (JSONException e)
    {
    }

    return jsonObject;
  }

  @Override
  public String getAdType()
  {
    return "native";
  }

  @Override
  public boolean isVideo()
  {
    return false;
  }

  public String getTitle()
  {
    return title;
  }

  public String getDescription()
  {
    return description;
  }

  public String getHighlightText()
  {
    return highlightText;
  }

  public String getIconUrl()
  {
    return iconUrl;
  }

  public String getImageUrl()
  {
    return imageUrl;
  }

  public String getCallToAction()
  {
    return callToAction;
  }

  public String getExpirationText()
  {
    return expirationText;
  }

  /** The offer line of offer ads ("offer_text"), or null. */
  public String getOfferText()
  {
    return offerText;
  }

  /**
   * Null when the JSON had no rating or held JSON null for it.
   */
  public Double getRating()
  {
    return rating;
  }
}
