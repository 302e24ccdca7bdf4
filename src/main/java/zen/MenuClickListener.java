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
 * The menu icon of the feed header: shows the feed menu, or closes it from inside.
 */
public class MenuClickListener implements View.OnClickListener {
    private final View owner;

    public MenuClickListener(View owner) {
        this.owner = owner;
    }

    public MenuClickListener(FeedView owner) {
        this((View) owner);
    }

    public MenuClickListener(OnboardingView owner) {
        this((View) owner);
    }

    public MenuClickListener(FeedMenuView owner) {
        this((View) owner);
    }

    @Override
    public void onClick(View v) {
        if (owner instanceof FeedView) {
            ((FeedView) owner).showMenu(v.getBottom());
        } else if (owner instanceof FeedMenuView) {
            ((FeedMenuView) owner).hideMenu();
        }
    }
}
