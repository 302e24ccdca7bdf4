/*
 * Toggles the video screen's "less" feedback on each click.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.webBrowser.VideoActivity;

/**
 * The video screen's "less like this".
 */
public class LessFeedbackClickListener implements View.OnClickListener {
    private final VideoActivity owner;

    public LessFeedbackClickListener(VideoActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Passing the opposite of the current "less" state makes repeated clicks switch it on and
        // off.
        VideoActivity.setFeedbackState(owner, false, !VideoActivity.isLessLiked(owner));
    }
}
