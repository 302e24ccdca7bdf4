/*
 * Runnable that holds one of two JS bridge types and picks by runtime type when it runs. Only the
 * two constructors set the bridge, so anything that is not a feed bridge is a menu-browser bridge,
 * and each gets its own doPageComplete.
 */
package zen;

import com.yandex.zenkit.feed.ZenTopView;
import com.yandex.zenkit.feed.ZenTopView$MyJSInterface;
import com.yandex.zenkit.webBrowser.MenuBrowserActivity;
import com.yandex.zenkit.webBrowser.MenuBrowserActivity$MyJSInterface;

/**
 * Runs a page-complete call of a JS bridge (feed or menu page) on the main thread.
 */
public class PageCompleteTask implements Runnable {
    private final Object bridge;

    public PageCompleteTask(ZenTopView$MyJSInterface bridge) {
        this.bridge = bridge;
    }

    public PageCompleteTask(MenuBrowserActivity$MyJSInterface bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        if (bridge instanceof ZenTopView$MyJSInterface) {
            ((ZenTopView$MyJSInterface) bridge).doPageComplete();
        } else {
            ((MenuBrowserActivity$MyJSInterface) bridge).doPageComplete();
        }
    }
}
