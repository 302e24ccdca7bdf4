/*
 * Implements NativeAdListener so that successful loads are ignored and each load failure is
 * written to the Android error log under a fixed tag, with its error code and exception.
 */
package com.garleno.sdk.nativeads.listener;

import android.util.Log;

import com.garleno.sdk.nativeads.NativeAd;
import com.garleno.sdk.nativeads.NativeErrorCode;

public class DefaultNativeAdListener implements NativeAdListener {

	private static final String TAG = "GarleNo-SDK-Native";

	@Override
	public void onLoaded(final NativeAd yaNativeAd) {
	}

	@Override
	public void onLoadFailed(Exception exception, NativeErrorCode errorCode) {
		Log.e(TAG, "Failed loading GarleNo native ad with error code: " + errorCode, exception);
	}
}
