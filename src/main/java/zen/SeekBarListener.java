/*
 * Seeks the shared player only when the user lets go of the bar, not on each progress change.
 * Touching the bar clears every pending callback and message of the screen's UI handler, and
 * releasing it seeks and then schedules hiding again.
 */
package zen;

import android.widget.SeekBar;

import com.yandex.zenkit.webBrowser.VideoActivity;

/**
 * The video screen's seek bar: seeks on release.
 */
public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final VideoActivity owner;

    public SeekBarListener(VideoActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        VideoActivity.getUiHandler(owner).removeCallbacksAndMessages(null);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The progress value is taken as milliseconds: 15000 seeks to 15 s.
        VideoActivity.getPlayerController(owner).seekTo(seekBar.getProgress());
        VideoActivity.scheduleHideFor(owner);
    }
}
