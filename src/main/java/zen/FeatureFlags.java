/*
 * Static read-through accessors. Each call asks Zen.getConfig() or ZenThemeManager again, so a
 * changed config or theme shows on the next read and nothing is cached here.
 */
package zen;

import com.yandex.zenkit.Zen;
import com.yandex.zenkit.config.AutoPlayMode;
import com.yandex.zenkit.config.IZenThemeListener;
import com.yandex.zenkit.config.ZenTheme;

/**
 * The user options and feature switches the feed's views read, from the config.
 */
public final class FeatureFlags {
    /**
     * The private constructor means only the static accessors are ever used.
     */
    private FeatureFlags() {}

    public static AutoPlayMode getAutoPlayMode() {
        return Zen.getConfig().getAutoPlayMode();
    }

    public static ZenTheme getCurrentTheme() {
        return ZenThemeManager.currentTheme();
    }

    /**
     * Listener registration is left entirely to ZenThemeManager; this class keeps no list of its
     * own.
     */
    public static void addThemeListener(IZenThemeListener listener) {
        ZenThemeManager.addThemeListener(listener);
    }

    public static void removeThemeListener(IZenThemeListener listener) {
        ZenThemeManager.removeThemeListener(listener);
    }

    /** Whether the parallax effect of card photos is off. */
    public static boolean isDisabled() {
        return Zen.getConfig().getDisableParallax();
    }

    public static boolean isImagesEnabled() {
        return Zen.getConfig().getEnableImages();
    }

    public static boolean isOpenLinksEnabled() {
        // True when the config opens cards in its WebView.
        return Zen.getConfig().getOpenCardInWebView();
    }

    public static boolean isImagesItemVisible() {
        return Zen.getConfig().getShowEnableImagesOption();
    }

    /**
     * Whether the autoplay option is visible follows the config's web video switch, not a separate
     * setting.
     */
    public static boolean isAutoplayItemVisible() {
        return Zen.getConfig().getWebVideoEnabled();
    }

    public static boolean isMenuHeaderVisible() {
        return Zen.getConfig().getShowZenHeader();
    }

    /**
     * Hard-coded to false; no config value is consulted.
     */
    public static boolean isFeedScrollTrackingEnabled() {
        return false;
    }
}
