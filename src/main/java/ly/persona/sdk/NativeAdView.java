/*
 * A RelativeLayout that inflates a layout and exposes its child views through the NativeAdLayout
 * getters, which NativeAd.populateNativeAdLayout() reads. Every constructor funnels into init(),
 * which by default inflates the bundled pn_ad_view_layout and looks up fixed ids. Builder instead
 * produces a subclass whose init() inflates a caller-given layout, looks up caller-given ids, and
 * copies video and creative-type settings into config. playVideo() and pauseVideo() act on the
 * media view only when the config's creative type is video.
 */
package ly.persona.sdk;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ly.persona.sdk.model.NativeAdConfig;

/**
 * NativeAdView is a clean implementation of <code>NativeAdLayout</code>.
 *
 * It will simply populate the views with native data set data.
 */
public class NativeAdView extends RelativeLayout implements NativeAdLayout {

    /**
     * Protected so the Builder's subclass can assign them in its own init(). Any of them may be
     * null when the layout has no view with the looked-up id, and populateViews() skips null
     * views.
     */
    protected TextView title;
    protected TextView description;
    protected TextView appDeveloper;
    protected ImageView icon;
    protected MediaView mediaView;
    protected View button;
    protected View privacyPolicy;
    protected RatingBar ratingBar;
    protected TextView reviews;
    /**
     * Set by the field initializer right after the superclass constructor returns, so it already
     * holds a default when init() runs and the Builder's init() can modify it.
     */
    protected NativeAdConfig config = NativeAdConfig.create();

    public NativeAdView(Context context) {
        this(context, null);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("WeakerAccess")
    public NativeAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Every constructor reaches init(), so overriding it is how a subclass chooses the layout
        // and the views the getters return.
        init();
    }

    @SuppressWarnings("WeakerAccess")
    protected void init() {
        Context context = getContext();

        // With attachToRoot true the inflater returns this view itself, so the lookups below
        // search the whole inflated tree.
        View rootView = LayoutInflater
                .from(context)
                .inflate(R.layout.pn_ad_view_layout, this, true);

        title = rootView.findViewById(R.id.pn_title);
        description = rootView.findViewById(R.id.pn_description);
        appDeveloper = rootView.findViewById(R.id.pn_app_developer);
        icon = rootView.findViewById(R.id.pn_icon);
        mediaView = rootView.findViewById(R.id.pn_media_view);
        button = rootView.findViewById(R.id.pn_button);
        reviews = rootView.findViewById(R.id.pn_reviews);
        ratingBar = rootView.findViewById(R.id.pn_rating_bar);
        privacyPolicy = rootView.findViewById(R.id.pn_privacy_policy);

    }

    /**
     * Starts playback only for a video creative that is not already playing; for any other
     * creative type the call does nothing.
     */
    public void playVideo(){
        MediaView mediaView = getMediaView();
        String creativeType = config.getCreativeType();
        if(creativeType.equalsIgnoreCase("video") && mediaView!=null
                && !mediaView.isPlaying()) {
            mediaView.play();
        }
    }

    /**
     * Pauses only a video creative that is currently playing; otherwise it does nothing.
     */
    public void pauseVideo(){
        MediaView mediaView = getMediaView();
        String creativeType = config.getCreativeType();
        if(creativeType.equalsIgnoreCase("video") && mediaView!=null
                && mediaView.isPlaying()) {
            mediaView.pause();
        }
    }

    @Override
    public TextView getTitleTextView() {
        return title;
    }

    @Override
    public TextView getDescriptionTextView() {
        return description;
    }

    @Override
    public TextView getAppDeveloperTextView() {
        return appDeveloper;
    }

    @Override
    public ImageView getIconImageView() {
        return icon;
    }

    @Override
    public MediaView getMediaView() {
        return mediaView;
    }

    @Override
    public View getCallToActionView() {
        return button;
    }

    @Override
    public View getPrivacyPolicyView() {
        return privacyPolicy;
    }


    @Override
    public RatingBar getRatingBar() {
        return ratingBar;
    }

    @Override
    public TextView getReviewsTextView() {
        return reviews;
    }

    @Override
    public NativeAdConfig getNativeAdConfig() {
        return config;
    }

    /**
     * Collects a layout id, child view ids and an optional config; build() returns a NativeAdView
     * subclass bound to them. Ids that are never set stay 0.
     */
    public final static class Builder {

        private Context context;
        private final int layoutId;
        private int titleId;
        private int descriptionId;
        private int appDeveloperId;
        private int iconId;
        private int mediaViewId;
        private int ratingBarId;
        private int reviewsId;
        private int callToActionId;
        private int privacyPolicyId;
        private NativeAdConfig adConfig;

        public Builder(@NonNull Context context, @LayoutRes int layoutId) {
            // Starts with a default config so build() works without a call to config().
            this.adConfig = NativeAdConfig.create();
            this.context = context;
            this.layoutId = layoutId;
        }

        @NonNull
        public final Builder titleId(@IdRes int labelId) {
            this.titleId = labelId;
            return this;
        }

        @NonNull
        public final Builder descriptionId(@IdRes int descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }

        @NonNull
        public final Builder appDeveloperId(@IdRes int appDeveloperId) {
            this.appDeveloperId = appDeveloperId;
            return this;
        }

        @NonNull
        public final Builder iconId(@IdRes int iconId) {
            this.iconId = iconId;
            return this;
        }

        @NonNull
        public final Builder mediaViewId(@IdRes int mediaViewId) {
            this.mediaViewId = mediaViewId;
            return this;
        }

        @NonNull
        public final Builder callToActionId(@IdRes int actionId) {
            this.callToActionId = actionId;
            return this;
        }

        @NonNull
        public final Builder ratingBarId(@IdRes int ratingBarId) {
            this.ratingBarId = ratingBarId;
            return this;
        }

        @NonNull
        public final Builder reviewsId(@IdRes int reviewsId) {
            this.reviewsId = reviewsId;
            return this;
        }

        @NonNull
        public final Builder privacyPolicyId(@IdRes int privacyPolicyId) {
            this.privacyPolicyId = privacyPolicyId;
            return this;
        }

        @NonNull
        public final Builder config(NativeAdConfig config) {
            // A null config is ignored and the current one is kept.
            if(config!=null) {
                this.adConfig = config;
            }
            return this;
        }

        @NonNull
        public final NativeAdView build() {
            // The anonymous subclass replaces init(), so the bundled default layout is never
            // inflated. The Builder's values are read when the constructor calls init().
            return new NativeAdView(context) {

                @Override
                protected void init() {

                    View rootView = LayoutInflater
                            .from(getContext())
                            .inflate(layoutId, this, true);

                    title = rootView.findViewById(titleId);
                    description = rootView.findViewById(descriptionId);
                    appDeveloper = rootView.findViewById(appDeveloperId);
                    icon = rootView.findViewById(iconId);
                    mediaView = rootView.findViewById(mediaViewId);
                    button = rootView.findViewById(callToActionId);
                    ratingBar = rootView.findViewById(ratingBarId);
                    reviews = rootView.findViewById(reviewsId);
                    privacyPolicy= rootView.findViewById(privacyPolicyId);

                    // Only these four settings are carried over into the view's own config; the
                    // view keeps no reference to the Builder's config object.
                    this.config
                            .setVideoMuted(adConfig.isVideoMuted())
                            .setCreativeType(adConfig.getCreativeType())
                            .setVideoAutoPlay(adConfig.isVideoAutoPlay())
                            .setVideoLooping(adConfig.isVideoLooping());

                }

            };
        }


    }
}
