/*
 * Notification ad model that adds text, URL, markup, sound and vibration fields to the common ad
 * fields. After the base class reads the shared keys, it reads its own and then applies an icon
 * fallback, so an ad that supplies only an image still has an icon. parseToJSON writes these
 * fields after the base output, so a round trip keeps the moved icon and a null image.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Models a notification advertisement. This object parses the received JSON and
 * keeps the reference to each one of the values for easy access.
 */
public class NotificationAdvertisement extends Advertisement
{

  private String iconUrl;

  private String imageUrl;

  private String title;

  private String description;

  private String htmlUrl;

  private boolean soundEnabled;

  private boolean vibrationEnabled;

  private String markup;

  public NotificationAdvertisement(JSONObject jsonNotificationAdvertisement) throws InvalidMappingException
  {
    super(jsonNotificationAdvertisement, "notification");
  }

  @Override
  public void parseFromJSON(JSONObject jsonNotificationAdvertisement) throws InvalidMappingException
  {
    super.parseFromJSON(jsonNotificationAdvertisement);

    // optString with a null fallback leaves the field null when the key is absent and never
    // throws, so no try is needed around these reads.
    title = jsonNotificationAdvertisement.optString("title", null);
    description = jsonNotificationAdvertisement.optString("description", null);
    htmlUrl = jsonNotificationAdvertisement.optString("html_url", null);

    try
    {
      // A JSONException while reading markup is swallowed, so the rest of the parse continues with
      // markup unchanged.
      if (jsonNotificationAdvertisement.has("markup"))
      {
        markup = jsonNotificationAdvertisement.getString("markup");
      }
    } catch (JSONException e) {}

    // Both flags default to true when the key is missing.
    soundEnabled = jsonNotificationAdvertisement.optBoolean("sound_enabled", true);
    vibrationEnabled = jsonNotificationAdvertisement.optBoolean("vibration_enabled", true);

    iconUrl = jsonNotificationAdvertisement.optString("icon_url", null);
    imageUrl = jsonNotificationAdvertisement.optString("image_url", null);

    // Without an icon, the image is used as the icon.
    if (iconUrl == null)
    {
      // For {"image_url":"a.png"} this leaves iconUrl "a.png" and imageUrl null; when both keys
      // are present, both are kept as given.
      iconUrl = imageUrl;
      imageUrl = null;
    }
  }

  @Override
  public JSONObject parseToJSON()
  {
    JSONObject jsonObject = super.parseToJSON();

    try
    {
      // putOpt skips null values, so unset text fields are left out. The image URL is
      // written alongside the icon URL.
      jsonObject.putOpt("title", title);
      jsonObject.putOpt("description", description);
      jsonObject.putOpt("icon_url", iconUrl);
      jsonObject.putOpt("image_url", imageUrl);
      jsonObject.putOpt("html_url", htmlUrl);

      if (markup != null)
      {
        jsonObject.put("markup", markup);
      }

      // The booleans are autoboxed and never null, so putOpt always writes them, even when true.
      jsonObject.putOpt("sound_enabled", soundEnabled);
      jsonObject.putOpt("vibration_enabled", vibrationEnabled);

    } catch (Exception e) {}

    return jsonObject;
  }

  @Override
  public String getAdType()
  {
    return "notification";
  }

  @Override
  public boolean isVideo()
  {
    return false;
  }

  public String getIconUrl()
  {
    return iconUrl;
  }

  public String getImageUrl()
  {
    // Null whenever the JSON had no icon_url, since the image was moved into the icon.
    return imageUrl;
  }

  public String getTitle()
  {
    return title;
  }

  public String getDescription()
  {
    return description;
  }

  public String getHtmlUrl()
  {
    return htmlUrl;
  }

  public String getMarkup()
  {
    return markup;
  }

  public boolean isSoundEnabled()
  {
    return soundEnabled;
  }

  public boolean isVibrationEnabled()
  {
    return vibrationEnabled;
  }
}
