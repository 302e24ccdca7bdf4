/*
 * Callbacks for config changes: history sending, teaser count, general config and country.
 */
package com.yandex.zenkit.config;

public interface IZenConfigListener {
    void onSendZenHistoryChanged();

    void onTeasersCountChanged();

    void onZenConfigChanged();

    void onZenCountryChanged();
}
