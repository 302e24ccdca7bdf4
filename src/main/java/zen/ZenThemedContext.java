/*
 * Wraps a host context in the style named by a ZenTheme's resId. applyTheme lays the new style
 * over the existing theme with force set to true, so its attributes replace the old ones in place
 * without creating a new context. Views show the change only when they read their attributes
 * again.
 */
package zen;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import com.yandex.zenkit.config.ZenTheme;

/**
 * The context the feed's views live in: the host's context under the feed's theme, which can be
 * switched in place.
 */
public class ZenThemedContext extends ContextThemeWrapper {
    public ZenThemedContext(Context base, ZenTheme theme) {
        super(base, theme.resId);
    }

    public void applyTheme(ZenTheme theme) {
        getTheme().applyStyle(theme.resId, true);
    }

    public void applyZenTheme(ZenTheme theme) {
        applyTheme(theme);
    }

    /** The resources the kit's screens show their texts from. */
    public static Resources createResources(Context context) {
        // Returns the given context's own resources unchanged.
        return context.getResources();
    }

    /** The style of the current feed theme. */
    public static int getThemeStyle() {
        // Follows the config's current theme, so it gives LIGHT's style when no config or theme is
        // set.
        return ZenThemeManager.currentTheme().resId;
    }
}
