/*
 * Turns an ad response into RewardedAdData, accepting only video content that comes with reward
 * info.
 */
package com.nornera.android.ads.rewarded;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.ads.core.AdData;
import com.nornera.android.ads.core.AdParser;
import in.ubee.api.exception.AdvertisementException;
import com.nornera.android.ads.private_.VideoAdPreparer;
import com.nornera.android.ads.private_.VideoAdvertisement;
import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedAdParser implements AdParser
{
    @Override
    public AdData parseAd(
            Context context,
            @NonNull JSONObject adObject) throws JSONException, InvalidMappingException, AdvertisementException
    {
        return parseRewardedAd(context, adObject);
    }

    public RewardedAdData parseRewardedAd(
            Context context,
            @NonNull JSONObject adObject) throws InvalidMappingException, AdvertisementException
    {
        VideoAdvertisement video = null;
        RewardInfo rewardInfo = null;

        // optString yields an empty string when the key is missing, so the switch never sees null
        // and an absent type reaches the default error.
        String contentType = adObject.optString("ad_content_type");
        JSONObject adJson = adObject.optJSONObject("ad");
        JSONObject rewardJson = adObject.optJSONObject("reward");

        // Without an ad object no exception is thrown, and the result holds a null video and null
        // reward info.
        if (adJson != null)
        {
            switch (contentType)
            {
                case "video":

                    video = new VideoAdvertisement(adJson, "rewarded");

                    // The video is prepared before the reward check, so preparation still runs for
                    // a response that then fails for lacking reward info.
                    VideoAdPreparer.prepare(context, video);

                    if (rewardJson == null)
                    {
                        throw new AdvertisementException("Expected reward info was not received");
                    }

                    rewardInfo = new RewardInfo(rewardJson);
                    break;

                default:
                    throw new AdvertisementException("Unsupported AdContentType received: " + contentType);

            }
        }

        return new RewardedAdData(video, rewardInfo);
    }
}
