package in.ubee.api.ads.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.app.Activity;

import com.nornera.android.ads.core.AdClickUrl;
import com.nornera.android.ads.core.AdContentLoader;
import com.nornera.android.ads.private_.AdsDependencyLocator;

import in.ubee.android.R;
import in.ubee.api.InitSource;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdType;
import com.nornera.android.ads.core.AdResult;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.DisplayAdvertisement;
import com.nornera.android.ads.private_.NativeAdvertisement;
import com.nornera.android.ads.private_.VideoAdvertisement;
import com.nornera.android.ads.video.VideoAdView;
import in.ubee.api.ui.views.AdWebView;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.log.DevLogger;
import in.ubee.private_.ErrorLogger;
import com.nornera.android.ads.util.ImageViewDownloadManager;
import com.nornera.android.core.log.Logger;

/**
 * Abstraction over basic ad rendering.
 */
public abstract class AdContentView extends FrameLayout {

    private static final String TAG = Logger.makeTag(AdContentView.class);

    private AdType mAdType;
    private boolean mChildClickEnabled;
    private boolean mAttached;

    //Style attributes that come from layout file attributes.
    private int mTypeAttr = -1;
    private int mTitleTextStyle = -1;
    private int mDescriptionTextStyle = -1;
    private int mHighlightTextStyle = -1;
    private int mButtonTextStyle = -1;
    private int mOfferTextStyle = -1;
    private int mExpirationTextStyle = -1;
    private Drawable mBackgroundButton = null;

    private Advertisement mAd;
    private AdWebView mAdWebView;

    private OnClickListener mOnClickListener;

    private AdContentLoader mLoader;
    private Activity mActivity;
    private boolean mPlaying = true;
    private View mCloseButton;
    private VideoAdView mVideoView;


    /**
     * Creates new content view.

     * @param context context to work in
     */
    public AdContentView(Context context) {
        super(context);
        initialization(context, null);
    }

    /**
     * Same as {@link #AdContentView(android.content.Context)} but this constructor should
     * be invoked by Android's LayoutInflater.
     *
     * @param context used by super
     * @param attrs factory
     */
    public AdContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialization(context, attrs);
    }

    /**
     * Same as {@link #AdContentView(android.content.Context, android.util.AttributeSet)} but contains not needed argument.
     *
     * @param context used by super
     * @param attrs factory
     * @param defStyle from super
     */
    public AdContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialization(context, attrs);
    }

    /**
     * Same as {@link #AdContentView(android.content.Context, android.util.AttributeSet, int)} but contains not needed argument.
     *
     * @param context used by super
     * @param attrs factory
     * @param defStyleAttr from super
     * @param defStyleRes from super
     */
    @SuppressLint("NewApi")
    public AdContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialization(context, attrs);
    }

    /**
     * Initialize things.
     *
     * @param context context to work in
     * @param attrSet XML attributes set
     */
    private void initialization(Context context, AttributeSet attrSet) {
        if(attrSet != null) {
            // Every style reference defaults to -1, which loadStyles treats as "not set" and
            // skips.
            TypedArray array = context.obtainStyledAttributes(attrSet, R.styleable.ubAdContentView);

            mTypeAttr = array.getInt(R.styleable.ubAdContentView_ubAdType, -1);

            mTitleTextStyle = array.getResourceId(R.styleable.ubAdContentView_ubTitleTextStyle, -1);
            mDescriptionTextStyle = array.getResourceId(R.styleable.ubAdContentView_ubDescriptionTextStyle, -1);
            mHighlightTextStyle = array.getResourceId(R.styleable.ubAdContentView_ubHighlightTextStyle, -1);
            mButtonTextStyle = array.getResourceId(R.styleable.ubAdContentView_ubButtonTextStyle, -1);
            mBackgroundButton = array.getDrawable(R.styleable.ubAdContentView_ubBackgroundButton);
            mOfferTextStyle = array.getResourceId(R.styleable.ubAdContentView_ubOfferTextStyle, -1);
            mExpirationTextStyle = array.getResourceId(R.styleable.ubAdContentView_ubExpirationTextStyle, -1);
            if(!isInEditMode()) {
                // In the layout editor the type is not resolved, so mAdType stays null there.
                setType(AdType.getByAttr(mTypeAttr));
            }

            array.recycle();
        }

        // The hierarchy listener is registered only when the XML type attribute is 100, 101 or
        // 102. Views created in code keep mTypeAttr at -1, so they never get styles applied to
        // children added later.
        if(isNative()) {
            // Called when a child is added to the view.
            setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    // Load styles for each child view added to the view.
                    loadStyles(child);
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {

                }
            });
        }

        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.ub_title) {
                    reportClick("title");
                } else if(v.getId() == R.id.ub_description) {
                    reportClick("ad_text");
                } else if(v.getId() == R.id.ub_highlight) {
                    reportClick("highlight_text");
                } else if(v.getId() == R.id.ub_button) {
                    reportClick("button_text");
                } else if(v.getId() == R.id.ub_offer) {
                    reportClick("offer_text");
                } else if(v.getId() == R.id.ub_expiration) {
                    reportClick("exp");
                } else if(v.getId() == R.id.ub_image) {
                    reportClick("iurl");
                } else if(v.getId() == R.id.ub_icon) {
                    reportClick("icon_url");
                }
            }

            void reportClick(String label) {
                onAdClick(mAd, AdClickUrl.forLabel(mAd, label));
            }
        };

        // Because this runs during construction, child click reporting is on by default. The flag
        // is checked only when loadNativeView attaches listeners.
        setChildClickEnabled(true);
    }

    /**
     * Loads given ad content.
     *
     * @param ad content to load
     */
    protected void loadFrom(Advertisement ad) {
        try {
            // Both instanceof checks run and neither branch returns early. A display ad sets mAd
            // and reports readiness later, from the web view's onLoaded callback, while a native
            // ad does both right away.
            if (ad instanceof DisplayAdvertisement) {
                loadDisplayAd((DisplayAdvertisement) ad);
            }

            if (ad instanceof NativeAdvertisement) {
                loadNativeView((NativeAdvertisement) ad);
                // mAd is set only after the native views are filled, so a click listener that
                // fires during loadNativeView would still see the previous ad.
                mAd = ad;
                onAdReadyToBeShown(ad);
            }

            if (ad instanceof VideoAdvertisement) {
                loadVideoAd((VideoAdvertisement) ad);
            }
        } catch (Throwable throwable) {
            ErrorLogger.log(TAG, throwable, InitSource.Feature.ADS, true);
            onAdErrorReceived(AdError.INTERNAL_ERROR);
        }
    }

    /**
     * Loads given ad.
     * Ad should contain Advertisement.
     *
     * @param ad ad model to load
     */
    protected void loadFrom(AdResult ad) {
        try {
            // mAd is set before rendering, so getAd() returns the new content even if loading then
            // fails.
            mAd = ad.getAdvertisement();
            loadFrom(mAd);
        } catch (Throwable e) {
            DevLogger.e("AdView unsupported content received at loadFrom method: " + e);
            onAdErrorReceived(AdError.REQUEST_INVALID);
        }
    }

    /**
     * Performs display ad loading in {@link AdWebView}.
     *
     * @param ad {@link DisplayAdvertisement}
     */
    private void loadDisplayAd(DisplayAdvertisement ad) {
        // Create AdWebView if it's not created yet
        if (mAdWebView == null) {
            mAdWebView = new AdWebView(getContext());
            mAdWebView.setAdWebViewClient(new AdWebView.AdListener() {

                // This flag belongs to the listener, which is created once per view, so the smart
                // banner texture is applied on the first successful load only.
                private boolean backgroundApplied;

                @Override
                public void onLoaded(@NonNull AdWebView view) {
                    // The model is taken from the web view rather than from the argument of
                    // loadDisplayAd, because this callback can arrive after another ad has been
                    // passed in.
                    mAd = view.getAd();
                    view.trackLoaded();
                    onAdReadyToBeShown(mAd);

                    if (mAdType == AdType.SMART_BANNER && !backgroundApplied) {
                        setBackgroundResource(R.drawable.ub_smart_banner_texture);
                        backgroundApplied = true;
                    }

                    // redraw only if already attached to the window
                    if (isAttachedToTheWindow()) {
                        invalidate();
                    }
                }

                @Override
                public void onUrlClicked(AdWebView view, String url) {
                    try {
                        Validator.notNull(view.getAd(), "AdView ad");
                        // The click is built from mAd, which can differ from the validated
                        // view.getAd() if a native ad was loaded in the meantime.
                        onAdClick(view.getAd(), AdClickUrl.forUrl(mAd, url));
                    } catch (Throwable throwable) {
                        ErrorLogger.log(TAG, throwable, InitSource.Feature.ADS, true);
                    }
                }

                @Override
                public void onError(@NonNull AdWebView view, @NonNull AdError error, String errorUrl, String errorDescription) {
                    view.trackError(error, errorUrl);
                    onAdErrorReceived(error);
                }
            });

            //Centers the web view with the size of the ad type
            final FrameLayout.LayoutParams params;
            if (mAdType == AdType.SMART_BANNER) {
                // A smart banner is laid out at the size of the functional type for this device.
                // Any extra screen width is split evenly into side margins: for example, a 1080 px
                // screen and a 960 px banner give a 60 px margin on each side.
                AdType smartBannerLoadType = mAdType.getFunctionalAdType(getContext());
                params = new LayoutParams(smartBannerLoadType.getWidthPx(getContext()),
                        smartBannerLoadType.getHeightPx(getContext()), Gravity.CENTER);
                int marginForBothSides = ((int) AdsDependencyLocator.getScreenHelper2().getScreenSizeInPx(getContext()).width
                        - smartBannerLoadType.getWidthPx(getContext())) / 2;
                // If the banner is as wide as the screen or wider, the difference is zero or
                // negative, and no margin is set.
                if(marginForBothSides > 0) {
                    params.setMargins(marginForBothSides, 0, marginForBothSides, 0);
                }
            } else  {
                // mAdType must be set before the first display ad arrives, because a null type
                // causes a NullPointerException here. That exception is caught by loadFrom and
                // reported as INTERNAL_ERROR.
                params = new LayoutParams(mAdType.getWidthPx(getContext()),
                        mAdType.getHeightPx(getContext()), Gravity.CENTER);
            }
            addView(mAdWebView, params);
        }

        mAdWebView.loadHtmlAd(ad);
    }

    /**
     * Plays a video ad in a {@link VideoAdView}, whose controls close it in place of the close
     * button.
     */
    private void loadVideoAd(final VideoAdvertisement ad) throws Exception {
        mAd = ad;
        setCloseEnabled(false);
        mVideoView = new VideoAdView(getContext(), ad, new VideoAdView.Listener() {
            @Override
            public void onReady() {
                onAdReadyToBeShown(ad);
            }

            @Override
            public void onClick(AdClickUrl click) {
                onAdClick(ad, click);
            }

            @Override
            public void onClose() {
                if (mLoader != null) {
                    mLoader.closed();
                }
            }

            @Override
            public void onError(AdError error) {
                onAdErrorReceived(error);
            }
        });
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Called when view is ready to be shown and configured
     *
     * @param ad model
     */
    protected void onAdReadyToBeShown(Advertisement ad) {
        if (mLoader != null) {
            mLoader.loaded(ad);
        }
    }

    /**
     * Called when advertised content was clicked by user.
     *
     * @param ad model
     * @param click additional information
     */
    protected void onAdClick(Advertisement ad, AdClickUrl click) {
        if (mLoader != null) {
            mLoader.clicked(getContext(), ad, click);
        }
    }

    /**
     * Called when advertised content was failed to loaded or any error occurs
     *
     * @param error code of error
     */
    protected void onAdErrorReceived(AdError error) {
        if (mLoader != null) {
            mLoader.failed(error);
        }
    }

    /**
     * Load native ads elements
     */
    private void loadNativeView(NativeAdvertisement ad) {
        TextView titleView = (TextView) findViewById(R.id.ub_title);
        TextView descriptionView = (TextView) findViewById(R.id.ub_description);
        TextView highlightView = (TextView) findViewById(R.id.ub_highlight);
        TextView buttonView = (TextView) findViewById(R.id.ub_button);
        TextView offerView = (TextView) findViewById(R.id.ub_offer);
        TextView expirationView = (TextView) findViewById(R.id.ub_expiration);
        ImageView imageView = (ImageView) findViewById(R.id.ub_image);
        ImageView iconView = (ImageView) findViewById(R.id.ub_icon);

        setTextInTextView(titleView, ad.getTitle());

        setTextInTextView(descriptionView, ad.getDescription());

        setTextInTextView(highlightView, ad.getHighlightText());

        setTextInTextView(expirationView, ad.getExpirationText());

        setTextInTextView(offerView, ad.getOfferText());

        if (buttonView != null) {
            String buttonText = ad.getCallToAction();
            buttonView.setText(buttonText);

            // Unlike the other text fields, the button text is set as plain text rather than
            // parsed as HTML, and it is hidden when the text is only whitespace.
            buttonView.setVisibility(TextUtils.isEmpty(buttonText == null ? null : buttonText.trim()) ? GONE : VISIBLE);

            // The listener is attached only if the view was already clickable in its layout and
            // child clicks are enabled. Turning child clicks off later does not remove listeners
            // that were already attached.
            if (buttonView.isClickable() && mChildClickEnabled) {
                buttonView.setOnClickListener(mOnClickListener);
            }
        }

        // An image or icon with an empty URL is hidden and a warning is logged, so missing artwork
        // does not leave an empty slot.
        if (imageView != null) {
            if(TextUtils.isEmpty(ad.getImageUrl())) {
                imageView.setVisibility(View.GONE);
                DevLogger.w("Missing advertisement content for ad with id ub_image");
            } else {
                ImageViewDownloadManager.with(getContext()).load(ad.getImageUrl()).into(imageView);

                if (imageView.isClickable() && mChildClickEnabled) {
                    imageView.setOnClickListener(mOnClickListener);
                }
                imageView.setVisibility(VISIBLE);
            }
        }

        if (iconView != null) {
            if(TextUtils.isEmpty(ad.getIconUrl())) {
                iconView.setVisibility(View.GONE);
                DevLogger.w("Missing advertisement content for ad with id ub_icon");
            } else {
                ImageViewDownloadManager.with(getContext()).load(ad.getIconUrl()).into(iconView);

                if (iconView.isClickable() && mChildClickEnabled) {
                    iconView.setOnClickListener(mOnClickListener);
                }
                iconView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * A null view is skipped, which lets a layout leave out any of the ad fields. Empty or null
     * text hides the view, and any other text is rendered as HTML.
     */
    private void setTextInTextView(TextView tv, String text) {
        if(tv != null) {
            if (TextUtils.isEmpty(text)) {
                tv.setVisibility(GONE);
            } else {
                tv.setText(Html.fromHtml(text));
                tv.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Loads the style in the title, description, button etc if style has set by the users or default style.
     */
    @SuppressLint("NewApi")
    private void loadStyles(View parent) {
        // setTextAppearance(Context, int) is the older overload, kept so the same call works on
        // old API levels.
        if (mTitleTextStyle != -1) {
            TextView textView = (TextView) parent.findViewById(R.id.ub_title);
            if (textView != null) {
                textView.setTextAppearance(getContext(), mTitleTextStyle);
            }
        }

        if (mDescriptionTextStyle != -1) {
            TextView textView = (TextView) parent.findViewById(R.id.ub_description);
            if (textView != null) {
                textView.setTextAppearance(getContext(), mDescriptionTextStyle);
            }
        }

        if (mHighlightTextStyle != -1) {
            TextView textView = (TextView) parent.findViewById(R.id.ub_highlight);
            if (textView != null) {
                textView.setTextAppearance(getContext(), mHighlightTextStyle);
            }
        }

        if (mExpirationTextStyle != -1) {
            TextView textView = (TextView) parent.findViewById(R.id.ub_expiration);
            if (textView != null) {
                textView.setTextAppearance(getContext(), mExpirationTextStyle);
            }
        }
        if (mOfferTextStyle != -1) {
            TextView textView = (TextView) parent.findViewById(R.id.ub_offer);
            if (textView != null) {
                textView.setTextAppearance(getContext(), mOfferTextStyle);
            }
        }

        if (mOfferTextStyle != -1) {
            TextView textView = (TextView) parent.findViewById(R.id.ub_offer);
            if (textView != null) {
                textView.setTextAppearance(getContext(), mOfferTextStyle);
            }
        }

        TextView buttonView = (TextView) parent.findViewById(R.id.ub_button);
        if (buttonView != null) {
            if (mButtonTextStyle != -1) {
                buttonView.setTextAppearance(getContext(), mButtonTextStyle);
            }

            if (mBackgroundButton != null) {
                // setBackground needs Jelly Bean or later, so older versions fall back to
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    buttonView.setBackgroundDrawable(mBackgroundButton);
                } else {
                    buttonView.setBackground(mBackgroundButton);
                }
            }
        }
    }

    /**
     * Performs ad click
     */
    protected void performAdClick() {
        if (mAd != null) {
            // The ad's link is passed as the click label, and nothing happens if no ad has been
            // loaded yet.
            onAdClick(mAd, AdClickUrl.forLabel(mAd, mAd.getFirstClickDestinationUrl()));
        }
    }

    /**
     * Returns last loaded ad object
     *
     * @return ad object
     */
    protected Advertisement getAd() {
        return mAd;
    }

    /**
     * Loads the ad, reporting to the listener when it shows, is clicked, fails or is closed.
     */
    public void loadFrom(Advertisement ad, AdContentLoader.Listener listener) {
        mLoader = new AdContentLoader(listener);
        if (mAdType == null && ad instanceof DisplayAdvertisement) {
            setType(AdType.getFullscreenType(getContext(), getResources().getConfiguration().orientation));
        }
        loadFrom(ad);
    }

    /** The activity that shows the view (full-screen ads). */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /** Adds or removes a close button, which closes the ad. */
    public void setCloseEnabled(boolean closeEnabled) {
        if (closeEnabled && mCloseButton == null) {
            mCloseButton = android.view.LayoutInflater.from(getContext()).inflate(com.nornera.android.ads.R.layout.ilm_close_button, this, false);
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLoader != null) {
                        mLoader.closed();
                    }
                }
            });
            addView(mCloseButton);
        } else if (!closeEnabled && mCloseButton != null) {
            removeView(mCloseButton);
            mCloseButton = null;
        }
    }

    /** Whether the ad is running (not paused). */
    public boolean isAdPlaying() {
        return mPlaying;
    }

    public void pause(boolean finishing) {
        mPlaying = false;
        if (mAdWebView != null) {
            mAdWebView.onPause();
        }
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    public void resume() {
        mPlaying = true;
        if (mAdWebView != null) {
            mAdWebView.onResume();
        }
        if (mVideoView != null) {
            mVideoView.resume();
        }
    }

    /** The back key: only a video that can't be skipped or closed yet uses it. */
    public boolean onBackPressed() {
        return mVideoView != null && mVideoView.onBackPressed();
    }

    /** Frees the web view and the video; the view shows nothing afterwards. */
    public void destroy() {
        if (mAdWebView != null) {
            mAdWebView.destroy();
            mAdWebView = null;
        }
        if (mVideoView != null) {
            mVideoView.destroy();
            mVideoView = null;
        }
        removeAllViews();
        mCloseButton = null;
        mLoader = null;
        mActivity = null;
    }

    /**
     * Sets Ad view type
     *
     * @param type ad view type
     */
    public final void setType(AdType type) {
        mAdType = type;
    }

    /**
     * Gets Ad view type
     *
     * @return ad view type
     */
    public final AdType getType() {
        return mAdType;
    }

    /**
     * Checks if view is attached to the window.
     *
     * @return true if attached
     */
    protected boolean isAttachedToTheWindow() {
        return mAttached;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The attachment state is tracked here so that web view callbacks can tell whether
        // invalidate() would have any effect.
        mAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    /**
     * Returns whether the ad type is native or not.
     *
     * @return {@code true} if is a native ad type
     */
    private boolean isNative() {
        // These are the raw ubAdType attribute values treated as native. The check reads
        // mTypeAttr, not mAdType, so changing the type later with setType does not affect it.
        switch (mTypeAttr) {
            case 100:
            case 101:
            case 102:
                return true;
            default:
                return false;
        }
    }

    /**
     * If child click reporting enabled (which it is by default) - when child clicked, {@code onAdClick} is called.
     * Passing {@code false} stops child views loaded afterwards from reporting clicks.
     */
    protected void setChildClickEnabled(boolean childClickEnabled) {
        mChildClickEnabled = childClickEnabled;
    }
}
