/*
 * Holds a parsed rewarded ad together with its reward info, passing the ad to AdData with null as
 * its second argument.
 */
package com.nornera.android.ads.rewarded;

import com.nornera.android.ads.core.AdData;
import com.nornera.android.ads.private_.Advertisement;

public class RewardedAdData extends AdData
{
    private RewardInfo rewardInfo;

    public RewardedAdData(
            Advertisement video,
            RewardInfo rewardInfo)
    {
        super(video, null);
        this.rewardInfo = rewardInfo;
    }

    public RewardInfo getRewardInfo()
    {
        return rewardInfo;
    }
}
