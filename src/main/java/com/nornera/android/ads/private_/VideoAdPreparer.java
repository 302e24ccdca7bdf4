/*
 * Validates a video ad's url with Validator.isValidHttpUrl and throws when the check fails, so an
 * ad that passes has an http url to hand to the player.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.core.util.Validator;

import in.ubee.api.exception.AdvertisementException;

/**
 * Checks a video ad before it is handed on: it must carry a video url that can be played.
 */
public final class VideoAdPreparer
{
    private VideoAdPreparer()
    {
    }

    public static void prepare(Context context, VideoAdvertisement video) throws AdvertisementException
    {
        if (!Validator.isValidHttpUrl(video.getVideoUrl()))
        {
            // The message carries the rejected url, which prints as "null" when the ad has none.
            throw new AdvertisementException("Invalid video url: " + video.getVideoUrl());
        }
    }
}
