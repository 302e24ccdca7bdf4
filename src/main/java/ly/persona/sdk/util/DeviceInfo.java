/*
 * Decides which links an ad page should hand to the system and opens them with ACTION_VIEW in a
 * new task. canHandleUrl is the single rule behind shouldOpenExternally and shouldRedirect, so
 * changing it changes all three.
 */
package ly.persona.sdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.util.Locale;

/** Opening links on the device, and which links leave the ad's page. */
public final class DeviceInfo {

    /** Links that an ad page hands to the app: store and intent links. */
    public static boolean canHandleUrl(String url) {
        // Matches the market: and intent: schemes by prefix, and Play Store web pages anywhere in
        // the text.
        return url != null && (url.startsWith("market:") || url.startsWith("intent:")
                || url.contains("play.google.com/store"));
    }

    public static boolean shouldOpenExternally(String url) {
        return canHandleUrl(url);
    }

    /** A redirect that ends the ad's own pages. */
    public static boolean shouldRedirect(String url) {
        return canHandleUrl(url);
    }

    public static boolean isValidUrl(String url) {
        // Only http and https addresses pass; null or empty fails.
        return !TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url);
    }

    public static String getLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Locale.toString gives a form such as en_US.
        return locale.toString();
    }

    public static void openGooglePlay(Context context, String appId) {
        try {
            // The market link needs a store app; when no activity handles it, the web store page
            // opens instead.
            openUri(context, Uri.parse("market://details?id=" + appId));
        } catch (ActivityNotFoundException e) {
            openUri(context, Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
        }
    }

    public static void openUrl(Context context, String url) {
        openUri(context, Uri.parse(url));
    }

    private static void openUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
