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
 * A loaded photo shows in its view, on a card or on the video screen.
 */
public class PhotoLoadListener implements Ad {
    private final View card;
    private final VideoActivity screen;

    public PhotoLoadListener(ContentCardView card) {
        this.card = card;
        this.screen = null;
    }

    public PhotoLoadListener(VideoActivity screen) {
        this.card = null;
        this.screen = screen;
    }

    @Override
    public void onImageLoaded(ImageRequest request, Bitmap bitmap) {
        TextHelper.setImage(card != null ? ContentCardView.getPhotoViewOf((ContentCardView) card) : VideoActivity.getPhotoView(screen), bitmap);
    }
}
