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
 * The status button: "new posts" scrolls to the top, an error retries the load.
 */
public class ButtonClickListener implements View.OnClickListener {
    private final FeedNewPostsButton owner;

    public ButtonClickListener(FeedNewPostsButton owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ZenListener listener = owner.listener;
        if (listener == null) {
            return;
        }
        if (owner.state == NewPostsState.NewPosts) {
            listener.scrollToTop();
        } else if (owner.state == NewPostsState.Error || owner.state == NewPostsState.ErrorMsg || owner.state == NewPostsState.NoNet) {
            listener.getController().reload();
        }
    }
}
