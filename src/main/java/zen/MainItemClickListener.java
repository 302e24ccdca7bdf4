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
 * A main item of the feed menu: opens its page.
 */
public class MainItemClickListener implements View.OnClickListener {
    private final FeedMenuView owner;

    public MainItemClickListener(FeedMenuView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof MenuItem2 && owner.hostView != null) {
            owner.hostView.getController().handleMenuItem(new com.yandex.zenkit.ZenFeedMenuItem(((MenuItem2) tag).title, ((MenuItem2) tag).url));
        }
        owner.hideMenu();
    }
}
