package zen;

import android.animation.*;
import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.*;
import android.util.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import java.util.HashMap;
import java.util.List;
import java.util.Iterator;
import com.yandex.zenkit.*;
import com.yandex.zenkit.config.*;
import com.yandex.zenkit.feed.*;
import com.yandex.zenkit.feed.views.*;
import com.yandex.zenkit.feed.anim.*;
import com.yandex.zenkit.feed.feedlistview.*;
import com.yandex.zenkit.feed.feedlistview.onecolumn.*;
import com.yandex.zenkit.feed.adaptivetextview.*;
import com.yandex.zenkit.webBrowser.*;
import com.yandex.common.ads.*;
import com.yandex.common.ads.admob.*;
import com.yandex.common.ads.direct.*;
import com.yandex.common.ads.facebook.*;
import com.yandex.common.metrica.*;
import com.yandex.mobile.ads.*;
import com.yandex.mobile.ads.nativeads.*;

/**
 * The kit's catch-all callback: an ad object, an image-load callback, a player action, the
 * metrics id listener and the web controls listener all implement the part they need.
 */
public interface Ad {
    default void bind(Ad a0) {}
    default void bindViews() {}
    default void destroy() {}
    default Object getAd() { return null; }
    default Bundle getExtras() { return null; }
    default Object getNativeAd() { return null; }
    default String getPlacementId() { return null; }
    default Bundle getRenderParams() { return null; }
    default View getView() { return null; }
    default boolean isExpired() { return false; }
    default void markShown() {}
    default void notifyBound() {}
    default void onAdFailedToLoad(String a0, AdRequestError a1) {}
    default void onAppInstallAdLoaded(String a0, NativeAppInstallAd a1) {}
    default void onContentAdLoaded(String a0, NativeContentAd a1) {}
    default void onHideControls() {}
    default void onPlayerStateChanged(PlayerState a0) {}
    default void onPlayerUpdate() {}
    default void onShowControls() {}
    default void onStateChanged(PlayerState a0) {}
    default void onUuidError() {}
    default void onUuidReady() {}
    default void performPlayClick() {}
    default void setUserAgent(String a0) {}
    default void unbindViews() {}
    default void onImageLoaded(ImageRequest request, Bitmap bitmap) {}
    default void onScrollChanged(int firstVisible, int visibleCount, int total) {}
    default void updateSourceChecked(String a0, boolean a1) {}
}
