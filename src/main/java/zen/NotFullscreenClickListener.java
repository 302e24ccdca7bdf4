/*
 * Click handler that forces the video screen into portrait orientation and then turns the screen's
 * orientation listener back on, in that order.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.webBrowser.VideoActivity;

/**
 * The video screen's exit-full-screen button: portrait.
 */
public class NotFullscreenClickListener implements View.OnClickListener {
    private final VideoActivity owner;

    public NotFullscreenClickListener(VideoActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        VideoActivity.enableOrientationListener(owner);
    }
}
