/*
 * Opens a URL from an activity, either through a copy of a host-given intent or through
 * BrowserLauncher.
 */
package zen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a page from the video screen: with the host's own intent when the config gives one, else in
 * the device's browser.
 */
public final class UrlLauncher {
    private UrlLauncher() {}

    public static void open(Activity activity, String url, Intent openUrlIntent) {
        // The host's intent is used only when both it and the URL are non-null, with the URL set
        // as the copy's data. A null URL always goes to BrowserLauncher as it is.
        if (openUrlIntent != null && url != null) {
            activity.startActivity(new Intent(openUrlIntent).setData(Uri.parse(url)));
        } else {
            BrowserLauncher.openUrl(activity, url);
        }
    }
}
