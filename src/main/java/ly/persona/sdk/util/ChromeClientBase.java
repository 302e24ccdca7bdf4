/*
 * Calls onPageLoaded whenever the WebView reports 100 percent progress; subclasses override it,
 * and it fires on every such report, which can be more than one per page.
 */
package ly.persona.sdk.util;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Tells onPageLoaded once the page has loaded completely. */
public class ChromeClientBase extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress == 100) {
            onPageLoaded();
        }
    }

    public void onPageLoaded() {
    }
}
