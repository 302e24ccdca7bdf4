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
 * Restores the status button's width when its width animation ends.
 */
public class WidthAnimationListener extends AnimatorListenerAdapter {
    private final FeedNewPostsButton owner;
    private final ViewGroup.LayoutParams params;
    private final int width;

    public WidthAnimationListener(FeedNewPostsButton owner, ViewGroup.LayoutParams params, int width) {
        this.owner = owner;
        this.params = params;
        this.width = width;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        owner.setLayoutParams(params);
    }
}
