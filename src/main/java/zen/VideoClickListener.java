/*
 * Routes a tap on a video card: with a video id it opens that video, and without one it falls back
 * to the card's general click listener.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.views.VideoCardView;

/**
 * A video card: plays its video in place.
 */
public class VideoClickListener implements View.OnClickListener {
    private final VideoCardView owner;

    public VideoClickListener(VideoCardView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String id = VideoCardView.getVideoId(owner);
        // A null or empty id leaves nothing to play, so the tap is handled like a tap on any other
        // card.
        if (id == null || id.isEmpty()) {
            owner.cardData.cardClickListener.onClick(owner);
        } else {
            VideoCardView.openVideo(owner, v, id);
        }
    }
}
