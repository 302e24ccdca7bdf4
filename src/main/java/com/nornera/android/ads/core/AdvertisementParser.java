/*
 * parseAd reads the type and the ad object. It rejects the answer before building anything if the
 * ad is missing or the type differs from the expected one, then switches on the type to build one
 * of four Advertisement subclasses. Only the display model is given the unit type. The result is
 * wrapped in AdData with no extra data.
 */
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.CustomAd;
import com.nornera.android.ads.private_.DisplayAdvertisement;
import com.nornera.android.ads.private_.NativeAdvertisement;
import com.nornera.android.ads.private_.NotificationAdvertisement;
import com.nornera.android.core.exception.InvalidMappingException;

import in.ubee.api.exception.AdvertisementException;

import org.json.JSONObject;

/**
 * Parser of the display, native, notification and custom ads: the answer's "ad_content_type"
 * picks the model that reads "ad". An answer of another type than the one asked for is refused.
 */
public class AdvertisementParser implements AdParser
{
    private final String expectedType;

    private final String adUnitType;

    /**
     * @param expectedType the content type the caller can show, or null for any
     * @param adUnitType the unit the ad was requested for, kept on the ad
     */
    public AdvertisementParser(String expectedType, String adUnitType)
    {
        this.expectedType = expectedType;
        this.adUnitType = adUnitType;
    }

    @Override
    public AdData parseAd(Context context, JSONObject adObject) throws InvalidMappingException, AdvertisementException
    {
        // optString never returns null, so the switch below cannot throw NullPointerException; a
        // missing key falls to the default branch unless expectedType rejects it first.
        String type = adObject.optString("ad_content_type");
        JSONObject ad = adObject.optJSONObject("ad");
        // Example: with expectedType "display", an answer of type "native" is refused here; with
        // expectedType null, "native" passes and reaches the switch.
        if (ad == null || (expectedType != null && !expectedType.equals(type)))
        {
            throw new AdvertisementException("Unsupported AdContentType received: " + type);
        }
        Advertisement advertisement;
        switch (type)
        {
            case "display":
                advertisement = new DisplayAdvertisement(ad, adUnitType);
                break;
            case "native":
                advertisement = new NativeAdvertisement(ad);
                break;
            case "notification":
                advertisement = new NotificationAdvertisement(ad);
                break;
            case "custom":
                advertisement = new CustomAd(ad);
                break;
            default:
                throw new AdvertisementException("Unsupported AdContentType received: " + type);
        }
        return new AdData(advertisement, null);
    }
}
