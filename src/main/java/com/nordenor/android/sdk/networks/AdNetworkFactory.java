/*
 * Declares the four entry points a network adapter offers for building ads: a banner wrapper for
 * an ad view (with a flag for refresh loads), interstitial and rewarded wrappers for a context and
 * view, and a native wrapper for a native ad.
 */
package com.nordenor.android.sdk.networks;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.NativeAdWrapper;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.BannerAdWrapper;
import com.nordenor.android.sdk.view.InterstitialAdWrapper;
import com.nordenor.android.sdk.view.RewardedAdWrapper;

/**
 * This interface is responsible for loading the ad.
 */
public interface AdNetworkFactory {
    BannerAdWrapper loadAd(AbstractAdClientView adClientAdView, boolean isRefreshing);

    InterstitialAdWrapper loadInterstitial(Context context, AbstractAdClientView adClientAdView);

    RewardedAdWrapper loadRewarded(Context context, AbstractAdClientView adClientAdView);

    /**
     * Native setup may fail with any checked exception, which callers must handle.
     */
    NativeAdWrapper initNativeAdWrapper(@NonNull Context context, AdClientNativeAd adClientNativeAd) throws Exception;
}
