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
 * Runs a source click from the feed's JS bridge on the main thread.
 */
public class SourceClickedTask implements Runnable {
    private final ZenTopView$MyJSInterface bridge;
    private final String url;
    private final boolean same;

    public SourceClickedTask(ZenTopView$MyJSInterface bridge, String url, boolean same) {
        this.bridge = bridge;
        this.url = url;
        this.same = same;
    }

    @Override
    public void run() {
        bridge.doSourceClicked(url, same);
    }
}
