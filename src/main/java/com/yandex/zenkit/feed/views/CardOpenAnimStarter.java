/*
 * Opens a feed item from its card, animating the card into the activity's feed container when it
 * can and otherwise opening the item directly through the callback.
 */
package com.yandex.zenkit.feed.views;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.yandex.zenkit.R;
import com.yandex.zenkit.feed.anim.CardOpenAnim;
import com.yandex.zenkit.feed.anim.CardOpenAnim$Callback;
import com.yandex.zenkit.feed.anim.CardOpenAnimator;

import zen.FeedItem;
import zen.ViewUtils;

public class CardOpenAnimStarter {
    public static CardOpenAnim startAnim(FeedItem item, View itemView, CardOpenAnim$Callback callback) {
        // Without a callback nothing opens; a card whose open animation is still running is also
        // ignored.
        if (callback == null) {
            return null;
        }
        CardOpenAnim cardOpenAnim;
        if (itemView instanceof CardView) {
            CardView cardView = (CardView) itemView;
            CardOpenAnimator animator = cardView.getOpenAnimator();
            if (animator != null && animator.isRunning()) {
                return null;
            }
            Activity activity = ViewUtils.findActivity(cardView);
            if (activity != null) {
                FrameLayout backplaceContainer = (FrameLayout) activity.findViewById(R.id.zen_feed);
                if (backplaceContainer != null) {
                    cardOpenAnim = new CardOpenAnim(item, cardView, backplaceContainer, callback);
                    cardOpenAnim.start();
                    return cardOpenAnim;
                }
            }
        }
        // Reached when the view is not a CardView or no activity or container is found. The item
        // opens without animation and null is returned, so a null result alone does not mean the
        // item stayed closed.
        callback.openItem(item, null);
        cardOpenAnim = null;
        return cardOpenAnim;
    }
}
