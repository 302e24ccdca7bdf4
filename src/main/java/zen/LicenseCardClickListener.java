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
 * The licence card: opens the licence page.
 */
public class LicenseCardClickListener implements View.OnClickListener {
    private final LicenseCardView owner;
    private final FeedController controller;

    public LicenseCardClickListener(LicenseCardView owner, FeedController controller) {
        this.owner = owner;
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        FeedItem item = owner.getItem();
        if (item != null && item.data.link != null) {
            FeedController.openUrl(v, item.data.link);
        }
    }
}
