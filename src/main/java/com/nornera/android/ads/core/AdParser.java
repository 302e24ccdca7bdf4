/*
 * Contract that turns one ad-server JSON answer into AdData; as an AdRequestHandler it is what
 * AdsCoreModuleImpl casts a request's handler to before parsing.
 */
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.core.exception.InvalidMappingException;

import in.ubee.api.exception.AdvertisementException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the ad server's answer, {"ad_content_type": type, "ad": {...}, ...}, into the ad data.
 */
public interface AdParser extends AdRequestHandler
{
    AdData parseAd(Context context, JSONObject adObject) throws JSONException, InvalidMappingException, AdvertisementException;
}
