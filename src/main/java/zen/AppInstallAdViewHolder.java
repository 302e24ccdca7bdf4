/*
 * Binds a Direct app-install ad to its NativeAppInstallAdView; the holder's views are looked up in
 * that same view.
 */
package zen;

import com.yandex.mobile.ads.nativeads.NativeAppInstallAd;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAdView;
import com.yandex.mobile.ads.nativeads.NativeAdException;
import com.yandex.zenkit.feed.views.DirectCardFace;

/**
 * A Direct app-install ad shown in a Direct ad face.
 */
public class AppInstallAdViewHolder extends AdViewHolder {
    private final NativeAppInstallAd ad;
    private final NativeAppInstallAdView view;

    public AppInstallAdViewHolder(DirectCardFace face, NativeAppInstallAd ad, NativeAppInstallAdView view) {
        super(view);
        this.ad = ad;
        this.view = view;
    }

    @Override
    public void bindViews() {
        try {
            // The event listener is set before binding, so events that follow binding reach the
            // listener DirectCardFace supplies.
            ad.setAdEventListener(DirectCardFace.getEventListener());
            ad.bindNativeAppInstallAd(view);
        } catch (NativeAdException e) {
            // A bind failure is logged and the face stays unbound; the exception goes no further.
            DirectCardFace.getLogger().log("bind: " + e.getMessage());
        }
    }
}
