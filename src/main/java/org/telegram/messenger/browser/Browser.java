/*
 * Opens links with ACTION_VIEW and logs failures, such as no app handling the link, instead of
 * throwing.
 */
package org.telegram.messenger.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.telegram.messenger.FileLog;

public class Browser {

    /** Opens the url in the app that handles it (the web browser for http links). */
    public static void openUrl(Context context, String url) {
        if (context == null || url == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Tells the browser which app sent the link, so it may reuse one window for all of
            // this app's links.
            intent.putExtra(android.provider.Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            if (!(context instanceof Activity)) {
                // Starting an activity from a context that is not an activity needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            FileLog.e("Browser", e);
        }
    }
}
