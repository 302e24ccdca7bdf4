/*
 * Lets a card open animation report that it has finished and ask to open a feed item.
 */
package com.yandex.zenkit.feed.anim;

import android.os.Bundle;

import zen.CardAnimationHost;
import zen.FeedItem;

public interface CardOpenAnim$Callback {
    void finished(CardAnimationHost host);

    void openItem(FeedItem feedItem, Bundle bundle);
}
