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
 * Sign-in buttons of the welcome screen and the feed menu: this kit has no sign-in, so they close what shows them.
 */
public class LoginClickListener implements View.OnClickListener {
    private final View owner;

    public LoginClickListener(View owner) {
        this.owner = owner;
    }

    public LoginClickListener(ZenTopView owner) {
        this((View) owner);
    }

    public LoginClickListener(FeedMenuView owner) {
        this((View) owner);
    }

    @Override
    public void onClick(View v) {
        if (owner instanceof FeedMenuView) {
            ((FeedMenuView) owner).hideMenu();
        }
    }
}
