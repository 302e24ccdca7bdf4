/*
 * Hands a URL to whichever activity handles ACTION_VIEW for it.
 */
package zen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a page in the device's browser.
 */
public final class BrowserLauncher {
    private BrowserLauncher() {}

    public static void openUrl(Activity activity, String url) {
        // A null URL opens nothing.
        if (url == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            FeedController.logger.log("no browser for " + url);
        }
    }
}
