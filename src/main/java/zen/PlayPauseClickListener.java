/*
 * Toggles the shared player: it pauses when the state is PLAYING and plays in any other state,
 * then asks the video screen to schedule hiding its controls again.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.webBrowser.VideoActivity;

/**
 * The video screen's play/pause button.
 */
public class PlayPauseClickListener implements View.OnClickListener {
    private final VideoActivity owner;

    public PlayPauseClickListener(VideoActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        PlayerController pc = VideoActivity.getPlayerController(owner);
        if (pc.state == PlayerState.PLAYING) {
            pc.pause();
        } else {
            pc.play();
        }
        VideoActivity.scheduleHideFor(owner);
    }
}
