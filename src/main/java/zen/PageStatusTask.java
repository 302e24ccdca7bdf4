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
 * Runs a page-status call of a JS bridge (feed or menu page) on the main thread.
 */
public class PageStatusTask implements Runnable {
    private final Object bridge;
    private final boolean success;

    public PageStatusTask(ZenTopView$MyJSInterface bridge, boolean success) {
        this.bridge = bridge;
        this.success = success;
    }

    public PageStatusTask(MenuBrowserActivity$MyJSInterface bridge, boolean success) {
        this.bridge = bridge;
        this.success = success;
    }

    @Override
    public void run() {
        if (bridge instanceof ZenTopView$MyJSInterface) {
            ((ZenTopView$MyJSInterface) bridge).doPageStatusChanged(success);
        } else {
            ((MenuBrowserActivity$MyJSInterface) bridge).doPageStatusChanged(success);
        }
    }
}
