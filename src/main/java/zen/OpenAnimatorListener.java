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
 * When a card's open animation ends, the card counts as opened and its item opens.
 */
public class OpenAnimatorListener implements ViewDelegate {
    private final CardOpenAnim anim;

    public OpenAnimatorListener(CardOpenAnim anim) {
        this.anim = anim;
    }

    @Override
    public void onAnimationEnd() {
        CardOpenAnim.setStateOpened(anim);
        CardOpenAnim.getCallback(anim).openItem(CardOpenAnim.getItem(anim), null);
    }
}
