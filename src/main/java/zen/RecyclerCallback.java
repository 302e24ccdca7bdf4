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
 * A card leaving the feed list: it sends its show stats and lets go of its item.
 */
public class RecyclerCallback implements AbsListView.RecyclerListener {
    private final FeedView owner;

    public RecyclerCallback(FeedView owner) {
        this.owner = owner;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        if (view instanceof CardView) {
            CardView card = (CardView) view;
            if (card.getItem() != null) {
                card.onRecycle();
                card.unbind();
            }
        }
    }
}
