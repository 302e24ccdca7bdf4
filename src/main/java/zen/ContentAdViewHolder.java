/*
 * Binds one mobile-ads NativeContentAd to its NativeContentAdView. bindViews first attaches the
 * face's shared event listener, then binds the ad to the view. A bind failure is logged through
 * the face's logger and swallowed, which leaves the view unbound.
 */
package zen;

import com.yandex.mobile.ads.nativeads.NativeContentAd;
import com.yandex.mobile.ads.nativeads.NativeContentAdView;
import com.yandex.mobile.ads.nativeads.NativeAdException;
import com.yandex.zenkit.feed.views.DirectCardFace;

/**
 * A Direct content ad shown in a Direct ad face.
 */
public class ContentAdViewHolder extends AdViewHolder {
    private final NativeContentAd ad;
    private final NativeContentAdView view;

    public ContentAdViewHolder(DirectCardFace face, NativeContentAd ad, NativeContentAdView view) {
        super(view);
        this.ad = ad;
        this.view = view;
    }

    @Override
    public void bindViews() {
        try {
            ad.setAdEventListener(DirectCardFace.getEventListener());
            ad.bindNativeContentAd(view);
        } catch (NativeAdException e) {
            DirectCardFace.getLogger().log("bind: " + e.getMessage());
        }
    }
}
