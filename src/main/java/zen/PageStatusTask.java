/*
 * Runnable that holds one of two JS bridge types together with a success flag fixed at
 * construction. On run it picks the bridge by runtime type and passes the flag unchanged to
 * doPageStatusChanged; only the constructors set the bridge, so the else branch always holds a
 * menu-browser bridge.
 */
package zen;

import com.yandex.zenkit.feed.ZenTopView;
import com.yandex.zenkit.feed.ZenTopView$MyJSInterface;
import com.yandex.zenkit.webBrowser.MenuBrowserActivity;
import com.yandex.zenkit.webBrowser.MenuBrowserActivity$MyJSInterface;

/**
 * Runs a page-status call of a JS bridge (feed or menu page) on the main thread.
 */
public class PageStatusTask implements Runnable {
    private final Object bridge;
    private final boolean success;

    public PageStatusTask(ZenTopView$MyJSInterface bridge, boolean success) {
        this.bridge = bridge;
        this.success = success;
    }

    public PageStatusTask(MenuBrowserActivity$MyJSInterface bridge, boolean success) {
        this.bridge = bridge;
        this.success = success;
    }

    @Override
    public void run() {
        if (bridge instanceof ZenTopView$MyJSInterface) {
            ((ZenTopView$MyJSInterface) bridge).doPageStatusChanged(success);
        } else {
            ((MenuBrowserActivity$MyJSInterface) bridge).doPageStatusChanged(success);
        }
    }
}
