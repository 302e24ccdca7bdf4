/*
 * Binds one AdMob NativeContentAd into a NativeContentAdView. bind copies the ad's headline, body,
 * call to action and advertiser into the views inherited from NativeAdData, registers each view
 * with the ad view, and only then attaches the ad. destroy releases the ad view.
 */
package zen;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.yandex.zenkit.feed.views.AdmobCardFace;

/**
 * An AdMob content ad shown in an AdMob ad face.
 */
public class ContentAdFace extends NativeAdData {
    private final NativeContentAd ad;
    private final NativeContentAdView view;

    public ContentAdFace(AdmobCardFace face, NativeContentAd ad, NativeContentAdView view) {
        super(view);
        this.ad = ad;
        this.view = view;
    }

    @Override
    public void bind(Ad item) {
        TextHelper.setText(titleView, text(ad.getHeadline()));
        TextHelper.setText(textView, text(ad.getBody()));
        TextHelper.setText(callToActionView, text(ad.getCallToAction()));
        TextHelper.setText(domainView, text(ad.getAdvertiser()));
        view.setHeadlineView(titleView);
        view.setBodyView(textView);
        view.setCallToActionView(callToActionView);
        view.setAdvertiserView(domainView);
        view.setImageView(coverView);
        // setNativeAd comes last, so all asset views are already registered when the ad is
        // attached.
        view.setNativeAd(ad);
    }

    @Override
    public void destroy() {
        view.destroy();
    }
}
