/*
 * Display ad model that adds a "markup" string to the common ad fields, reading and writing it
 * after the base class handles the shared keys.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.util.HtmlUtils;
import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayAdvertisement extends Advertisement
{

  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  public String markup;

  public DisplayAdvertisement()
  {
    super();
  }

  public DisplayAdvertisement(JSONObject jsonDisplayAdvertisement, String contentType) throws InvalidMappingException
  {
    super(jsonDisplayAdvertisement, contentType);
  }

  @Override
  public void parseFromJSON(JSONObject jsonDisplayAd) throws InvalidMappingException
  {
    // The base keys are parsed first; if the base throws, markup is never read.
    super.parseFromJSON(jsonDisplayAd);
    try
    {
      if (jsonDisplayAd.has("markup"))
      {
        markup = jsonDisplayAd.getString("markup");
      }
    } catch (JSONException e)
    {
      // The JSONException is not attached as cause; only its stack trace is copied onto the new
      // exception.
      InvalidMappingException exception = new InvalidMappingException("Invalid JSONMapping for Advertisement");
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
      if (markup != null)
      {
        jsonObject.put("markup", markup);
      }
    } catch (Exception e)
    {
    }

    return jsonObject;
  }

  @Override
  public String getAdType()
  {
    return "display";
  }

  @Override
  public boolean isVideo()
  {
    return false;
  }

  public String getMarkup()
  {
    return this.markup;
  }

  public boolean hasMarkup()
  {
    // Returns what HtmlUtils.containsMraidScript reports for the markup, which is not the same as
    // checking that markup is non-null.
    return HtmlUtils.containsMraidScript(markup);
  }
}
