/*
 * Carries a domain and an expand flag from the menu page's JS bridge and, when run, passes them to
 * the bridge's doSourceClicked, so the call can be posted from the bridge's thread.
 */
package zen;

import com.yandex.zenkit.webBrowser.MenuBrowserActivity;
import com.yandex.zenkit.webBrowser.MenuBrowserActivity$MyJSInterface;

/**
 * Runs a source click of the menu page's JS bridge on the main thread.
 */
public class SourceClickTask implements Runnable {
    private final MenuBrowserActivity$MyJSInterface bridge;
    private final String domain;
    private final boolean expand;

    public SourceClickTask(MenuBrowserActivity$MyJSInterface bridge, String domain, boolean expand) {
        this.bridge = bridge;
        this.domain = domain;
        this.expand = expand;
    }

    @Override
    public void run() {
        bridge.doSourceClicked(domain, expand);
    }
}
