package zen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.yandex.common.ads.BaseAdsManager;
import com.yandex.zenkit.config.IZenThemeListener;
import com.yandex.zenkit.config.ZenTheme;
import com.yandex.zenkit.feed.*;
import com.yandex.zenkit.feed.anim.*;
import com.yandex.zenkit.feed.feedlistview.onecolumn.OneColumnFeedListView;
import com.yandex.zenkit.feed.views.*;
import com.yandex.zenkit.webBrowser.*;

/**
 * A card's loaded zen logo shows in its view.
 */
public class ZenLogoLoadListener implements Ad {
    private final ContentCardView owner;

    public ZenLogoLoadListener(ContentCardView owner) {
        this.owner = owner;
    }

    @Override
    public void onImageLoaded(ImageRequest request, Bitmap bitmap) {
        TextHelper.setImage(ContentCardView.getZenLogoViewOf(owner), bitmap);
    }
}
