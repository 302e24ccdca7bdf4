/*
 * Web view client for the onboarding page: on any load error it switches the top view to feed
 * mode, whatever the error code or failing URL.
 */
package zen;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yandex.zenkit.feed.ZenTopView;

/**
 * The onboarding page's web view: a page that fails to load gives way to the feed.
 */
public class OnboardingWebViewClient extends WebViewClient {
    private final ZenTopView view;

    public OnboardingWebViewClient(ZenTopView view, byte unused) {
        this.view = view;
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        view.setMode(ViewMode.FEED);
    }
}
