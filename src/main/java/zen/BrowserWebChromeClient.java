/*
 * Forwards the web view's progress, title and favicon callbacks to static helpers of
 * ItemBrowserActivity, always for the one activity given at construction.
 */
package zen;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.yandex.zenkit.webBrowser.ItemBrowserActivity;

/**
 * Shows the page's load progress, title and favicon colour on the kit's browser screen.
 */
public class BrowserWebChromeClient extends WebChromeClient {
    private final ItemBrowserActivity activity;

    public BrowserWebChromeClient(ItemBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        ItemBrowserActivity.setLoadProgress(activity, progress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // The title goes to the title view as soon as the page reports it. BrowserWebViewClient
        // may set it again when the page finishes.
        TextHelper.setText(ItemBrowserActivity.getTitleView(activity), title);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        // The icon is passed with the view's URL as read at the moment of the callback.
        ItemBrowserActivity.applyPageColor(activity, view.getUrl(), icon);
    }
}
