/*
 * Every method has an empty default, so each implementer overrides only the callbacks it needs,
 * and the rest do nothing or return null or false. Code that gets an Ad from an implementer of
 * another kind must therefore expect null from getView, getAd, getExtras and the other getters.
 */
package zen;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAd;
import com.yandex.mobile.ads.nativeads.NativeContentAd;

/**
 * The kit's catch-all callback: an ad object, an image-load callback, a player action, the
 * metrics id listener and the web controls listener all implement the part they need.
 */
public interface Ad {
    default void bind(Ad arg0) {}
    default void bindViews() {}
    default void destroy() {}
    default Object getAd() { return null; }
    default Bundle getExtras() { return null; }
    default Object getNativeAd() { return null; }
    default String getPlacementId() { return null; }
    default Bundle getRenderParams() { return null; }
    default View getView() { return null; }
    /**
     * false by default, so an implementer that keeps no load time never reports itself expired.
     */
    default boolean isExpired() { return false; }
    default void markShown() {}
    default void notifyBound() {}
    default void onAdFailedToLoad(String arg0, AdRequestError arg1) {}
    default void onAppInstallAdLoaded(String arg0, NativeAppInstallAd arg1) {}
    default void onContentAdLoaded(String arg0, NativeContentAd arg1) {}
    default void onHideControls() {}
    default void onPlayerStateChanged(PlayerState arg0) {}
    default void onPlayerUpdate() {}
    default void onShowControls() {}
    default void onStateChanged(PlayerState arg0) {}
    default void onUuidError() {}
    default void onUuidReady() {}
    default void performPlayClick() {}
    default void setUserAgent(String arg0) {}
    default void unbindViews() {}
    /**
     * By default the bitmap is ignored; only image-load callbacks override this.
     */
    default void onImageLoaded(ImageRequest request, Bitmap bitmap) {}
    default void onScrollChanged(int firstVisible, int visibleCount, int total) {}
    default void updateSourceChecked(String arg0, boolean arg1) {}
}
