/*
 * Watches device rotation while the video screen is locked to one orientation. Once the physical
 * angle matches the locked one, it lets the screen follow the sensor again and stops listening for
 * good.
 */
package zen;

import android.content.pm.ActivityInfo;

import com.yandex.zenkit.webBrowser.VideoActivity;

/**
 * Once the viewer turns the device to match the orientation the full-screen buttons picked, the
 * video screen follows the sensor again.
 */
public class VideoOrientationListener extends OrientationListener {
    private final VideoActivity activity;

    public VideoOrientationListener(VideoActivity context, VideoActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        // An unknown reading is skipped; otherwise it would be tested as an angle and could count
        // as portrait.
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        // Landscape means within 30 degrees of 90 or 270. For example, 80 and 250 are landscape,
        // while 45 and 130 count as portrait.
        boolean landscape = (degrees > 60 && degrees < 120) || (degrees > 240 && degrees < 300);
        boolean wantsLandscape = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        // Any requested orientation other than SENSOR_LANDSCAPE is treated as portrait. The second
        // test stops this from firing again once the screen already follows the sensor.
        if (landscape == wantsLandscape && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            // Disabling the listener and clearing the activity's reference make this a one-shot
            // listener.
            disable();
            VideoActivity.clearOrientationListener(activity);
        }
    }
}
