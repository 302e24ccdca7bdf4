/*
 * parseFromJSON adds the two image urls and the custom fields to the base fields, and parseToJSON
 * writes them back. getCustomFields rebuilds a new JSONObject from the stored text on every call,
 * so changing the returned object never changes the ad.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Advertisement subtype "custom": the app lays it out itself from its two images and its custom
 * fields ("primary_image_url", "secondary_image_url", "custom_fields").
 */
public class CustomAd extends Advertisement
{
    private String primaryImageUrl;

    private String secondaryImageUrl;

    /** Kept as text, so the ad stays Serializable. */
    private String customFields;

    public CustomAd(JSONObject json) throws InvalidMappingException
    {
        super(json, "custom");
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        super.parseFromJSON(json);
        // The null fallback leaves a url null when its key is absent, and putOpt in parseToJSON
        // then omits it again.
        primaryImageUrl = json.optString("primary_image_url", null);
        secondaryImageUrl = json.optString("secondary_image_url", null);
        JSONObject fields = json.optJSONObject("custom_fields");
        // A missing or non-object custom_fields is stored as an empty object's text, so
        // getCustomFields never returns null.
        customFields = (fields != null ? fields : new JSONObject()).toString();
    }

    @Override
    public JSONObject parseToJSON()
    {
        JSONObject json = super.parseToJSON();
        try
        {
            json.putOpt("primary_image_url", primaryImageUrl);
            json.putOpt("secondary_image_url", secondaryImageUrl);
            // put rather than putOpt, since getCustomFields never returns null; a JSONException
            // here is swallowed and the object built so far is returned.
            json.put("custom_fields", getCustomFields());
        }
        catch (JSONException ignored)
        {
        }
        return json;
    }

    @Override
    public String getAdType()
    {
        return "custom";
    }

    @Override
    public boolean isVideo()
    {
        return false;
    }

    public String getPrimaryImageUrl()
    {
        return primaryImageUrl;
    }

    public String getSecondaryImageUrl()
    {
        return secondaryImageUrl;
    }

    public JSONObject getCustomFields()
    {
        try
        {
            return new JSONObject(customFields);
        }
        catch (JSONException e)
        {
            return new JSONObject();
        }
    }
}
