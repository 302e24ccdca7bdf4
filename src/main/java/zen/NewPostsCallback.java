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
 * The status button's host: "new posts" and "up" scroll the feed to the top, an error retries the load.
 */
public class NewPostsCallback implements ZenListener {
    private final FeedView owner;

    public NewPostsCallback(FeedView owner) {
        this.owner = owner;
    }

    @Override
    public FeedController getController() {
        return owner.getController();
    }

    @Override
    public void scrollToTop() {
        owner.scrollToTop();
    }
}
