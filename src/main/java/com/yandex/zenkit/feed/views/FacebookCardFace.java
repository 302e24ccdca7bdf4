/*
 * Fills one Facebook native ad face with title, body, social context, call-to-action, cover and
 * icon. setup must run first, because it looks up the child views the other methods use. bindFace
 * writes the texts, starts image loads into two holders with listeners attached, and registers the
 * face for ad interaction. resetFace undoes those steps so a recycled face starts blank.
 * getColorStyle and getColoredViews choose, by faceType, which color set applies and which views
 * receive it.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.yandex.zenkit.R;

import zen.Ad;
import zen.AdParams;
import zen.AdParamsBuilder;
import zen.CardColors;
import zen.FeedController;
import zen.CoverLoadListener;
import zen.IconLoadListener;

public class FacebookCardFace extends SponsoredCardFace {

    private TextView        actionView;
    private TextView        bodyView;
    private ImageView       coverImage;
    private TextView        domainView;
    private ImageView       iconImage;
    private NativeAd        nativeAd;
    private TextView        titleView;
    /**
     * Title size captured in bindFace before fitting; resetFace passes it back so a shrunken title
     * font is restored. It is 0 until the first bind.
     */
    private float           titleTextSize = 0;

    /**
     * The same listener instances are added after each load and removed in resetFace, so they must
     * live as fields rather than be recreated.
     */
    private Ad coverListener = new CoverLoadListener(this);
    private Ad iconListener  = new IconLoadListener(this);

    public FacebookCardFace(Context context) {
        super(context);
    }

    public FacebookCardFace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FacebookCardFace(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final CardColors getColorStyle(final Ad ad) {
        // The "single" face takes colors keyed to the cover, every other face type the icon
        // colors; a missing extra casts to null.
        if ("single".equals(this.faceType)) {
            return (CardColors)ad.getExtras().getSerializable("COVER_CARD_COLORS");
        } else {
            return (CardColors)ad.getExtras().getSerializable("ICON_CARD_COLORS");
        }
    }

    @Override
    protected final AdParams getColoredViews() {
        final AdParams adParams;
        // The multi face colors only the action button. Other faces also pass the gradient and
        // sponsored header, both looked up by id at call time.
        if ("multi".equals(this.faceType)) {
            AdParamsBuilder builder = new AdParamsBuilder();
            builder.actionView = this.actionView;
            adParams = builder.build();
        } else {
            AdParamsBuilder builder = new AdParamsBuilder();
            builder.face = this;
            builder.actionView = this.actionView;
            builder.bodyView = this.bodyView;
            builder.domainView = this.domainView;
            builder.titleView = this.titleView;
            builder.gradientView = (ImageView)findViewById(R.id.card_photo_gradient);
            builder.sponsoredHeaderView = (TextView)findViewById(R.id.sponsored_header);
            adParams = builder.build();
        }
        return adParams;
    }

    @Override
    protected final void resetFace() {
        // Cancel the pending load, detach the listener added in bindFace, clear the holder, then
        // blank the view so no old cover shows.
        if (this.coverImage != null) {
            this.imageLoader.cancel(this.imageHolder);
            this.imageHolder.removeListener(this.coverListener);
            this.imageHolder.clear();

            this.coverImage.setImageBitmap(null);
        }

        if (this.iconImage != null) {
            // The icon goes through extraData rather than imageLoader, matching how bindFace loads
            // it.
            this.extraData.cancel(this.secondaryImageHolder);
            this.secondaryImageHolder.removeListener(this.iconListener);
            this.secondaryImageHolder.clear();

            this.iconImage.setImageBitmap(null);
        }

        // Undoes registerViewForInteraction for the last bound ad; nativeAd keeps that reference
        // between binds.
        if (this.nativeAd != null) {
            this.nativeAd.unregisterView();
        }

        // Clears the title and restores the size saved at bind time.
        fitTitleText(this.titleView, null, this.titleTextSize);
    }

    @Override
    protected final void bindFace(final Ad ad) {
        if (ad != null) {
            // The ad is marked shown before its payload is checked, so it counts even when getAd
            // returns null.
            ad.markShown();

            // The payload must be a Facebook NativeAd, or this cast throws ClassCastException.
            this.nativeAd = (NativeAd)ad.getAd();
            if (this.nativeAd != null) {
                this.titleView.setText(this.nativeAd.getAdTitle());
                this.bodyView.setText(this.nativeAd.getAdBody());

                if (this.domainView != null) {
                    CharSequence socialContext = this.nativeAd.getAdSocialContext();
                    // The domain line shows social context only when it is non-empty; otherwise
                    // the view is removed from layout.
                    if (socialContext != null && socialContext.length() > 0) {
                        this.domainView.setVisibility(View.VISIBLE);
                        this.domainView.setText(socialContext);
                    } else {
                        this.domainView.setVisibility(View.GONE);
                    }
                }

                this.actionView.setText(this.nativeAd.getAdCallToAction());

                // Size is read after setText and before fitting, so it is the layout's natural
                // size and not a shrunken one.
                this.titleTextSize = this.titleView.getTextSize();
                fitTitleText(this.titleView, this.titleView.getText(), this.titleTextSize);

                if (this.coverImage != null) {
                    // With mirroring on, a prepared mirrored bitmap from the ad extras is used and
                    // no cover load starts.
                    if (mirroringPhoto) {
                        Bitmap image = (Bitmap)ad.getExtras().getParcelable("COVER_MIRRORED_IMAGE");
                        this.coverImage.setImageBitmap(image);
                    } else if (this.nativeAd.getAdCoverImage() != null) {
                        this.imageLoader.load(this.nativeAd.getAdCoverImage().getUrl(), this.imageHolder, null);
                        // Shows whatever bitmap the holder already has (possibly null), then
                        // attaches coverListener, which resetFace later removes.
                        this.coverImage.setImageBitmap(this.imageHolder.getBitmap());
                        this.imageHolder.addListener(this.coverListener);
                    }
                }

                if (this.iconImage != null && this.nativeAd.getAdIcon() != null) {
                    this.extraData.load(this.nativeAd.getAdIcon().getUrl(), this.secondaryImageHolder, null);
                    this.iconImage.setImageBitmap(this.secondaryImageHolder.getBitmap());
                    this.secondaryImageHolder.addListener(this.iconListener);
                }

                // The whole face is registered as the ad's interactive area.
                this.nativeAd.registerViewForInteraction(this);

                // Adaptive margins are applied only when the flag is set and the helper exists;
                // the first argument is passed as null.
                if (adaptiveTextMargins && this.adaptiveMargins != null) {
                    this.adaptiveMargins.apply(null, this.actionView, this.titleView, this.domainView, this.bodyView);
                }
            }
        }
    }

    @Override
    public final void setup(final FeedController cardContext, SponsoredCardView cardView) {
        // Super runs first, then the child views are found. Cover, icon and domain may be absent
        // and are null-checked elsewhere; title, body and action are used without checks.
        super.setup(cardContext, cardView);

        this.coverImage = (ImageView)findViewById(R.id.card_cover);
        this.iconImage = (ImageView)findViewById(R.id.card_icon);
        this.titleView = (TextView)findViewById(R.id.card_title);
        this.domainView = (TextView)findViewById(R.id.card_domain);
        this.bodyView = (TextView)findViewById(R.id.card_body);
        this.actionView = (TextView)findViewById(R.id.card_action);
    }

    /**
     * Static accessors that expose the private image views to code outside this class.
     */
    public static ImageView getCoverImage(FacebookCardFace facebookCardFace) {
        return facebookCardFace.coverImage;
    }

    public static ImageView getIconImage(FacebookCardFace facebookCardFace) {
        return facebookCardFace.iconImage;
    }
}
