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
 * Once the status button's "up" part has shrunk away, it is hidden at its full width again.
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
        View up = owner.findViewById(com.yandex.zenkit.R.id.feed_list_new_posts_up);
        up.setVisibility(View.GONE);
        params.width = width;
        up.setLayoutParams(params);
    }
}
