/*
 * The callback that callers register through Zen.addTeasersListener.
 */
package com.yandex.zenkit;

/**
 * Told each time the kit's set of teasers changes.
 */
public interface ZenTeasersListener {
    void onTeasersChanged(ZenTeasers teasers);
}
