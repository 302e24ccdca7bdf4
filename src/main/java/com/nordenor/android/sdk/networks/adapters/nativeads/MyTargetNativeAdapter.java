/*
 * Adapts a myTarget native ad to the host SDK's native ad wrapper. load creates a network ad for
 * the configured slot, copies targeting into its custom params, turns off automatic image and
 * video loading, attaches a listener and starts the request. When the network reports a load,
 * fillNative copies the banner's text and image data into named assets before the host listener is
 * told. render stores the view weakly and registers it with the network, and click and show events
 * reach the host only while that stored view still exists. destroy unregisters the view and drops
 * the network ad.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.nordenor.android.sdk.nativeads.AbstractNativeAdListener;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.nativeads.NativeAdWrapper;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;
import com.my.target.ads.CustomParams;
import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.my.target.nativeads.models.ImageData;

import java.lang.ref.WeakReference;
import java.util.List;

public class MyTargetNativeAdapter extends NativeAdWrapper {
    private int slotId;
    /**
     * Created in load; it is null before the first load and after destroy, and both render and
     * destroy check for that.
     */
    private NativeAd myTargetNativeAd;
    /**
     * Set by render and held weakly, so the adapter does not keep the view alive; click and show
     * callbacks are dropped once it is cleared or collected.
     */
    private WeakReference<AdClientNativeAdView> viewWeakReference;

    public MyTargetNativeAdapter(@NonNull Context context, @NonNull AdClientNativeAd nativeAd, int slotId) throws Exception {
        super(context, nativeAd);
        this.slotId = slotId;
    }

    @Override
    public void load(@NonNull final Context context) throws Exception {
        // Each load call creates a new network ad and replaces the one held in the field.
        myTargetNativeAd = new NativeAd(slotId, context);
        setUpCustomParams(myTargetNativeAd.getCustomParams(), getNativeAd().getParamParser().getTargetingParams());
        // Automatic image and video loading is off; image URLs and sizes are passed on as assets
        // instead.
        myTargetNativeAd.setAutoLoadImages(false);
        myTargetNativeAd.setAutoLoadVideo(false);
        myTargetNativeAd.setListener(new NativeAd.NativeAdListener() {
            // One host listener, tagged MY_TARGET, receives every callback forwarded from this
            // network listener.
            AbstractNativeAdListener delegate = new AbstractNativeAdListener(AdNetworkType.MY_TARGET) {
            };

            @Override
            public void onLoad(NativeAd nativeAd) {
                AdClientLog.d("AdClientSDK", "[MY_TARGET] [NATIVE] " + "onLoad");
                // Assets are filled before onLoadedAd, so they are already present when the host
                // is told the ad has loaded.
                fillNative(nativeAd);
                delegate.onLoadedAd(context, getNativeAd(), true);
            }

            @Override
            public void onNoAd(String s, NativeAd nativeAd) {
                AdClientLog.d("AdClientSDK", "[MY_TARGET] [NATIVE] " + "onNoAd");
                // The network's reason string is passed through unchanged as the failure message.
                delegate.onFailedToReceiveAd(context, getNativeAd(), s);
            }

            @Override
            public void onClick(NativeAd nativeAd) {
                AdClientLog.d("AdClientSDK", "[MY_TARGET] [NATIVE] " + "onClick");
                // A click is reported only after render has stored a view that has not been
                // collected, and that view's context is used.
                if (viewWeakReference != null && viewWeakReference.get() != null) {
                    delegate.onClickedAd(viewWeakReference.get().getContext(), getNativeAd());
                }
            }

            @Override
            public void onShow(NativeAd nativeAd) {
                AdClientLog.d("AdClientSDK", "[MY_TARGET] [NATIVE] " + "onShow");
                // The show is forwarded at most once, because the impression flag is set on the
                // first forward. If no view is stored yet, neither flag is set, so a later show
                // can still be reported.
                if (!isImpressionsSentBySupportNetwork()) {
                    if (viewWeakReference != null && viewWeakReference.get() != null) {
                        setShowedMinimalTimeFromSupportNetwork(true);
                        setImpressionsSentBySupportNetwork(true);
                        delegate.onReceivedAd(context, getNativeAd());
                    }
                }
            }

            @Override
            public void onVideoPlay(NativeAd nativeAd) {
                AdClientLog.d("AdClientSDK", "[MY_TARGET] [NATIVE] " + "onVideoPlay");
            }

            @Override
            public void onVideoPause(NativeAd nativeAd) {
                AdClientLog.d("AdClientSDK", "[MY_TARGET] [NATIVE] " + "onVideoPause");
            }

            @Override
            public void onVideoComplete(NativeAd nativeAd) {
                AdClientLog.d("AdClientSDK", "[MY_TARGET] [NATIVE] " + "onVideoComplete");
            }
        });
        myTargetNativeAd.load();
    }

    /**
     * Copies only the values that are set: age only when positive, gender as 1 for MALE and 2 for
     * any other non-null gender, and language when non-null. For example, age 0 with FEMALE sets
     * only gender 2. Nothing is copied if either argument is null.
     */
    private void setUpCustomParams(CustomParams customParams, final TargetingParams targetingParams) {
        if (customParams != null && targetingParams != null) {
            if (targetingParams.getAge() > 0) {
                customParams.setAge(targetingParams.getAge());
            }
            if (targetingParams.getGender() != null) {
                customParams.setGender(targetingParams.getGender() == Gender.MALE ? 1 : 2);
            }
            if (targetingParams.getLanguage() != null) {
                customParams.setLang(targetingParams.getLanguage());
            }
        }
    }

    /**
     * Maps banner fields to the host asset keys: title, description, CTA text, and icon and main
     * image with their reported width and height. A "store" ad also gets its rating as text and
     * its category as subtitle, a "web" ad gets its domain as subtitle, and any other navigation
     * type gets neither.
     */
    private void fillNative(NativeAd nativeAd) {
        NativePromoBanner nativePromoBanner = nativeAd.getBanner();
        String title = nativePromoBanner.getTitle();
        addTextAsset("title_asset", title);

        String description = nativePromoBanner.getDescription();
        addTextAsset("description_asset", description);

        nativePromoBanner.getAgeRestrictions();

        nativePromoBanner.getDisclaimer();

        nativePromoBanner.getAdvertisingLabel();

        ImageData iconImage = nativePromoBanner.getIcon();
        ImageAsset iconImageAsset = new ImageAsset(iconImage.getUrl(), iconImage.getWidth(), iconImage.getHeight());
        addImageAsset("icon_img", iconImageAsset);

        ImageData mainImage = nativePromoBanner.getImage();
        ImageAsset mainImageAsset = new ImageAsset(mainImage.getUrl(), mainImage.getWidth(), mainImage.getHeight());
        addImageAsset("main_img", mainImageAsset);

        String callToAction = nativePromoBanner.getCtaText();
        addTextAsset("cta_asset", callToAction);

        if (nativePromoBanner.getNavigationType().equals("store")) {
            addTextAsset("rating_asset", String.valueOf(nativePromoBanner.getRating()));
            nativePromoBanner.getVotes();

            String categoryText = nativePromoBanner.getCategory();
            addTextAsset("subtitle_asset", categoryText);

            nativePromoBanner.getSubcategory();
        } else if (nativePromoBanner.getNavigationType().equals("web")) {
            String domainText = nativePromoBanner.getDomain();
            addTextAsset("subtitle_asset", domainText);
        }
    }

    @Override
    protected void render(@NonNull AdClientNativeAdView adClientNativeAdView) {
        if (myTargetNativeAd != null) {
            this.viewWeakReference = new WeakReference<>(adClientNativeAdView);
            // Any earlier view is unregistered before the new one is registered, so the ad is
            // attached to only the latest rendered view.
            myTargetNativeAd.unregisterView();
            // The clickable views come from the host renderer for this view.
            List<View> clickableViewList = getNativeAd().getRenderer().getClickableViews(adClientNativeAdView);
            myTargetNativeAd.registerView(adClientNativeAdView, clickableViewList);
        }
    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        // Returns true, unlike the other two adapters here; onShow is where this adapter sets the
        // minimal-time flag.
        return true;
    }

    @Override
    public void destroy() {
        // The view is unregistered before the reference is cleared; after that, render does
        // nothing until load runs again.
        if (myTargetNativeAd != null) {
            myTargetNativeAd.unregisterView();
        }
        myTargetNativeAd = null;
        super.destroy();
    }
}
