/*
 * A load ends in onLoaded with the ad, or in onLoadFailed with the exception and its
 * NativeErrorCode.
 */
package com.garleno.sdk.nativeads.listener;

import com.garleno.sdk.nativeads.NativeAd;
import com.garleno.sdk.nativeads.NativeErrorCode;

/** Told when a native ad has loaded or failed. */
public interface NativeAdListener {
    void onLoaded(NativeAd nativeAd);

    void onLoadFailed(Exception exception, NativeErrorCode errorCode);
}
