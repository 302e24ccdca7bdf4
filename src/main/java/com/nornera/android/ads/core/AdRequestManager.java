/*
 * Bridges the callback API to the ads core module: request reads the unit type from the callback's
 * params, builds an AdvertisementParser that expects that unit's content type, and wraps the
 * callback in an AdLoadRequest whose onLoaded and onFailed forward to onSuccess and onError.
 */
package com.nornera.android.ads.core;

import com.nornera.android.ads.private_.AdsDependencyLocator;

import in.ubee.api.ads.AdError;

/**
 * Sends the ad request of a callback through the ads runtime, for an ad of the type its params
 * name: banners and interstitials get display ads, the other units ads of their own type.
 */
public final class AdRequestManager
{
    private AdRequestManager()
    {
    }

    /** The content type that a unit shows: banners and interstitials show display ads. */
    static String contentType(String unitType)
    {
        // Example: "banner" and "interstitial" give "display", "native" stays "native", and a null
        // unit type stays null, which lets the parser accept any type.
        return "banner".equals(unitType) || "interstitial".equals(unitType) ? "display" : unitType;
    }

    @SuppressWarnings("unchecked")
    public static void request(final AdRequestCallback callback)
    {
        String unitType = callback.getParams().getAdUnitType();
        AdsDependencyLocator.getAdsCoreModule().requestAd(new AdLoadRequest<AdData>(callback.getContext(), callback.getParams(),
                new AdvertisementParser(contentType(unitType), unitType))
        {
            @Override
            public void onLoaded(AdData result)
            {
                callback.onSuccess(result.getAdvertisement());
            }

            @Override
            public void onFailed(AdError error)
            {
                callback.onError(error);
            }
        });
    }
}
