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
 * A card's "less like this": collapses the card and tells the feed.
 */
public class LessClickListener implements View.OnClickListener {
    private final ContentCardView owner;

    public LessClickListener(ContentCardView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        FeedItem item = owner.getItem();
        if (item == null) {
            return;
        }
        ContentCardView.onLessClicked(owner);
        item.liked = false;
        item.dimmed = true;
        owner.cardData.reportEvent("less", item);
    }
}
