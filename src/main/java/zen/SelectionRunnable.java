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
 * Applies a deferred selection of the feed list, then its follow-up action.
 */
public class SelectionRunnable implements Runnable {
    private final OneColumnFeedListView list;
    private final int position;
    private final int offset;
    private final Runnable action;

    public SelectionRunnable(OneColumnFeedListView list, int position, int offset, Runnable action) {
        this.list = list;
        this.position = position;
        this.offset = offset;
        this.action = action;
    }

    @Override
    public void run() {
        OneColumnFeedListView.applySelectionFromTop(list, position, offset);
        if (action != null) {
            action.run();
        }
    }
}
