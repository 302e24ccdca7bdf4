/*
 * Tracks page navigation for the screen it was built with. When a page starts, it shows the new
 * URL, updates the like block for that URL and refreshes the navigation buttons. When a page
 * finishes, it refreshes the buttons again and fills in the title. Both callbacks do nothing
 * unless the activity is an ItemBrowserActivity, whose static helpers they call.
 */
package zen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yandex.zenkit.webBrowser.ItemBrowserActivity;

/**
 * Keeps the kit's browser screen in step with its page: address, like block and navigation
 * buttons as pages start and finish. Links stay in the screen's web view.
 */
public class BrowserWebViewClient extends WebViewClient {
    private final Activity activity;

    public BrowserWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the web view load every link itself instead of handing it off.
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (activity instanceof ItemBrowserActivity) {
            ItemBrowserActivity a = (ItemBrowserActivity) activity;
            TextHelper.setText(ItemBrowserActivity.getUrlView(a), url);
            ItemBrowserActivity.updateLikeBlock(a, url);
            ItemBrowserActivity.refreshNavigationButtons(a);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (activity instanceof ItemBrowserActivity) {
            ItemBrowserActivity a = (ItemBrowserActivity) activity;
            ItemBrowserActivity.refreshNavigationButtons(a);
            // A title that AdRequestBuilder.isEmpty rejects leaves the title view as it was.
            if (!AdRequestBuilder.isEmpty(view.getTitle())) {
                TextHelper.setText(ItemBrowserActivity.getTitleView(a), view.getTitle());
            }
        }
    }
}
