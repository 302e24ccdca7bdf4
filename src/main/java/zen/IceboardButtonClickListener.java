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
 * The in-feed picker's button: sends the picked sources.
 */
public class IceboardButtonClickListener implements View.OnClickListener {
    private final IceboardGridCardView owner;

    public IceboardButtonClickListener(IceboardGridCardView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        FeedItem item = owner.getItem();
        if (item == null) {
            return;
        }
        org.json.JSONArray ids = new org.json.JSONArray();
        for (IceboardSource s : item.payload.sources) {
            if (s.checked) {
                ids.put(s.id);
            }
        }
        owner.cardData.sendSourcesRequest(item.payload.owner.id, ids.toString(), null);
    }
}
