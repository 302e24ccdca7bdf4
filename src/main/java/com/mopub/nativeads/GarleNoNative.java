/*
 * Adapts a GarleNo SDK native ad to MoPub's static native ad interface. loadNativeAd reads the
 * access token and ad unit id from the server extras, builds the SDK ad and a wrapper around it,
 * and starts the load. The wrapper registers itself as the SDK's listener, so the result arrives
 * in onLoaded or onLoadFailed. On success the ad's fields are copied into the static ad and the
 * icon and main images are pre-cached before MoPub is told the ad loaded. On failure the SDK error
 * is mapped to a MoPub code and reported on the main thread, while impressions and clicks go
 * through MoPub's tracker and click handler once prepare has bound a view.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.garleno.sdk.nativeads.NativeAdInfo;
import com.garleno.sdk.nativeads.listener.NativeAdListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GarleNoNative extends CustomEventNative {

    /**
     * Main-looper handler that delivers the failure callback on the UI thread, whatever thread the
     * SDK calls onLoadFailed from.
     */
    private static final Handler UI_THREAD_HANDLER = new Handler(Looper.getMainLooper());

    public GarleNoNative() {
    }

    protected void loadNativeAd(@NonNull Context context, @NonNull CustomEventNativeListener customEventNativeListener, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) {
        // Either key may be absent, giving null; both values are passed to the SDK load without
        // any check here.
        String accessToken = serverExtras.get("accessToken");
        String adUnitId = serverExtras.get("adUnitId");
        com.garleno.sdk.nativeads.NativeAd nativeAd = new com.garleno.sdk.nativeads.NativeAd(context);
        GarleNoStaticNativeAd garleNoStaticNativeAd = new GarleNoStaticNativeAd(context, nativeAd, new ImpressionTracker(context), new NativeClickHandler(context), customEventNativeListener);
        garleNoStaticNativeAd.loadAd(accessToken, adUnitId);
    }

    /**
     * Wraps one SDK ad for one load request; it is both the static ad MoPub renders and the SDK's
     * listener for that ad.
     */
    private static class GarleNoStaticNativeAd extends StaticNativeAd implements NativeAdListener {
        private final CustomEventNativeListener mCustomEventNativeListener;
        private com.garleno.sdk.nativeads.NativeAd nativeAd;
        private final ImpressionTracker impressionTracker;
        private final NativeClickHandler nativeClickHandler;
        private final Context mContext;


        GarleNoStaticNativeAd(Context context, com.garleno.sdk.nativeads.NativeAd nativeAd, ImpressionTracker impressionTracker, NativeClickHandler nativeClickHandler, CustomEventNativeListener customEventNativeListener) {
            this.nativeAd = nativeAd;
            this.impressionTracker = impressionTracker;
            this.nativeClickHandler = nativeClickHandler;
            this.mCustomEventNativeListener = customEventNativeListener;
            // The application context is kept and later used for image pre-caching, so the wrapper
            // holds no reference to the calling context.
            this.mContext = context.getApplicationContext();
            // Registering here, before loadAd runs, ensures the load result is delivered to
            // onLoaded or onLoadFailed on this object.
            nativeAd.setListener(this);
        }

        public void prepare(@NonNull View view) {
            // The tracker calls recordImpression once the view meets its visibility rules, and the
            // handler routes taps to handleClick; clear undoes both for the same view.
            impressionTracker.addView(view, this);
            nativeClickHandler.setOnClickListener(view, this);
        }

        public void clear(@NonNull View view) {
            impressionTracker.removeView(view);
            nativeClickHandler.clearOnClickListener(view);
        }

        public void destroy() {
            impressionTracker.destroy();
            nativeAd.destroy();
        }

        public void recordImpression(@NonNull View view) {
            notifyAdImpressed();
        }

        /**
         * Reports the click to MoPub and to the SDK, then opens the store URL copied in onLoaded;
         * if none was set, the click is still counted but nothing opens.
         */
        public void handleClick(@NonNull View view) {
            notifyAdClicked();
            nativeAd.notifyClick();
            String url = getClickDestinationUrl();
            if (url != null) {
                nativeClickHandler.openClickDestinationUrl(url, view);
            }
            Log.d("GarleNo-SDK-Native", "GarleNo native ad clicked. Sending to store url: " + url);
        }

        private void loadAd(String acessToken, String adUnitId) {
            Log.d("GarleNo-SDK-Native", "Loading GarleNo native ad");
            nativeAd.load(acessToken, adUnitId);
        }

        @Override
        public void onLoaded(com.garleno.sdk.nativeads.NativeAd nativeAd) {
            NativeAdInfo nativeAdInfo = nativeAd.getNativeAdInfo();
            setTitle(nativeAdInfo.getTitle());
            setText(nativeAdInfo.getText());
            setStarRating(nativeAdInfo.getStarRating());
            setCallToAction(nativeAdInfo.getCta());
            setClickDestinationUrl(nativeAdInfo.getStoreUrl());
            // Each impression URL becomes a MoPub impression tracker; a null list adds none.
            List<String> impressions = nativeAdInfo.getImpressionUrls();
            if (impressions != null) {
                Iterator<String> iterator = impressions.iterator();

                while(iterator.hasNext()) {
                    String impressionUrl = iterator.next();
                    addImpressionTracker(impressionUrl);
                }
            }

            setText(nativeAdInfo.getText());
            setIconImageUrl(nativeAdInfo.getIconImageUrl());
            setMainImageUrl(nativeAdInfo.getMainImageUrl());
            // Icon first, then main image; MoPub hears of the load only from the image helper's
            // callback, so a caching failure turns a filled ad into a failure with the helper's
            // error code.
            List<String> imageUrls = new ArrayList<>();
            imageUrls.add(nativeAdInfo.getIconImageUrl());
            imageUrls.add(nativeAdInfo.getMainImageUrl());
            NativeImageHelper.preCacheImages(this.mContext, imageUrls, new NativeImageHelper.ImageListener() {
                public void onImagesCached() {
                    GarleNoStaticNativeAd.this.mCustomEventNativeListener.onNativeAdLoaded(GarleNoStaticNativeAd.this);
                }

                public void onImagesFailedToCache(NativeErrorCode errorCode) {
                    GarleNoStaticNativeAd.this.mCustomEventNativeListener.onNativeAdFailed(errorCode);
                }
            });
        }

        @Override
        public void onLoadFailed(Exception e, com.garleno.sdk.nativeads.NativeErrorCode nativeErrorCode) {
            Log.e("GarleNo-SDK-Native", "GarleNo native ad failed with error code: " + nativeErrorCode, e);
            final NativeErrorCode code;
            // Maps SDK errors to MoPub codes, for example NO_FILL to NETWORK_NO_FILL and
            // NETWORK_FAILED to NETWORK_INVALID_REQUEST; any other value falls through to
            // UNSPECIFIED.
            switch(nativeErrorCode) {
                case NO_FILL:
                    code = NativeErrorCode.NETWORK_NO_FILL;
                    break;
                case NETWORK_FAILED:
                    code = NativeErrorCode.NETWORK_INVALID_REQUEST;
                    break;
                case NETWORK_TIMEOUT:
                    code = NativeErrorCode.NETWORK_TIMEOUT;
                    break;
                default:
                    code = NativeErrorCode.UNSPECIFIED;
            }

            UI_THREAD_HANDLER.post(new Runnable() {
                public void run() {
                    mCustomEventNativeListener.onNativeAdFailed(code);
                }
            });
        }
    }

}
