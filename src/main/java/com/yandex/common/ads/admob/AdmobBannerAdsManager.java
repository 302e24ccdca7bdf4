/*
 * Loads an AdMob banner for a placement. Each loadAd builds a fresh AdView sized from an optional
 * "ad_width" in the bundle, attaches the shared AdmobBannerAdListener and starts one request.
 * Static helpers let code outside the class reach the current view, the placement id, the logger
 * and the base class's load and failure callbacks.
 */
package com.yandex.common.ads.admob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.yandex.common.ads.BaseAdsManager;

import zen.PrecacheMode;
import zen.AdmobBannerAdListener;
import zen.Ad;
import zen.ConfigConstants;
import zen.AdsInitializer;
import zen.AdListener2;
import zen.AdsManagerListener;

public class AdmobBannerAdsManager extends BaseAdsManager {

    private static final ConfigConstants logger = ConfigConstants.create("AdmobBannerAdsManager");
    /**
     * Fills the parent's width, wraps the height and centres the banner.
     */
    private static final FrameLayout.LayoutParams LAYOUT_PARAMS = new FrameLayout.LayoutParams(-1, -2, 17);
    /**
     * One empty request, reused for every banner load.
     */
    private static final AdRequest AD_REQUEST = new AdRequest.Builder().build();
    private String placementId;
    private AdView adView;
    private String adUnitId;
    public boolean loading;
    private AdListener adListener;

    public AdmobBannerAdsManager(Context context, String str, PrecacheMode precacheMode, AdsManagerListener adsManagerListener) {
        super(context, precacheMode, adsManagerListener);
        new Handler();
        this.loading = false;
        this.adListener = new AdmobBannerAdListener(this);
        // adUnitId has not been assigned yet at this point, so it takes str.
        if (TextUtils.isEmpty(this.adUnitId)) {
            this.adUnitId = str;
        }
    }

    public static AdView getAdView(AdmobBannerAdsManager manager) {
        return manager.adView;
    }

    public static String getPlacementId(AdmobBannerAdsManager manager) {
        return manager.placementId;
    }

    public static ConfigConstants getLogger() {
        return logger;
    }

    public static void notifyAdFailedToLoad(AdmobBannerAdsManager manager, String str, long delayMillis) {
        manager.onAdFailedToLoad(str, delayMillis);
    }

    public static void notifyAdLoaded(AdmobBannerAdsManager manager, Ad ad) {
        manager.onAdLoaded(ad);
    }

    @Override // com.yandex.common.ads.BaseAdsManager
    public void loadAd(String str, Bundle bundle) {
        AdsInitializer.init(this.context);
        this.placementId = str;
        // A new view replaces the previous one on every call, so getAdView only returns the
        // latest.
        this.adView = new AdView(this.context);
        int i = 0;
        if (bundle != null) {
            i = bundle.getInt("ad_width", 0);
        }
        // Without a width the medium rectangle is used; otherwise its aspect ratio is kept.
        this.adView.setAdSize(i == 0 ? AdSize.MEDIUM_RECTANGLE : new AdSize(i, Math.round((AdSize.MEDIUM_RECTANGLE.getHeight() * i) / AdSize.MEDIUM_RECTANGLE.getWidth())));
        this.adView.setAdUnitId(this.adUnitId);
        this.adView.setLayoutParams(LAYOUT_PARAMS);
        this.adView.setAdListener(this.adListener);
        this.adView.loadAd(AD_REQUEST);
        this.loading = false;
    }

    public static AdListener2 create(Context context, String str, PrecacheMode precacheMode, AdsManagerListener adsManagerListener) {
        return new AdmobBannerAdsManager(context, str, precacheMode, adsManagerListener);
    }
}
