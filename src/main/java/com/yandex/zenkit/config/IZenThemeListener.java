/*
 * Receives the new theme each time the config's theme is updated.
 */
package com.yandex.zenkit.config;

public interface IZenThemeListener {
    void onZenThemeChange(ZenTheme zenTheme);
}
