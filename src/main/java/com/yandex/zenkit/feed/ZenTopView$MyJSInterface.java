/*
 * Relays calls from a web page to the owning ZenTopView through its @JavascriptInterface methods,
 * which WebView runs on a background thread. Each one only posts a task to the owner's
 * mainHandler. The matching @MainThread do-method then runs on that handler's thread and either
 * asks the feed controller to open a source or stores the page's loaded flag on the owner.
 */
package com.yandex.zenkit.feed;

import android.support.annotation.MainThread;
import android.webkit.JavascriptInterface;

import zen.ZenListener;
import zen.Logger2;
import zen.ThemeListener;
import zen.PageStatusTask;
import zen.PageCompleteTask;
import zen.SourceClickedTask;

public class ZenTopView$MyJSInterface implements ZenListener {
    final ZenTopView owner;

    private ZenTopView$MyJSInterface(ZenTopView view) {
        this.owner = view;
    }

    /**
     * The theme listener argument is not kept; only the owning view is stored.
     */
    public ZenTopView$MyJSInterface(ZenTopView view, ThemeListener themeListener) {
        this(view);
    }

    @JavascriptInterface
    public void onSourceClicked(String url, boolean same) {
        this.owner.mainHandler.post(new SourceClickedTask(this, url, same));
    }

    @JavascriptInterface
    public void onPageStatusChanged(boolean loaded) {
        this.owner.mainHandler.post(new PageStatusTask(this, loaded));
    }

    @JavascriptInterface
    public void onPageComplete() {
        this.owner.mainHandler.post(new PageCompleteTask(this));
    }

    @MainThread
    public void doPageComplete() {
    }

    @MainThread
    public void doSourceClicked(String url, boolean same) {
        Logger2 logger = ZenTopView.logger;
        this.owner.feedController.openSource(url, same);
    }

    @MainThread
    public void doPageStatusChanged(boolean loaded) {
        Logger2 logger = ZenTopView.logger;
        this.owner.pageLoaded = loaded;
    }
}
