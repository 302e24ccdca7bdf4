/*
 * Loads Facebook Audience Network native ads, creating one NativeAd per loadAd call, each with a
 * FacebookAdListener bound to this manager and the placement id. Several static helpers forward
 * into the base class's load and failure callbacks, and getNativeAds exposes the set of ads
 * started here.
 */
package com.yandex.common.ads.facebook;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.facebook.ads.NativeAd;
import com.yandex.common.ads.BaseAdsManager;

import java.util.HashSet;
import java.util.Set;

import zen.PrecacheMode;
import zen.FacebookAdListener;
import zen.Ad;
import zen.ConfigConstants;
import zen.AdListener2;
import zen.AdsManagerListener;

public class FacebookAdsManager extends BaseAdsManager {
    private static final ConfigConstants logger = ConfigConstants.create("FacebookAdsManager");
    /**
     * Holds a reference to each NativeAd created by loadAd; loadAd only ever adds to it.
     */
    private final Set nativeAds = new HashSet();

    private FacebookAdsManager(Context context, PrecacheMode precacheMode, AdsManagerListener adsManagerListener) {
        super(context, precacheMode, adsManagerListener);
    }

    public static Set getNativeAds(FacebookAdsManager manager) {
        return manager.nativeAds;
    }

    public static ConfigConstants getLogger() {
        return logger;
    }

    public static void notifyAdFailedToLoad(FacebookAdsManager manager, String str, long delayMillis) {
        manager.onAdFailedToLoad(str, delayMillis);
    }

    public static void notifyAdLoaded(FacebookAdsManager manager, Ad ad) {
        manager.onAdLoaded(ad);
    }

    /**
     * Does the same forwarding as notifyAdFailedToLoad and reportAdFailedToLoad.
     */
    public static void notifyAdLoadFailed(FacebookAdsManager manager, String str, long delayMillis) {
        manager.onAdFailedToLoad(str, delayMillis);
    }

    public static void reportAdFailedToLoad(FacebookAdsManager manager, String str, long delayMillis) {
        manager.onAdFailedToLoad(str, delayMillis);
    }

    @Override // com.yandex.common.ads.BaseAdsManager
    public void loadAd(String str, @Nullable Bundle bundle) {
        Object[] args = {str, bundle};
        // A new ad object is made on every call, even for a repeated placement id, so the set
        // grows by one each time.
        NativeAd nativeAd = new NativeAd(this.context, str);
        nativeAd.setAdListener(new FacebookAdListener(this, str));
        nativeAd.loadAd();
        this.nativeAds.add(nativeAd);
    }

    public static AdListener2 create(Context context, String str, PrecacheMode precacheMode, AdsManagerListener adsManagerListener) {
        // str is not used here; the placement id arrives with each loadAd instead.
        return new FacebookAdsManager(context, precacheMode, adsManagerListener);
    }
}
