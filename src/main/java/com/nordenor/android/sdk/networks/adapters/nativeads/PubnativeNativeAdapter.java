/*
 * Adapts a Pubnative native ad request to the host SDK's native ad wrapper. load applies targeting
 * through static Pubnative setters, creates a helper and starts a request for the app token and
 * placement. On success, the helper receives the ad model and fillNative copies its text and image
 * URLs into assets before the shared listener reports the load. On failure, the error message is
 * forwarded and tracking is stopped. render attaches impression and click listeners to the model,
 * starts tracking on the view and makes the privacy icon open the network's content-info URL.
 * destroy detaches the listener and stops tracking.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.nordenor.android.sdk.nativeads.AbstractNativeAdListener;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.nativeads.NativeAdWrapper;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;

import java.util.ArrayList;

import net.pubnative.sdk.core.Pubnative;
import net.pubnative.sdk.core.adapter.request.PubnativeHelper;
import net.pubnative.sdk.core.request.PNAdModel;
import net.pubnative.sdk.core.request.PNAdTargetingModel;
import net.pubnative.sdk.core.request.PNRequest;

public class PubnativeNativeAdapter extends NativeAdWrapper {

    /**
     * A single host listener, tagged PUBNATIVE_SDK, is shared by the load callbacks and the
     * impression and click listeners set in render.
     */
    private AbstractNativeAdListener abstractNativeAdListener = new AbstractNativeAdListener(AdNetworkType.PUBNATIVE_SDK) {
    };
    private String appToken;
    private String placementName;
    /**
     * Created fresh on each load; while it is null, render skips the listeners and tracking, and
     * the privacy click does nothing.
     */
    private PubnativeHelper pubnativeHelper;

    public PubnativeNativeAdapter(@NonNull Context context, @NonNull AdClientNativeAd nativeAd, String appToken, String placementName) throws Exception {
        super(context, nativeAd);
        this.appToken = appToken;
        this.placementName = placementName;
    }

    @Override
    public void load(@NonNull final Context context) throws Exception {
        // Targeting is applied before the request starts; the setters are called on the Pubnative
        // class rather than on this request.
        setUpCustomParams();
        // The helper exists before start, so both callbacks can use it: fillNative on success and
        // stopTracking on failure.
        pubnativeHelper = new PubnativeHelper();
        PNRequest pubnativeRequest = new PNRequest();
        pubnativeRequest.start(context, appToken, placementName, new PNRequest.Listener() {
            @Override
            public void onPNRequestLoadFinish(PNRequest pnRequest, PNAdModel pnAdModel) {
                AdClientLog.d("AdClientSDK", "[PUBNATIVE_SDK]: onPNRequestLoadFinish");
                fillNative(pnAdModel);
                abstractNativeAdListener.onLoadedAd(context, getNativeAd(), true);
            }

            @Override
            public void onPNRequestLoadFail(PNRequest pnRequest, Exception e) {
                AdClientLog.d("AdClientSDK", "[PUBNATIVE_SDK]: onPNRequestLoadFail");
                abstractNativeAdListener.onFailedToReceiveAd(context, getNativeAd(), e.getMessage());
                pubnativeHelper.stopTracking();
            }
        });
    }

    /**
     * For children, only COPPA mode is enabled and an empty targeting model is sent. Otherwise the
     * model gets age if positive, "m" for MALE and "f" for any other non-null gender, and a copy
     * of the interests if there are any. For example, age 25, null gender and no interests give a
     * model with only age 25.
     */
    private void setUpCustomParams() {
        TargetingParams targetingParams = getNativeAd().getParamParser().getTargetingParams();
        if (targetingParams != null) {
            PNAdTargetingModel pnAdTargetingModel = new PNAdTargetingModel();
            if (targetingParams.isForChildren()) {
                Pubnative.setCoppaMode(targetingParams.isForChildren());
            } else {
                if (targetingParams.getAge() > 0) {
                    pnAdTargetingModel.age = targetingParams.getAge();
                }
                if (targetingParams.getGender() != null) {
                    pnAdTargetingModel.gender = targetingParams.getGender() == Gender.MALE ? "m" : "f";
                }
                if (targetingParams.getInterests().size() > 0) {
                    pnAdTargetingModel.interests = new ArrayList<>(targetingParams.getInterests());
                }
            }
            // The model is set even when nothing was put into it.
            Pubnative.setTargeting(pnAdTargetingModel);
        }
    }

    private void fillNative(PNAdModel pnAdModel) {
        // The model must be set first, because every helper getter below reads from it.
        pubnativeHelper.setAdModel(pnAdModel);

        String title = pubnativeHelper.getTitle();
        addTextAsset("title_asset", title);

        String description = pubnativeHelper.getDescription();
        addTextAsset("description_asset", description);

        String iconImageUrl = pubnativeHelper.getIconUrl();
        // The helper gives only URLs, so width and height are passed as 0 for all three image
        // assets.
        ImageAsset iconImage = new ImageAsset(iconImageUrl, 0, 0);
        addImageAsset("icon_img", iconImage);

        String mainImageUrl = pubnativeHelper.getBannerUrl();
        ImageAsset mainImage = new ImageAsset(mainImageUrl, 0, 0);
        addImageAsset("main_img", mainImage);

        String callToAction = pubnativeHelper.getCallToAction();
        addTextAsset("cta_asset", callToAction);

        addTextAsset("rating_asset", String.valueOf(pubnativeHelper.getStarRating()));

        String imageInfoUrl = pubnativeHelper.getContentInfoImageUrl();
        ImageAsset privacyIconImage = new ImageAsset(imageInfoUrl, 0, 0);
        // render looks up this privacy icon view by the same key.
        addImageAsset("privacy_icon_img_asset", privacyIconImage);
    }

    @Override
    protected void render(@NonNull final AdClientNativeAdView adClientNativeAdView) {
        // Clears the host view's current support view before this ad is wired to it.
        adClientNativeAdView.setCurrentSupportView(null);
        if (pubnativeHelper != null) {
            if (pubnativeHelper.getAdModel() != null) {
                //set a listener for impression and click events
                pubnativeHelper.getAdModel().setListener(new PNAdModel.Listener() {
                    @Override
                    public void onPNAdImpression(PNAdModel pnAdModel) {
                        //Impression
                        AdClientLog.d("AdClientSDK", "[PUBNATIVE_SDK]: onPNAdImpression");
                        // The impression is reported with the rendered view's context, not the one
                        // from load; isImpressionsSentBySupportNetwork returns true, so this
                        // callback is the impression source.
                        abstractNativeAdListener.onReceivedAd(adClientNativeAdView.getContext(), getNativeAd());
                    }

                    @Override
                    public void onPNAdClick(PNAdModel pnAdModel) {
                        //Click
                        AdClientLog.d("AdClientSDK", "[PUBNATIVE_SDK]: onPNAdClick");
                        abstractNativeAdListener.onClickedAd(adClientNativeAdView.getContext(), getNativeAd());
                    }
                });
            }

            // Tracking starts whenever a helper exists; destroy stops it, and so does a failed
            // load.
            pubnativeHelper.startTracking(adClientNativeAdView);
        }

        // If the layout has no view for the privacy icon key, no click handler is attached.
        ImageView ivPrivacyIcon = (ImageView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "privacy_icon_img_asset");
        if (ivPrivacyIcon != null) {
            ivPrivacyIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (pubnativeHelper != null && adClientNativeAdView != null) {
                        // Opens the content-info click URL with an ACTION_VIEW intent, using the
                        // rendered view's context.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pubnativeHelper.getContentInfoClickUrl()));
                        adClientNativeAdView.getContext().startActivity(intent);
                    }
                }
            });
        }
        // The privacy icon flag is set to true even when no icon view was found.
        setSupportNetworkHasPrivacyIcon(true);
    }

    @Override
    public boolean isImpressionsSentBySupportNetwork() {
        return true;
    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        return false;
    }

    @Override
    public void destroy() {
        if (pubnativeHelper != null) {
            if (pubnativeHelper.getAdModel() != null) {
                // The listener is cleared first, so impression and click events no longer reach
                // the host after destroy.
                pubnativeHelper.getAdModel().setListener(null);
            }
            pubnativeHelper.stopTracking();
        }
        super.destroy();
    }
}
