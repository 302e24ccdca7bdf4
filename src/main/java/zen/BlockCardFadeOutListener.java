/*
 * When the blocked card's fade-out ends, resets the owner's current item to NORMAL, reports a
 * block_undo event for it and refreshes the card. If the card holds no item by then, nothing
 * happens.
 */
package zen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.yandex.zenkit.feed.views.FeedbackBlockCardView;

/**
 * After the "blocked" card faded out, its item shows normally again.
 */
public class BlockCardFadeOutListener extends AnimatorListenerAdapter {
    private final FeedbackBlockCardView owner;

    public BlockCardFadeOutListener(FeedbackBlockCardView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The item is read when the animation ends, not when it starts.
        FeedItem item = owner.getItem();
        if (item != null) {
            item.state = CardState.NORMAL;
            owner.cardData.reportEvent("block_undo", item);
            owner.cardData.refreshCard(null, null);
        }
    }
}
