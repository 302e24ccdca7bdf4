/*
 * Video ad model that adds a video URL, duration, skip time, pre- and post-roll markup, an
 * autoplay sound flag, tracking URLs and a banner to the common ad fields. Parsing runs the base
 * class, then reads each video key only when present and builds the tracking URLs and banner from
 * nested JSON objects. Serialization writes the same keys after the base output and delegates the
 * nested ones to their own parseToJSON. isVideo returns true.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a Video Ad, retains all the information that should be present in a video ad.
 */
public class VideoAdvertisement extends Advertisement
{

  @VisibleForTesting
  public String videoUrl;

  @VisibleForTesting
  public String postRollMarkup;

  @VisibleForTesting
  public String preRollMarkup;

  /**
   * videoDuration and timeToSkip are boxed so that null marks a missing key; parseToJSON skips
   * them when null.
   */
  @VisibleForTesting
  public Integer videoDuration;

  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  public Integer timeToSkip;

  private VideoTrackingUrls videoTrackingUrls;

  private NativeAdContent videoBanner;

  /**
   * Stays false when the key is absent, and parseToJSON always writes it.
   */
  private boolean autoplaySoundEnabled;

  /**
   * The only constructor takes JSON, so every instance has been parsed and carries the caller's
   * content type.
   */
  public VideoAdvertisement(JSONObject jsonVideoAdvertisement, String contentType) throws InvalidMappingException
  {
    super(jsonVideoAdvertisement, contentType);
  }

  @Override
  public void parseFromJSON(JSONObject jsonVideoAdvertisement) throws InvalidMappingException
  {
    super.parseFromJSON(jsonVideoAdvertisement);

    try
    {
      if (jsonVideoAdvertisement.has("video_url"))
      {
        videoUrl = jsonVideoAdvertisement.getString("video_url");
      }

      if (jsonVideoAdvertisement.has("video_duration"))
      {
        // getInt truncates a fractional number, so 15.7 is stored as 15.
        videoDuration = jsonVideoAdvertisement.getInt("video_duration");
      }

      if (jsonVideoAdvertisement.has("time_to_skip"))
      {
        timeToSkip = jsonVideoAdvertisement.getInt("time_to_skip");
      }

      if (jsonVideoAdvertisement.has("post_roll_markup"))
      {
        postRollMarkup = jsonVideoAdvertisement.getString("post_roll_markup");
      }

      if (jsonVideoAdvertisement.has("pre_roll_markup"))
      {
        preRollMarkup = jsonVideoAdvertisement.getString("pre_roll_markup");
      }

      if (jsonVideoAdvertisement.has("autoplay_sound_enabled"))
      {
        autoplaySoundEnabled = jsonVideoAdvertisement.getBoolean("autoplay_sound_enabled");
      }

      if (jsonVideoAdvertisement.has("video_tracking_urls"))
      {
        // A "video_tracking_urls" value that is not a JSON object makes getJSONObject throw, which
        // ends the parse.
        videoTrackingUrls = new VideoTrackingUrls(jsonVideoAdvertisement.getJSONObject("video_tracking_urls"));
      }

      if (jsonVideoAdvertisement.has("video_banner"))
      {
        videoBanner = new NativeAdContent(jsonVideoAdvertisement.getJSONObject("video_banner"));
      }
    } catch (JSONException e)
    {
      // Only the stack trace of the JSONException is copied onto the new exception; it is not set
      // as the cause.
      InvalidMappingException exception = new InvalidMappingException("Invalid JSONMapping for VideoAd");
      exception.setStackTrace(e.getStackTrace());
      throw exception;
    }
  }

  @Override
  public JSONObject parseToJSON()
  {
    JSONObject jsonObject = super.parseToJSON();

    try
    {
      if (videoUrl != null)
      {
        jsonObject.put("video_url", videoUrl);
      }

      if (videoDuration != null)
      {
        jsonObject.put("video_duration", videoDuration);
      }
      if (timeToSkip != null)
      {
        jsonObject.put("time_to_skip", timeToSkip);
      }
      if (postRollMarkup != null)
      {
        jsonObject.put("post_roll_markup", postRollMarkup);
      }
      if (preRollMarkup != null)
      {
        jsonObject.put("pre_roll_markup", preRollMarkup);
      }

      jsonObject.put("autoplay_sound_enabled", autoplaySoundEnabled);

      if (videoTrackingUrls != null)
      {
        jsonObject.put("video_tracking_urls", videoTrackingUrls.parseToJSON());
      }

      // The banner serializes itself last; any exception thrown here or earlier is swallowed, and
      // the keys written so far are kept.
      if (videoBanner != null)
      {
        jsonObject.put("video_banner", videoBanner.parseToJSON());
      }

    } catch (Exception e)
    {
    }

    return jsonObject;
  }

  public String getVideoUrl()
  {
    return videoUrl;
  }

  public String getPostRollMarkup()
  {
    return postRollMarkup;
  }

  public String getPreRollMarkup()
  {
    return preRollMarkup;
  }

  public Integer getVideoDuration()
  {
    return videoDuration;
  }

  @Override
  public String getAdType()
  {
    return "video";
  }

  @Override
  public boolean isVideo()
  {
    return true;
  }

  public Integer getTimeToSkip()
  {
    return timeToSkip;
  }

  public VideoTrackingUrls getVideoTrackingUrls()
  {
    return videoTrackingUrls;
  }

  /**
   * Null when the JSON had no "video_banner" key.
   */
  @Nullable
  public NativeAdContent getVideoBanner()
  {
    return videoBanner;
  }

  public boolean isAutoplaySoundEnabled()
  {
    return autoplaySoundEnabled;
  }
}
