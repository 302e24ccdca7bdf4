/*
 * When the controls' fade ends, the seek bar's alpha decides whether the play/pause button takes
 * taps.
 */
package zen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.yandex.zenkit.webBrowser.VideoActivity;

/**
 * After the video controls faded out, they take no touches.
 */
public class ControlsAnimationListener extends AnimatorListenerAdapter {
    private final VideoActivity owner;

    public ControlsAnimationListener(VideoActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // An alpha of exactly 0 means the controls faded out, so the button stops being clickable;
        // any alpha above 0 keeps it clickable.
        VideoActivity.getPlayPauseButton(owner).setClickable(VideoActivity.getSeekBar(owner).getAlpha() > 0f);
    }
}
