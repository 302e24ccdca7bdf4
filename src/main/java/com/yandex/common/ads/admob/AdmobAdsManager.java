/*
 * Requests native AdMob ads of both app-install and content formats through one lazily built
 * AdLoader, and passes each ad it returns to the BaseAdsManager wrapped in an AdmobNativeAd. The
 * loader is registered with this class as its listener for both formats. An AdmobAdListener built
 * around this manager receives the loader's other events. Static helpers expose the last requested
 * id, the logger and a route into onAdFailedToLoad. loadAd must run before the format callbacks,
 * since they tag each ad with adUnitId and only loadAd sets it.
 */
package com.yandex.common.ads.admob;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.yandex.common.ads.BaseAdsManager;

import zen.PrecacheMode;
import zen.AdmobAdListener;
import zen.AdmobNativeAd;
import zen.AdmobSettings;
import zen.ConfigConstants;
import zen.AdsInitializer;
import zen.AdListener2;
import zen.AdsManagerListener;

public class AdmobAdsManager extends BaseAdsManager implements NativeAppInstallAd.OnAppInstallAdLoadedListener, NativeContentAd.OnContentAdLoadedListener {

    private static final ConfigConstants logger = ConfigConstants.create("AdmobAdsManager");
    private AdLoader adLoader = null;
    /**
     * Built once per manager and shared by every load made through the single loader.
     */
    private final AdListener adListener = new AdmobAdListener(this);
    private String adUnitId;
    private final Context context;
    /**
     * The id the loader is actually created with; it is fixed at construction and never changes
     * afterwards.
     */
    private String resolvedUnitId;

    public AdmobAdsManager(Context context, String str, PrecacheMode precacheMode, AdsManagerListener adsManagerListener) {
        super(context, precacheMode, adsManagerListener);
        this.context = context;
        // A unit id from the settings takes precedence over the one passed in.
        this.resolvedUnitId = AdmobSettings.getAdUnitId();
        if (TextUtils.isEmpty(this.resolvedUnitId)) {
            this.resolvedUnitId = str;
        }
    }

    /**
     * Static accessor for code outside this class; it returns null until the first loadAd.
     */
    public static String getAdUnitId(AdmobAdsManager manager) {
        return manager.adUnitId;
    }

    public static ConfigConstants getLogger() {
        return logger;
    }

    public static void notifyAdFailedToLoad(AdmobAdsManager manager, String str, long delayMillis) {
        manager.onAdFailedToLoad(str, delayMillis);
    }

    @Override // com.yandex.common.ads.BaseAdsManager
    public void loadAd(String str, @Nullable Bundle bundle) {
        AdsInitializer.init(this.context);
        this.adUnitId = str;
        // The loader is built once, with the resolved unit id; later calls only record
        // their id in adUnitId and reuse this loader.
        if (this.adLoader == null) {
            AdLoader.Builder builder = new AdLoader.Builder(this.context, this.resolvedUnitId);
            builder.forAppInstallAd(this);
            builder.forContentAd(this);
            // Image assets come back as URLs rather than as downloaded images.
            builder.withNativeAdOptions(new NativeAdOptions.Builder().setImageOrientation(2).setReturnUrlsForImageAssets(true).build());
            this.adLoader = builder.withAdListener(this.adListener).build();
        }
        // Each call issues a fresh request on the same loader.
        this.adLoader.loadAd(new AdRequest.Builder().build());
    }

    public static AdListener2 create(Context context, String str, PrecacheMode precacheMode, AdsManagerListener adsManagerListener) {
        return new AdmobAdsManager(context, str, precacheMode, adsManagerListener);
    }

    @Override // com.google.android.gms.ads.formats.NativeAppInstallAd.OnAppInstallAdLoadedListener
    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
        AdsInitializer.init(this.context);
        if (nativeAppInstallAd != null) {
            nativeAppInstallAd.getHeadline();
        }
        // The ad is tagged with the id from the most recent loadAd, not with resolvedUnitId, so
        // with two loads in flight both results carry the later id.
        onAdLoaded(new AdmobNativeAd(nativeAppInstallAd, this.adUnitId));
    }

    @Override // com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener
    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
        AdsInitializer.init(this.context);
        if (nativeContentAd != null) {
            nativeContentAd.getHeadline();
        }
        onAdLoaded(new AdmobNativeAd(nativeContentAd, this.adUnitId));
    }
}
