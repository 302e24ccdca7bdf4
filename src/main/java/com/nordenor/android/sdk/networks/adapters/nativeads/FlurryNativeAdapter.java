/*
 * Wraps a Flurry native ad. The constructor starts FlurryAgent with the API key and the context it
 * stores. Each load creates a new FlurryAdNative for the ad space and fetches it; the listener
 * fills assets on fetch and forwards clicks, impressions and errors to a NativeAdListener. render
 * moves impression tracking onto the displayed view, and the privacy flag is set whenever an ad
 * exists. resume starts and destroy ends a Flurry session, both on the constructor's context
 * rather than the one load receives.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.nativeads.NativeAdListener;
import com.nordenor.android.sdk.nativeads.NativeAdWrapper;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;

public class FlurryNativeAdapter extends NativeAdWrapper {

    /**
     * Flurry ad space requested on each load.
     */
    private String adSpaceName;
    /**
     * Null until the first load, so render does nothing before it; replaced on every load.
     */
    private FlurryAdNative flurryAdNative;
    /**
     * Context given to the constructor, used by resume and destroy for session start and end.
     */
    private Context context;

    public FlurryNativeAdapter(Context context, AdClientNativeAd nativeAd, String apiKey, String adSpaceName) throws Exception {
        super(context, nativeAd);
        this.adSpaceName = adSpaceName;
        this.context = context;
        // Configures the agent to capture uncaught exceptions, continue a session for 10000 ms (10
        // s), log at level 2 and log session starts.
        new FlurryAgent.Builder()
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10000L)
                .withLogEnabled(true)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {
                        AdClientLog.d("AdClientSDK", "[FLURRY] [NATIVE]: onSessionStarted ");
                    }
                })
                .withLogLevel(2)
                .build(context, apiKey);
    }

    @Override
    public void load(final Context context) throws Exception {
        // A fresh ad object per load, so listener events refer to the latest request.
        flurryAdNative = new FlurryAdNative(context, adSpaceName);
        flurryAdNative.setListener(new FlurryAdNativeListener() {
            final NativeAdListener abstractNativeAdListener = new NativeAdListener(AdNetworkType.FLURRY) {
            };

            @Override
            public void onFetched(FlurryAdNative flurryAdNative) {
                AdClientLog.d("AdClientSDK", "[FLURRY] [NATIVE]: onFetched");
                // Assets are filled before the listener is told the ad loaded.
                fillNativeAd(flurryAdNative);
                abstractNativeAdListener.onLoadedAd(context, getNativeAd(), true);
            }

            @Override
            public void onShowFullscreen(FlurryAdNative flurryAdNative) {
                AdClientLog.d("AdClientSDK", "[FLURRY] [NATIVE]: onShowFullscreen");
            }

            @Override
            public void onCloseFullscreen(FlurryAdNative flurryAdNative) {
                AdClientLog.d("AdClientSDK", "[FLURRY] [NATIVE]: onCloseFullscreen");
            }

            @Override
            public void onAppExit(FlurryAdNative flurryAdNative) {
                AdClientLog.d("AdClientSDK", "[FLURRY] [NATIVE]: onAppExit");
            }

            @Override
            public void onClicked(FlurryAdNative flurryAdNative) {
                AdClientLog.d("AdClientSDK", "[FLURRY] [NATIVE]: onClicked");
                abstractNativeAdListener.onClickedAd(context, getNativeAd());
            }

            @Override
            public void onImpressionLogged(FlurryAdNative flurryAdNative) {
                AdClientLog.d("AdClientSDK", "[FLURRY] [NATIVE]: onImpressionLogged");
                // Flurry's logged impression marks the minimal display time and the impression as
                // handled by the network before receipt is reported.
                setShowedMinimalTimeFromSupportNetwork(true);
                setImpressionsSentBySupportNetwork(true);
                abstractNativeAdListener.onReceivedAd(context, getNativeAd());
            }

            @Override
            public void onExpanded(FlurryAdNative flurryAdNative) {
                AdClientLog.d("AdClientSDK", "[FLURRY] [NATIVE]: onExpanded");
            }

            @Override
            public void onCollapsed(FlurryAdNative flurryAdNative) {
                AdClientLog.d("AdClientSDK", "[FLURRY] [NATIVE]: onCollapsed");
            }

            @Override
            public void onError(FlurryAdNative flurryAdNative, FlurryAdErrorType flurryAdErrorType, int i) {
                AdClientLog.d("AdClientSDK", "[FLURRY] [NATIVE]: onError");
                // The failure text carries the Flurry error type and its numeric code.
                abstractNativeAdListener.onFailedToReceiveAd(context, getNativeAd(), "[FLURRY] [NATIVE]: Error type: " + flurryAdErrorType + " Code: " + i);
            }
        });
        flurryAdNative.fetchAd();
    }

    @Override
    protected void render(@NonNull AdClientNativeAdView adClientNativeAdView) {
        adClientNativeAdView.setCurrentSupportView(null);
        if (flurryAdNative != null) {
            // Removes any earlier tracking view before tracking this one, so a re-render moves
            // tracking to the new view.
            flurryAdNative.removeTrackingView();
            flurryAdNative.setTrackingView(adClientNativeAdView);
            // The privacy icon flag is set whenever an ad exists, since fillNativeAd adds a
            // branding logo as the privacy image when the ad provides one.
            setSupportNetworkHasPrivacyIcon(true);
        }
    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        return true;
    }

    @Override
    public void resume() {
        AdClientLog.d("AdClientSDK", "[FLURRY] [NATIVE]: resume ");
        // Starts a session on the stored constructor context, whatever context was passed to load.
        FlurryAgent.onStartSession(context);
    }

    @Override
    public void destroy() {
        AdClientLog.d("AdClientSDK", "[FLURRY] [NATIVE]: destroy ");
        if (flurryAdNative != null) {
            flurryAdNative.removeTrackingView();
            flurryAdNative.destroy();
        }
        // Ends the session even when no ad was ever loaded.
        FlurryAgent.onEndSession(context);
    }

    /**
     * Maps Flurry's named assets onto the renderer's keys; each one is copied only when Flurry
     * returns it.
     */
    public void fillNativeAd(FlurryAdNative flurryAdNative) {
        // Flurry gives no image sizes here, so width and height are passed as 0. Assets that the
        // ad does not provide are left out.
        if (flurryAdNative.getAsset("secImage") != null) {
            addImageAsset("icon_img", new ImageAsset(flurryAdNative.getAsset("secImage").getValue(), 0, 0));
        }
        if (flurryAdNative.getAsset("secHqImage") != null) {
            addImageAsset("main_img", new ImageAsset(flurryAdNative.getAsset("secHqImage").getValue(), 0, 0));
        }

        if (flurryAdNative.getAsset("headline") != null) {
            addTextAsset("title_asset", flurryAdNative.getAsset("headline").getValue());
        }
        if (flurryAdNative.getAsset("summary") != null) {
            addTextAsset("description_asset", flurryAdNative.getAsset("summary").getValue());
        }

        if (flurryAdNative.getAsset("appRating") != null) {
            // Only a rating that parses and is positive is added, so "0/5" (giving 0.0) is
            // skipped.
            Double nativeValue = getStarRatingValue(flurryAdNative.getAsset("appRating").getValue());
            if (nativeValue != null && nativeValue > 0) {
                addTextAsset("rating_asset", nativeValue.toString());
            }
        }
        if (flurryAdNative.getAsset("callToAction") != null) {
            addTextAsset("cta_asset", flurryAdNative.getAsset("callToAction").getValue());
        }

        if (flurryAdNative.getAsset("secHqBrandingLogo") != null) {
            addImageAsset("privacy_icon_img_asset", new ImageAsset(flurryAdNative.getAsset("secHqBrandingLogo").getValue(), 0, 0));
        }
    }

    // Converts a "value/scale" rating into a value on a five-star scale, or null if it cannot be parsed
    private Double getStarRatingValue(@Nullable String appRatingString) {
        // Stays null for null input, for text without exactly two parts around "/", or when either
        // part is not an integer.
        Double rating = null;
        if (appRatingString != null) {
            String[] strings = appRatingString.split("/");
            if (strings.length == 2) {
                try {
                    // The numerator is divided as a float, then scaled: "3/4" gives 0.75 * 5.0 =
                    // 3.75, and "1/2" gives 2.5.
                    rating = new Integer(strings[0]).intValue() / (float) new Integer(strings[1]).intValue() * 5.0;
                } catch (NumberFormatException e) {
                }
            }
        }
        return rating;
    }
}
