/*
 * Static reads of the kit's global config: the theme, whether header, footer and up button show,
 * and where the new-posts button goes, plus a connectivity check through the system
 * ConnectivityManager. Only currentTheme copes with a missing config. The other config reads, and
 * adding or removing a listener, dereference Zen.getConfig() directly and throw
 * NullPointerException if it is null.
 */
package zen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yandex.zenkit.Zen;
import com.yandex.zenkit.config.IZenThemeListener;
import com.yandex.zenkit.config.ZenConfig;
import com.yandex.zenkit.config.ZenTheme;

/**
 * The feed's theme and the parts of the feed screen the config turns on, and whether the device
 * is online.
 */
public final class ZenThemeManager {
    private ZenThemeManager() {}

    private static ZenConfig config() {
        return Zen.getConfig();
    }

    public static ZenTheme currentTheme() {
        ZenTheme theme = config() == null ? null : config().getZenTheme();
        // A missing config and a missing theme both fall back to LIGHT.
        return theme == null ? ZenTheme.LIGHT : theme;
    }

    /** Theme changes reach the listener through the config. */
    public static void addThemeListener(IZenThemeListener listener) {
        config().addThemeListener(listener);
    }

    public static void removeThemeListener(IZenThemeListener listener) {
        config().removeThemeListener(listener);
    }

    public static boolean isLogoHeaderEnabled() {
        return config().getShowZenHeader();
    }

    public static boolean isFooterEnabled() {
        return config().getShowZenFooter();
    }

    public static boolean isUpButtonEnabled() {
        return config().getShowUpButton();
    }

    public static boolean isNewPostsButtonOnTop() {
        return config().getNewPostsOnTop();
    }

    public static boolean isFeedMenuEnabled() {
        // Always true; the config has no switch for the menu here.
        return true;
    }

    public static boolean isNetworkAvailable() {
        // A missing service, no active network, or a network that is not connected all count as
        // offline.
        ConnectivityManager cm = (ConnectivityManager) Zen.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
