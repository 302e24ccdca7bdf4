/*
 * Ad card face that shows one native ad: bindFace wraps an app-install or content ad in a matching
 * view holder, binds it, applies a mirrored cover and adaptive margins if enabled, and calls
 * notifyBound; resetFace unbinds and drops that holder. getColorStyle and getColoredViews give the
 * base class the color scheme from the ad's extras and the views to tint, both chosen by faceType.
 * getColoredViews reads the holder, so it needs a successful bindFace first. With an ads library
 * older than 2.51 a DelayedAdShow runnable is also posted after each bind.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yandex.mobile.ads.MobileAds;
import com.yandex.mobile.ads.nativeads.NativeAdEventListener;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAd;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAdView;
import com.yandex.mobile.ads.nativeads.NativeContentAd;
import com.yandex.mobile.ads.nativeads.NativeContentAdView;
import com.yandex.zenkit.R;

import zen.AdActionClickListener;
import zen.AdEventListener;
import zen.AdParams;
import zen.AdParamsBuilder;
import zen.AdViewHolder;
import zen.Ad;
import zen.AppInstallAdViewHolder;
import zen.CardColors;
import zen.ConfigConstants;
import zen.ContentAdViewHolder;
import zen.DelayedAdShow;
import zen.TextHelper;

public class DirectCardFace
        extends SponsoredCardFace
{
    private static final ConfigConstants logger = ConfigConstants.create("DirectCardFace");

    /**
     * Posted right after binding when the ads SDK is older than 2.51
     */
    private final Runnable delayedAction = new DelayedAdShow(this);

    /**
     * The current holder; null before binding, after resetFace, or when the native ad type is not
     * supported.
     */
    private Ad adDelegate;

    private static final boolean isLegacyAdsSdk;

    static {
        boolean result = true;
        final String version = MobileAds.getLibraryVersion();
        try {
            result = Float.parseFloat(version) < 2.51f;
        }
        catch (final Exception ignored) {
            result = version.startsWith("2.2") || version.startsWith("2.3") || version.startsWith("2.4") || version.equals("2.50");
        }
        isLegacyAdsSdk = result;
    }

    /**
     * One listener instance is shared by every face.
     */
    private static final NativeAdEventListener eventListener = new AdEventListener();

    @Override
    protected final CardColors getColorStyle(final Ad ad) {
        if ("small".equals(faceType) && ad.getNativeAd() instanceof NativeAppInstallAd) {
            return (CardColors) ad.getExtras().getSerializable("ICON_CARD_COLORS");
        }
        else if ("multi".equals(faceType)) {
            return (CardColors) ad.getExtras().getSerializable("ICON_CARD_COLORS");
        }
        else {
            return (CardColors) ad.getExtras().getSerializable("COVER_CARD_COLORS");
        }
    }

    @Override
    protected final AdParams getColoredViews() {
        final AdViewHolder holder = (AdViewHolder) adDelegate;

        if ("multi".equals(faceType)) {
            final AdParamsBuilder builder = new AdParamsBuilder();
            builder.amountButtonView = holder.actionButton;
            return builder.build();
        }
        else {
            TextView actionFake = (TextView) findViewById(R.id.action_fake);
            TextView actionButton = null;

            // If the real action button is visible, the fake one is hidden. Otherwise the fake
            // button is shown and forwards clicks to the holder. If neither exists,
            // amountButtonView stays null.
            if (holder.actionButton.getVisibility() == View.VISIBLE) {
                actionButton = holder.actionButton;
                TextHelper.setVisibility(actionFake, View.INVISIBLE);
            }
            else if (actionFake != null) {
                actionButton = actionFake;
                TextHelper.setVisibility(actionButton, View.VISIBLE);
                actionButton.setOnClickListener(new AdActionClickListener(holder));
            }

            final AdParamsBuilder builder = new AdParamsBuilder();
            builder.parent = this;
            builder.amountButtonView = actionButton;
            builder.textView = holder.textView;
            builder.domainView = holder.domainView;
            builder.titleView = holder.titleView;
            builder.dateView = holder.dateView;
            builder.gradientUnderPhoto = (ImageView) holder.rootView.findViewById(R.id.card_photo_gradient);
            builder.ratingView = holder.ratingView;
            builder.reviewView = holder.reviewView;
            return builder.build();
        }
    }

    @Override
    protected final void resetFace() {
        if (adDelegate != null) {
            // Any pending delayed show is removed before the holder is unbound and dropped.
            removeCallbacks(delayedAction);

            adDelegate.unbindViews();
            adDelegate = null;
        }
    }

    @Override
    protected final void bindFace(final Ad ad) {
        // A null ad leaves the face unchanged.
        if (ad != null) {
            final View aiParent = findViewById(R.id.appinstall_ad_parent);
            final View cParent = findViewById(R.id.content_ad_parent);
            // Both containers are hidden before a holder is chosen; an unsupported ad type returns
            // with both hidden and adDelegate null.
            aiParent.setVisibility(View.GONE);
            cParent.setVisibility(View.GONE);

            final Object nativeAd = ad.getNativeAd();
            if (nativeAd instanceof NativeAppInstallAd) {
                adDelegate = new AppInstallAdViewHolder(this, (NativeAppInstallAd) nativeAd, (NativeAppInstallAdView) aiParent);
            } else if (nativeAd instanceof NativeContentAd) {
                adDelegate = new ContentAdViewHolder(this, (NativeContentAd) nativeAd, (NativeContentAdView) cParent);
            } else {
                adDelegate = null;
                return;
            }

            adDelegate.bindViews();

            if (isLegacyAdsSdk) {
                // A zero delay still defers the runnable to a later pass of the message loop,
                // after this bind returns.
                postDelayed(delayedAction, 0);
            }

            // The cover is replaced by the pre-mirrored bitmap stored in the ad's extras.
            if (mirroringPhoto) {
                final ImageView preview = ((AdViewHolder)adDelegate).coverView;
                if (preview != null) {
                    preview.setImageBitmap(ad.getExtras().<Bitmap>getParcelable("COVER_MIRRORED_IMAGE"));
                }
            }

            if (adaptiveTextMargins && adaptiveMargins != null) {
                final AdViewHolder holder = (AdViewHolder) adDelegate;
                adaptiveMargins.apply(holder.reviewView, holder.actionButton, holder.titleView, holder.dateView, holder.domainView);
            }

            // Reached only after a holder was created and bound.
            ad.notifyBound();
        }
    }

    public static NativeAdEventListener getEventListener(){ return eventListener; }
    public static Ad getAdDelegateOf(DirectCardFace directCardFace){ return directCardFace.adDelegate; }
    public static ConfigConstants getLogger() { return logger; }

    public DirectCardFace(Context context) { super(context); }
    public DirectCardFace(Context context, AttributeSet attrs) { super(context, attrs); }
    public DirectCardFace(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
