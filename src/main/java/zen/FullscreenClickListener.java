/*
 * Switches the video screen to landscape when the button is clicked.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.webBrowser.VideoActivity;

/**
 * The video screen's full-screen button: landscape.
 */
public class FullscreenClickListener implements View.OnClickListener {
    private final VideoActivity owner;

    public FullscreenClickListener(VideoActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Sensor landscape allows either landscape side. The orientation listener is turned on
        // only after the orientation is requested.
        owner.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        VideoActivity.enableOrientationListener(owner);
    }
}
