/*
 * Formats app facts for debug output.
 */
package zen;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The app's part of a card's debug info.
 */
public final class DebugInfo {
    private DebugInfo() {}

    public static String getAppInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return context.getPackageName() + " " + info.versionName;
        } catch (Exception e) {
            // Any lookup failure falls back to the bare package name, so some app info is always
            // returned.
            return context.getPackageName();
        }
    }

    public static String format(Object value) {
        // null prints as "-" instead of "null".
        return value == null ? "-" : value.toString();
    }
}
