/*
 * Bridges a Belbelix native ad into the SDK's NativeAdWrapper. The constructor accepts only an
 * Activity context and sends any targeting values that are present to Belbelix, which holds them
 * globally. load asks NativeAssetsAdPool for an ad, and the callback stores the returned ad and
 * model, copies them into wrapper assets and reports to a NativeAdListener. render works only
 * after that, attaching the stored ad to the displayed view for clicks and impressions. destroy
 * unregisters and releases the ad and clears both stored fields, so a later render does nothing.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.nordenor.android.sdk.Configuration;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.nativeads.NativeAdListener;
import com.nordenor.android.sdk.nativeads.NativeAdWrapper;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativeassets.NativeAssetsAd;
import com.belbelix.sdk.nativeassets.NativeAssetsAdPool;
import com.belbelix.sdk.nativeassets.NativeAssetsConfig;
import com.belbelix.sdk.nativeassets.listeners.NativeAssetsAdCallback;
import com.belbelix.sdk.nativeassets.model.NativeAssets;

/**
 * Adapts an Belbelix native ad to NativeAdWrapper: loads it through NativeAssetsAdPool, copies
 * its assets into the wrapper and registers the rendered view for clicks and impressions.
 */
public class BelbelixNativeAdapter extends NativeAdWrapper {

    /**
     * Belbelix placement passed to NativeAssetsAdPool.load.
     */
    private String placementId;
    /**
     * Set in onAdLoaded and cleared in destroy; render does nothing while it is null.
     */
    private NativeAssetsAd nativeAssetsAd;
    /**
     * Model delivered with the ad; render reads its ad-choice part to decide whether the network
     * supplies the privacy icon.
     */
    private NativeAssets customModel;

    /**
     * Throws for any context that is not an Activity, after the super constructor has already run.
     */
    public BelbelixNativeAdapter(Context context, AdClientNativeAd nativeAd, String placementId) throws Exception {
        super(context, nativeAd);
        this.placementId = placementId;

        if (context instanceof Activity) {
            TargetingParams targetingParams = nativeAd.getParamParser().getTargetingParams();
            if (targetingParams != null) {
                // Birthday, gender and interests are each sent only when non-null, so a missing
                // field results in no call for it.
                if (targetingParams.getBirthdayDate() != null) {
                    Belbelix.setUserBirthday(targetingParams.getBirthdayDate());
                }
                if (targetingParams.getGender() != null) {
                    // Any non-null gender other than Gender.MALE is sent to Belbelix as FEMALE.
                    Belbelix.setUserGender(targetingParams.getGender() == Gender.MALE ? com.belbelix.sdk.mediation.Gender.MALE :
                            com.belbelix.sdk.mediation.Gender.FEMALE);
                }
                if (targetingParams.getInterests() != null) {
                    Belbelix.setUserInterests(targetingParams.getInterests());
                }
            }
        } else {
            throw new Exception("Context not is instance of Activity");
        }
    }

    @Override
    public void load(@NonNull final Context context) throws Exception {
        // Empty subclass tagged BELBELIX, final so the callback below can capture it; every load
        // event is forwarded through it.
        final NativeAdListener delegate = new NativeAdListener(AdNetworkType.BELBELIX) {
        };

        // Test and debug flags are pushed to Belbelix only in test mode; outside it they are left
        // as they are.
        if (AbstractAdClientView.isTestMode()) {
            Belbelix.setTestMode(AbstractAdClientView.isTestMode());
            Belbelix.setDebugMode(Configuration.isDebug());
        }

        // Requests prefetching of the icon, main image and ad-choice icon; fillNativeAd copies
        // each image's drawable along with its URL and size.
        NativeAssetsConfig.Builder config = new NativeAssetsConfig.Builder()
                .prefetchIcon(true)
                .prefetchImage(true)
                .prefetchAdChoiceIcon(true);

        NativeAssetsAdCallback nativeAssetsAdCallback = new NativeAssetsAdCallback() {
            @Override
            public void onAdLoaded(@NonNull NativeAssetsAd lazyAd, @NonNull NativeAssets model) {
                AdClientLog.d("AdClientSDK", "[BELBELIX] [NATIVE]: onAdLoaded");
                // The ad and model are stored before the listener hears of the load, so both
                // fields are already set when onLoadedAd is called.
                BelbelixNativeAdapter.this.nativeAssetsAd = lazyAd;
                BelbelixNativeAdapter.this.customModel = model;
                fillNativeAd(model);
                delegate.onLoadedAd(context, nativeAd, true);
            }

            @Override
            public void onAdFailed(@NonNull NativeAssetsAd lazyAd, @NonNull ResponseStatus errorStatus) {
                AdClientLog.d("AdClientSDK", "[BELBELIX] [NATIVE]: onAdFailed: " + (errorStatus != null ? errorStatus.toString() : null));
                // The failure reason passed on is the status's toString text, or null when there
                // is no status.
                delegate.onFailedToReceiveAd(context, nativeAd, errorStatus != null ? errorStatus.toString() : null);
            }

            @Override
            public void onAdOpened(@NonNull NativeAssetsAd lazyAd) {
                AdClientLog.d("AdClientSDK", "[BELBELIX] [NATIVE]: onAdOpened");
                // Belbelix's opened event is treated as the impression, so the wrapper is told
                // the network already counted it and met the minimal display time.
                BelbelixNativeAdapter.this.setShowedMinimalTimeFromSupportNetwork(true);
                BelbelixNativeAdapter.this.setImpressionsSentBySupportNetwork(true);
                delegate.onReceivedAd(context, nativeAd);
            }

            @Override
            public void onAdClicked(@NonNull NativeAssetsAd lazyAd) {
                AdClientLog.d("AdClientSDK", "[BELBELIX] [NATIVE]: onAdClicked");
                delegate.onClickedAd(context, nativeAd);
            }
        };
        // The outcome comes back only through the callback above; this method itself reports
        // nothing.
        NativeAssetsAdPool.load(context, placementId, config, nativeAssetsAdCallback);
    }

    /**
     * Copies the model into assets under the keys the renderer looks up. Each image is added only
     * when present, but title, description and call-to-action are always added, even when null.
     * The rating is passed on as the text of its raw value, with no rescaling to five stars.
     */
    private void fillNativeAd(NativeAssets model) {
        if (model.getIcon() != null) {
            ImageAsset iconImageAsset = new ImageAsset(model.getIcon().getUrl(), model.getIcon().getWidth(), model.getIcon().getHeight());
            iconImageAsset.setDrawable(model.getIcon().getDrawable());
            addImageAsset("icon_img", iconImageAsset);
        }
        if (model.getImage() != null) {
            ImageAsset imageImageAsset = new ImageAsset(model.getImage().getUrl(), model.getImage().getWidth(), model.getImage().getHeight());
            imageImageAsset.setDrawable(model.getImage().getDrawable());
            addImageAsset("main_img", imageImageAsset);
        }
        if (model.getAdChoice() != null) {
            // The ad-choice image uses the icon held inside the model's ad-choice object.
            ImageAsset adChoiceImageAsset = new ImageAsset(model.getAdChoice().getIcon().getUrl(), model.getAdChoice().getIcon().getWidth(), model.getAdChoice().getIcon().getHeight());
            adChoiceImageAsset.setDrawable(model.getAdChoice().getIcon().getDrawable());
            addImageAsset("privacy_icon_img_asset", adChoiceImageAsset);
        }

        addTextAsset("title_asset", model.getTitle());
        addTextAsset("description_asset", model.getText());
        addTextAsset("cta_asset", model.getCallToAction());
        if (model.getRating() != null) {
            addTextAsset("rating_asset", String.valueOf(model.getRating().getValue()));
        }
    }

    /**
     * @param adClientNativeAdView view for native ad rendering
     */
    @Override
    protected synchronized void render(@NonNull AdClientNativeAdView adClientNativeAdView) {
        // Both the ad and its model are needed; before a successful load, or after destroy, render
        // leaves the view untouched.
        if (nativeAssetsAd != null && customModel != null) {
            adClientNativeAdView.setCurrentSupportView(null);

            // Looked up under the same key fillNativeAd used for the ad-choice image.
            View adChoicesView = getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "privacy_icon_img_asset");
            if (adChoicesView != null) {
                // The flag follows whether the model has an ad choice, while the view is
                // registered for clicks in either case.
                setSupportNetworkHasPrivacyIcon(customModel.getAdChoice() != null);
                nativeAssetsAd.registerAdChoiceViewForClick(adChoicesView);
            }

            // Clicks are tracked on the renderer's clickable views, impressions on the whole ad
            // view.
            nativeAssetsAd.registerViewsForClick(getNativeAd().getRenderer().getClickableViews(adClientNativeAdView));
            nativeAssetsAd.registerViewForImpression(adClientNativeAdView);
        }
    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        // Paired with onAdOpened, which supplies the minimal display time by setting the matching
        // flag.
        return true;
    }

    @Override
    public void destroy() {
        // Views are unregistered before the ad is destroyed, and the field is nulled so render
        // skips and a second destroy does nothing to the ad.
        if (nativeAssetsAd != null) {
            nativeAssetsAd.unregisterViews();
            nativeAssetsAd.destroy();
            nativeAssetsAd = null;
        }
        customModel = null;
        super.destroy();
    }

}
