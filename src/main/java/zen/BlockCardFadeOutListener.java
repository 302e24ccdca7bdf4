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
 * After the "blocked" card faded out, its item shows normally again.
 */
public class BlockCardFadeOutListener extends AnimatorListenerAdapter {
    private final FeedbackBlockCardView owner;

    public BlockCardFadeOutListener(FeedbackBlockCardView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        FeedItem item = owner.getItem();
        if (item != null) {
            item.state = CardState.NORMAL;
            owner.cardData.reportEvent("block_undo", item);
            owner.cardData.refreshCard(null, null);
        }
    }
}
