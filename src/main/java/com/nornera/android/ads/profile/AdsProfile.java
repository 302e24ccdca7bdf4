/*
 * Holds a context and an optional device profile and writes the profile's request fields into a
 * JSON object the caller owns. A null profile writes nothing.
 */
package com.nornera.android.ads.profile;

import android.content.Context;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile that the ads config request carries: the device profile.
 */
public class AdsProfile
{
    private final Context context;

    private final DeviceProfile deviceProfile;

    /**
     * Package-private, so instances come from AdsProfileFactory.
     */
    AdsProfile(Context context, DeviceProfile deviceProfile)
    {
        this.context = context;
        this.deviceProfile = deviceProfile;
    }

    public void writeTo(JSONObject json) throws JSONException, InvalidMappingException
    {
        // With no device profile the json is left as it was, rather than failing.
        if (deviceProfile != null)
        {
            deviceProfile.putRequestParams(context, json);
        }
    }
}
