/*
 * A Runnable that hides the owning video screen's controls when run, so it can be posted with a
 * delay.
 */
package zen;

import com.yandex.zenkit.webBrowser.VideoActivity;

/**
 * Hides the video screen's controls after a while.
 */
public class HideControlsTask implements Runnable {
    private final VideoActivity owner;

    public HideControlsTask(VideoActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        VideoActivity.doHideControls(owner);
    }
}
