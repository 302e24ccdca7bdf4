/*
 * Routes a tap on a web video card. An inited player gets the play click; otherwise the card's
 * fallback listener, if any, handles it with the card as the view.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.views.WebVideoCardView;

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
        // A player that exists but is not yet inited falls through to the fallback, the same as
        // having no player.
        if (player != null && player.inited) {
            owner.performPlayClick();
        } else if (WebVideoCardView.getFallbackClickListener(owner) != null) {
            WebVideoCardView.getFallbackClickListener(owner).onClick(owner);
        }
    }
}
