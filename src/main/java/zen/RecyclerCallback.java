/*
 * When the feed list moves a view to its scrap heap, calls onRecycle if the view is a CardView
 * still bound to an item. Other views and unbound cards are left alone.
 */
package zen;

import android.view.View;
import android.widget.AbsListView;

import com.yandex.zenkit.feed.FeedView;
import com.yandex.zenkit.feed.views.CardView;

/**
 * A card the feed list puts aside sends its show stats; the adapter rebinds it when it is reused for another item.
 */
public class RecyclerCallback implements AbsListView.RecyclerListener {
    private final FeedView owner;

    public RecyclerCallback(FeedView owner) {
        this.owner = owner;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        if (view instanceof CardView && ((CardView) view).getItem() != null) {
            ((CardView) view).onRecycle();
        }
    }
}
