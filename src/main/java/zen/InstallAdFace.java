/*
 * Binds an AdMob app-install ad into its native view, and tears that view down in destroy.
 */
package zen;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.yandex.zenkit.feed.views.AdmobCardFace;

/**
 * An AdMob app-install ad shown in an AdMob ad face.
 */
public class InstallAdFace extends NativeAdData {
    private final NativeAppInstallAd ad;
    private final NativeAppInstallAdView view;

    public InstallAdFace(AdmobCardFace face, NativeAppInstallAd ad, NativeAppInstallAdView view) {
        super(view);
        this.ad = ad;
        this.view = view;
    }

    @Override
    public void bind(Ad item) {
        // The text views are filled from the ad's headline, body, call to action and store.
        TextHelper.setText(titleView, text(ad.getHeadline()));
        TextHelper.setText(textView, text(ad.getBody()));
        TextHelper.setText(callToActionView, text(ad.getCallToAction()));
        TextHelper.setText(domainView, text(ad.getStore()));
        // Each asset view is registered with the AdMob view before setNativeAd, which comes last
        // so the ad is tied to the views already registered.
        view.setHeadlineView(titleView);
        view.setBodyView(textView);
        view.setCallToActionView(callToActionView);
        view.setIconView(iconView);
        view.setImageView(coverView);
        view.setNativeAd(ad);
    }

    @Override
    public void destroy() {
        view.destroy();
    }
}
