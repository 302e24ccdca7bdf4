/*
 * Lets an app hand its own views to the SDK: each getter returns the view for one part of a native
 * ad, and getNativeAdConfig supplies the NativeAdConfig used with it.
 */
package ly.persona.sdk;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import ly.persona.sdk.model.NativeAdConfig;

/**
 * The views of a native ad layout that NativeAd.populateNativeAdLayout fills; any may be null.
 */
public interface NativeAdLayout {
    TextView getTitleTextView();

    TextView getDescriptionTextView();

    TextView getAppDeveloperTextView();

    ImageView getIconImageView();

    MediaView getMediaView();

    View getCallToActionView();

    View getPrivacyPolicyView();

    RatingBar getRatingBar();

    TextView getReviewsTextView();

    NativeAdConfig getNativeAdConfig();
}
