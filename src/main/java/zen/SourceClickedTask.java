/*
 * Holds a URL and a flag from the feed's JS bridge and, when run, passes them to the bridge's
 * doSourceClicked; because it is a Runnable, the call can be posted to another thread.
 */
package zen;

import com.yandex.zenkit.feed.ZenTopView;
import com.yandex.zenkit.feed.ZenTopView$MyJSInterface;

/**
 * Runs a source click from the feed's JS bridge on the main thread.
 */
public class SourceClickedTask implements Runnable {
    private final ZenTopView$MyJSInterface bridge;
    private final String url;
    private final boolean same;

    public SourceClickedTask(ZenTopView$MyJSInterface bridge, String url, boolean same) {
        this.bridge = bridge;
        this.url = url;
        this.same = same;
    }

    @Override
    public void run() {
        bridge.doSourceClicked(url, same);
    }
}
