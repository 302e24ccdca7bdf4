/*
 * On a click, fades out the FeedbackBlockCardView through its static fadeOut helper, but only
 * while the card is still bound to an item; otherwise the click is ignored.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.views.FeedbackBlockCardView;

/**
 * The "blocked" card's undo: the source is unblocked.
 */
public class RootClickListener implements View.OnClickListener {
    private final FeedbackBlockCardView owner;

    public RootClickListener(FeedbackBlockCardView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        FeedItem item = owner.getItem();
        if (item != null) {
            FeedbackBlockCardView.fadeOut(owner);
        }
    }
}
