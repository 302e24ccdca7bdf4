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
 * Ends a source tile's selection animation.
 */
public class SelectionAnimatorListener extends AnimatorListenerAdapter {
    private final OnboardingSourceView owner;
    private final boolean selected;

    public SelectionAnimatorListener(OnboardingSourceView owner, boolean selected) {
        this.owner = owner;
        this.selected = selected;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        TextHelper.setVisibility(OnboardingSourceView.getNonSelectView(owner), selected ? View.INVISIBLE : View.VISIBLE);
        OnboardingSourceView.setAnimatorSet(owner, null);
    }
}
