/*
 * Model for a native ad's title, description, icon URL and call-to-action text, filled from JSON
 * when the object is constructed. Each field is mapped by its JsonField key and marked required,
 * and the getters return the parsed strings.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.serialization.json.JsonableModel;

import org.json.JSONObject;

/**
 * @exclude
 *
 * Holds all text and image content needed for a native ad.
 *
 */
public class NativeAdContent extends JsonableModel
{
    @VisibleForTesting
    @JsonableModel.JsonField(key = "title", required = true)
    public String title;

    @VisibleForTesting
    @JsonableModel.JsonField(key = "description", required = true)
    public String description;

    @VisibleForTesting
    @JsonableModel.JsonField(key = "icon_url", required = true)
    public String iconUrl;

    @VisibleForTesting
    @JsonableModel.JsonField(key = "call_to_action", required = true)
    public String callToAction;


    /**
     * All four fields are set by the inherited parseFromJSON according to their annotations; a
     * mapping failure reaches the caller as InvalidMappingException, and no object is created.
     */
    public NativeAdContent(JSONObject jsonData) throws InvalidMappingException
    {
        super.parseFromJSON(jsonData);
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getCallToAction()
    {
        return callToAction;
    }
}
