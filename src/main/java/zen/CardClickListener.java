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
 * A web video card: plays or pauses its video, or opens the item when no video plays here.
 */
public class CardClickListener implements View.OnClickListener {
    private final WebVideoCardView owner;

    public CardClickListener(WebVideoCardView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        VideoPlayer player = WebVideoCardView.getVideoPlayer(owner);
        if (player != null && player.inited) {
            owner.performPlayClick();
        } else if (WebVideoCardView.getFallbackClickListener(owner) != null) {
            WebVideoCardView.getFallbackClickListener(owner).onClick(owner);
        }
    }
}
