/*
 * Holds one ad impression's reward data, which is set only through the constructor and then read
 * through getters and string-matching flags. Each flag method returns false when its field is null
 * or empty; otherwise it compares the field to a fixed literal ignoring case, so "Rewarded_Video"
 * also matches. UnityBridge reads getRewardedAmount to fill the amount field of its reward
 * message.
 */
package ly.persona.sdk.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

public final class Impression {

    private String impressionId;
    private String type;
    private String rewardMethod;
    private String adUnitType;
    private int rewardAmount;

    /**
     * Leaves every string null and the amount 0, so every flag method returns false.
     */
    public Impression() {
    }

    public Impression(@NonNull String impressionId, String type, String rewardMethod, String adUnitType, int rewardAmoount) {
        this.impressionId = impressionId;
        this.type = type;
        this.rewardMethod = rewardMethod;
        this.adUnitType = adUnitType;
        this.rewardAmount = rewardAmoount;
    }

    /**
     * Is true if ad unit type is rewarded video.
     */
    public final boolean isRewarded() {
        boolean isAdUnit = false;
        // TextUtils.isEmpty guards the null case, since equalsIgnoreCase would throw on a null
        // receiver.
        if (!TextUtils.isEmpty(adUnitType)) isAdUnit = adUnitType.equalsIgnoreCase("rewarded_video");
        return isAdUnit;
    }

    /**
     * Is true if ad type is rewarded video.
     */
    public final boolean isRewardedVideo() {
        boolean isRewarded = false;
        if (!TextUtils.isEmpty(type)) isRewarded = type.equalsIgnoreCase("rewardedVideo");
        return isRewarded;
    }

    /**
     * Is true if ad type is playable.
     */
    public final boolean isRewardedPlayable() {
        boolean isGame = false;
        if (!TextUtils.isEmpty(type)) isGame = type.equalsIgnoreCase("playable");
        return isGame;
    }

    /**
     * True when rewardMethod equals "client" ignoring case; null or empty gives false.
     */
    public final boolean isRewardedOnClientSide() {
        boolean isClient = false;
        if (!TextUtils.isEmpty(rewardMethod)) isClient = rewardMethod.equalsIgnoreCase("client");
        return isClient;
    }

    /**
     * Has ad amount value to rewarded.
     */
    public final boolean hasRewardedAmount() {
        // Any nonzero amount counts, negatives included; 0 also results from the no-argument
        // constructor.
        return rewardAmount != 0;
    }

    public String getImpressionId() {
        return impressionId;
    }

    public String getType() {
        return type;
    }

    public String getRewardMethod() {
        return rewardMethod;
    }

    public String getAdUnitType() {
        return adUnitType;
    }

    public int getRewardedAmount() {
        return rewardAmount;
    }

    @Override
    public String toString() {
        return "Impression{" +
                "impressionId='" + impressionId + '\'' +
                ", type='" + type + '\'' +
                ", rewardMethod='" + rewardMethod + '\'' +
                ", adUnitType='" + adUnitType + '\'' +
                ", rewardAmount=" + rewardAmount +
                '}';
    }
}
