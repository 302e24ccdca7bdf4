/*
 * Each click reads whether the video screen is liked and sets the feedback state to the opposite,
 * so two clicks bring it back to where it started.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.webBrowser.VideoActivity;

/**
 * The video screen's "like".
 */
public class MoreFeedbackClickListener implements View.OnClickListener {
    private final VideoActivity owner;

    public MoreFeedbackClickListener(VideoActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        VideoActivity.setFeedbackState(owner, !VideoActivity.isLiked(owner), false);
    }
}
