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
 * A card the feed list puts aside sends its show stats; the adapter rebinds it when it is reused for another item.
 */
public class RecyclerCallback implements AbsListView.RecyclerListener {
    private final FeedView owner;

    public RecyclerCallback(FeedView owner) {
        this.owner = owner;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        if (view instanceof CardView && ((CardView) view).getItem() != null) {
            ((CardView) view).onRecycle();
        }
    }
}
