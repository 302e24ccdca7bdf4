/*
 * No-op base for rewarded ad callbacks. RewardedAd calls these methods as its ad moves through its
 * lifecycle, so a subclass overrides only the events it needs.
 */
package com.nornera.android.ads.rewarded;

import in.ubee.api.ads.AdError;

public class RewardedAdListener
{
    public void onAdReady(RewardedAd rewardedVideo)
    {

    }

    public void onAdOpened(RewardedAd rewardedVideo)
    {

    }

    public void onRewarded(
            RewardedAd rewardedVideo,
            Reward reward)
    {

    }

    public void onAdLeftApplication(RewardedAd rewardedVideo)
    {

    }

    public void onAdClosed(RewardedAd rewardedVideo)
    {

    }

    public void onAdError(
            RewardedAd rewardedVideo,
            AdError adError)
    {

    }
}
