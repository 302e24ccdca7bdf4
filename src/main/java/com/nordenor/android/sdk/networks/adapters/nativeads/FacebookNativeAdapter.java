/*
 * Wraps a Facebook Audience Network NativeAd. The constructor creates the ad for the placement and
 * accepts only an Activity context. load installs a listener that fills assets on success and
 * reports load or failure. render replaces that listener with one that reports clicks and
 * impressions and ignores load events, then registers the view and links the privacy icon to the
 * ad-choices page. The two listeners share no state beyond the wrapper; the order load then render
 * is what moves the ad from loading to tracking.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.nativeads.NativeAdListener;
import com.nordenor.android.sdk.nativeads.NativeAdWrapper;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.List;

public class FacebookNativeAdapter extends NativeAdWrapper {

    /**
     * Created in the constructor, so it is set for any adapter that was built; load and render
     * both use it.
     */
    private NativeAd fbNativeAd;

    public FacebookNativeAdapter(@NonNull Context context, AdClientNativeAd nativeAd, String placementId) throws Exception {
        super(context, nativeAd);
        if (context instanceof Activity) {
            fbNativeAd = new NativeAd(context, placementId);
        } else {
            throw new Exception("Context not is instance of Activity");
        }
    }

    @Override
    public void load(@NonNull final Context context) throws Exception {
        // Load-phase listener: only errors and loads are reported here, because clicks and
        // impressions are handled by the listener render installs.
        fbNativeAd.setAdListener(new AdListener() {
            NativeAdListener abstractNativeAdListener = new NativeAdListener(AdNetworkType.FACEBOOK) {
            };

            @Override
            public void onError(Ad ad, AdError adError) {
                // The failure reason is the SDK's error message, or null when there is no error
                // object.
                abstractNativeAdListener.onFailedToReceiveAd(context, getNativeAd(), adError != null ? adError.getErrorMessage() : null);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                NativeAd nativeAd = (NativeAd) ad;
                // Assets are filled before the listener is told the ad loaded.
                fillNativeAd(nativeAd);
                abstractNativeAdListener.onLoadedAd(context, getNativeAd(), true);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // The result arrives through the listener set above.
        fbNativeAd.loadAd();
    }

    @Override
    public void destroy() {
        if (fbNativeAd != null) fbNativeAd.destroy();
        super.destroy();
    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        return true;
    }

    @Override
    protected synchronized void render(@NonNull final AdClientNativeAdView adClientNativeAdView) {
        // The current support view is cleared even when there is no ad.
        adClientNativeAdView.setCurrentSupportView(null);
        if (fbNativeAd != null) {
            // Drops any earlier registration before registering this view, so rendering again
            // moves tracking to the new view.
            fbNativeAd.unregisterView();
            fbNativeAd.setAdListener(new AdListener() {
                NativeAdListener abstractNativeAdListener = new NativeAdListener(AdNetworkType.FACEBOOK) {
                };

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                    abstractNativeAdListener.onClickedAd(adClientNativeAdView.getContext(), getNativeAd());
                }

                // The network's impression marks both the minimal display time and the impression
                // as handled by the network before receipt is reported.
                @Override
                public void onLoggingImpression(Ad ad) {
                    setShowedMinimalTimeFromSupportNetwork(true);
                    setImpressionsSentBySupportNetwork(true);
                    abstractNativeAdListener.onReceivedAd(adClientNativeAdView.getContext(), getNativeAd());
                }
            });
            List<View> list = getNativeAd().getRenderer().getClickableViews(adClientNativeAdView);
            // Only the renderer's clickable views are registered when it gives a non-empty list;
            // otherwise the whole ad view is registered.
            if (list != null && list.size() > 0) {
                fbNativeAd.registerViewForInteraction(adClientNativeAdView, list);
            } else {
                fbNativeAd.registerViewForInteraction(adClientNativeAdView);
            }

            ImageView imageView = (ImageView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "privacy_icon_img_asset");
            // The flag and click handler are set only when the ad-choices link is non-empty,
            // matching the check fillNativeAd uses to add the privacy image.
            if (imageView != null && fbNativeAd.getAdChoicesLinkUrl() != null && fbNativeAd.getAdChoicesLinkUrl().length() > 0) {
                setSupportNetworkHasPrivacyIcon(true);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPolicyPage(adClientNativeAdView.getContext(), Uri.parse(fbNativeAd.getAdChoicesLinkUrl()));
                    }
                });
            }
        }
    }

    /**
     * Opens the link as a browsable VIEW intent. FLAG_ACTIVITY_NEW_TASK lets it start from a
     * non-Activity context, and the extras tie the browser tab to this app's package without
     * forcing a new tab.
     */
    private void openPolicyPage(Context context, Uri policyUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, policyUrl);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.android.browser.application_id", context.getPackageName());
        intent.putExtra("create_new_tab", false);
        context.startActivity(intent);
    }

    /**
     * Copies the ad into assets under the renderer's keys. The rating is rescaled to five stars: a
     * value of 8 on a scale of 10 gives 5.0 * 8 / 10 = 4.0. The privacy image is added only when
     * the ad-choices link is non-empty.
     */
    private void fillNativeAd(NativeAd nativeAd) {
        addImageAsset("icon_img", new ImageAsset(nativeAd.getAdIcon().getUrl(), nativeAd.getAdIcon().getWidth(), nativeAd.getAdIcon().getHeight()));
        addImageAsset("main_img", new ImageAsset(nativeAd.getAdCoverImage().getUrl(), nativeAd.getAdCoverImage().getWidth(), nativeAd.getAdCoverImage().getHeight()));

        addTextAsset("title_asset", nativeAd.getAdTitle());
        addTextAsset("subtitle_asset", nativeAd.getAdSubtitle());
        addTextAsset("description_asset", nativeAd.getAdBody());
        if (nativeAd.getAdStarRating() != null) {
            addTextAsset("rating_asset", String.valueOf(5.0 * nativeAd.getAdStarRating().getValue() / nativeAd.getAdStarRating().getScale()));
        }
        addTextAsset("cta_asset", nativeAd.getAdCallToAction());

        if (nativeAd.getAdChoicesLinkUrl() != null && nativeAd.getAdChoicesLinkUrl().length() > 0) {
            addImageAsset("privacy_icon_img_asset", new ImageAsset(nativeAd.getAdChoicesIcon().getUrl(), nativeAd.getAdChoicesIcon().getWidth(), nativeAd.getAdChoicesIcon().getHeight()));
        }
    }

}
