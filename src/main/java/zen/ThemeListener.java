/*
 * Passes each theme change it hears about to the ZenTopView given at construction, through
 * setTheme. It holds no state beyond that view.
 */
package zen;

import com.yandex.zenkit.config.IZenThemeListener;
import com.yandex.zenkit.config.ZenTheme;
import com.yandex.zenkit.feed.ZenTopView;

/**
 * ZenTopView re-inflates its screens in a new theme.
 */
public class ThemeListener implements IZenThemeListener {
    private final ZenTopView owner;

    public ThemeListener(ZenTopView owner) {
        this.owner = owner;
    }

    @Override
    public void onZenThemeChange(ZenTheme theme) {
        owner.setTheme(theme);
    }
}
