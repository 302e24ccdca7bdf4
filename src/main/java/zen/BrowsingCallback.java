/*
 * A ZenTopView JS bridge for a given owner that passes null as the parent's second argument and
 * adds nothing of its own.
 */
package zen;

import com.yandex.zenkit.feed.ZenTopView;
import com.yandex.zenkit.feed.ZenTopView$MyJSInterface;

/**
 * The JS bridge of a page browsed over the feed: the feed's own bridge.
 */
public class BrowsingCallback extends ZenTopView$MyJSInterface {

    public BrowsingCallback(ZenTopView owner, byte unused) {
        super(owner, null);
    }
}
