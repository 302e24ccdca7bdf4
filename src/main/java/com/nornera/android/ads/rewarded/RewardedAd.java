/*
 * Wraps a fullscreen ad of type rewarded, parsed by RewardedAdParser, and turns its lifecycle into
 * RewardedAdListener callbacks. A load stores the ad's reward info and clears the granted flag;
 * the first resume after that grants the reward once, records it with the ads module, requests the
 * reward URL and then tells the listener. Loading, showing, orientation and the timeout setter all
 * delegate to the fullscreen manager.
 */
package com.nornera.android.ads.rewarded;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import com.nornera.android.ads.core.AdsRequestApi;
import com.nornera.android.ads.fullscreen.FullscreenAd;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.AdsDependencyLocator;
import com.nornera.android.core.util.UrlUtils;

import java.util.HashMap;

public class RewardedAd
{

    @VisibleForTesting
    public RewardInfo rewardInfo;

    /**
     * Starts as a no-op listener; setRewardedAdListener may replace it with null, which is why
     * each callback checks before calling it.
     */
    @VisibleForTesting
    public RewardedAdListener rewardedAdListener = new RewardedAdListener();

    @VisibleForTesting
    FullscreenAd fullscreenAdManager;

    private AdsRequestApi adsRequestApi = AdsDependencyLocator.getAdsOptions();

    /**
     * Set on the first resume after a load and cleared only by the next onAdLoaded, so resuming
     * the same loaded ad again grants nothing more.
     */
    private boolean rewardGranted;

    public RewardedAd(Context context)
    {
        fullscreenAdManager = new FullscreenAd<RewardedAdData>(
            context,
            "rewarded",
            new RewardedAdParser())
        {
            @Override
            public void onAdLoaded(RewardedAdData ad)
            {
                rewardInfo = ad.getRewardInfo();
                rewardGranted = false;
            }

            @Override
            public void onAdActivityCreated()
            {
                // The listener names differ from the manager's: activity creation is reported as
                // onAdOpened, the manager's onAdOpened as onAdReady, and a click as
                // onAdLeftApplication.
                if (rewardedAdListener != null)
                {
                    rewardedAdListener.onAdOpened(RewardedAd.this);
                }
            }

            @Override
            public void onAdOpened()
            {
                if (rewardedAdListener != null)
                {
                    rewardedAdListener.onAdReady(RewardedAd.this);
                }
            }

            @Override
            public void onAdError(AdError adError)
            {
                if (rewardedAdListener != null)
                {
                    rewardedAdListener.onAdError(RewardedAd.this, adError);
                }
            }

            @Override
            public void onAdClicked()
            {
                if (rewardedAdListener != null)
                {
                    rewardedAdListener.onAdLeftApplication(RewardedAd.this);
                }
            }

            @Override
            public void onAdClosed()
            {
                if (rewardedAdListener != null)
                {
                    rewardedAdListener.onAdClosed(RewardedAd.this);
                }
            }

            // The first resume after a load grants and registers the reward. rewardInfo must have been set by
            // onAdLoaded, or this throws.
            @Override
            public void onAdResumed()
            {
                if (rewardGranted)
                {
                    return;
                }
                // Set before granting, so the reward is recorded and requested once even if a
                // later step throws.
                rewardGranted = true;
                Reward reward = new Reward(rewardInfo.getItem(), rewardInfo.getAmount());
                // The reward is recorded and its URL requested before the listener hears of it.
                registerRewardEvent(reward, rewardInfo.getRewardUrl());

                if (rewardedAdListener != null)
                {
                    rewardedAdListener.onRewarded(RewardedAd.this, reward);

                }
            }
        };
    }

    public void setRewardedAdListener(RewardedAdListener rewardedAdListener)
    {
        this.rewardedAdListener = rewardedAdListener;
    }

    public void loadAd(String adUnitId)
    {
        fullscreenAdManager.loadWithAdUnit(adUnitId);
    }

    public void loadAd(
            String adUnitId,
            AdRequest adRequest)
    {
        fullscreenAdManager.loadWithRequest(adUnitId, adRequest);
    }

    public void show()
    {
        fullscreenAdManager.show();
    }

    public void setRequestTimeout(int timeoutInSeconds)
    {
        fullscreenAdManager.setCloseDelay(timeoutInSeconds);
    }

    public boolean isLoaded()
    {
        return fullscreenAdManager.isLoaded();
    }

    public Advertisement getAd()
    {
        // Returns whatever ad response the manager holds; registerRewardEvent also tracks against
        // this same response.
        return fullscreenAdManager.getAdResponse();
    }

    public void setScreenOrientation(int screenOrientation)
    {
        fullscreenAdManager.setScreenOrientation(screenOrientation);
    }

    public int getScreenOrientation()
    {
        return fullscreenAdManager.getScreenOrientation();
    }

    private void registerRewardEvent(
            Reward reward,
            String rewardUrl)
    {
        // Track the reward event for the loaded ad.
        AdsDependencyLocator.getAdsModule().trackReward(
            fullscreenAdManager.getAdResponse(),
            reward);

        // Request the reward URL with the item and amount macros replaced.
        HashMap<String, Object> parameters = new HashMap<>();
        // For a reward of item coins and amount 5, the map holds item to coins and amount to 5,
        // which replaceMacros applies to rewardUrl.
        parameters.put("item", reward.getItem());
        parameters.put("amount", reward.getAmount());

        String registrationUrl = UrlUtils.replaceMacros(rewardUrl, parameters);
        // A null listener means the result of this request is not observed here.
        adsRequestApi.sendRequest(registrationUrl, null);
    }
}
