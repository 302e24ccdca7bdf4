/*
 * onCreate first lets the subclass veto the show through validateReady, then builds a
 * RelativeLayout root, marks the ad as showing and runs the start chain. In that chain setupLayout
 * adds a WebView, initWebView enables JavaScript and registers this activity under "Android", and
 * loadAdContent loads getHtml. The page calls the JavascriptInterface methods, which report clicks
 * and finishes through AdContainer and pass them on to the listener. Every close path funnels
 * through closeAd, which notifies the listener and then finishes through closeOnRequest. onDestroy
 * releases the WebView and clears the showing flag only when onCreate got past validation.
 */
package ly.persona.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ly.persona.sdk.listener.AdListener;
import ly.persona.sdk.util.ChromeClientBase;
import ly.persona.sdk.util.DeviceInfo;
import ly.persona.sdk.util.TaskRunner;

/**
 * A full-screen ad: a web page of the ad's content whose script talks to the activity through the
 * "Android" bridge (clicks, close, finished, skip, replay).
 */
public abstract class BaseActivity extends Activity {

    protected AdContainer ad;
    protected ViewGroup rootLayout;
    protected WebView webView;
    protected boolean adShowed;
    private ProgressBar progress;

    protected abstract AdContainer getAd();

    /** Finishes the activity when its ad can't be shown. */
    protected abstract void validateReady();

    protected AdListener getAdListener() {
        return getAd().getListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        validateReady();
        // validateReady finishes the activity when the ad can't show; returning here avoids
        // building views and marking the ad as showing for an activity that is already closing.
        if (isFinishing()) {
            return;
        }
        RelativeLayout layout = new RelativeLayout(this);
        rootLayout = layout;
        setContentView(layout);
        getAd().setShowing(true);
        onContentCreated(layout, savedInstanceState);
        // Hook on the ad, run after the content has started loading; the base version does
        // nothing.
        getAd().postOnStartPerformed();
    }

    protected void onContentCreated(RelativeLayout layout, Bundle savedInstanceState) {
        // A subclass may create webView before this; only then is the default full-screen one
        // skipped.
        if (webView == null) {
            setupLayout(layout);
        }
        startAd();
    }

    protected void setupLayout(RelativeLayout layout) {
        webView = new WebView(this);
        layout.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void startAd() {
        initWebView();
        loadAdContent();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "Android");
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(createChromeClient());
    }

    protected void loadAdContent() {
        String content = getAd().getHtml();
        // With no content nothing is loaded, and the page stays blank.
        if (content == null) {
            return;
        }
        if (content.startsWith("http") || content.startsWith("file:")) {
            webView.loadUrl(content);
        } else {
            webView.loadDataWithBaseURL(ServerUrls.PERSONA, content, "text/html", "UTF-8", null);
        }
    }

    protected WebViewClient createWebViewClient() {
        return new WebViewClient();
    }

    protected WebChromeClient createChromeClient() {
        return new ChromeClientBase() {
            @Override
            public void onPageLoaded() {
                onContentLoaded();
            }
        };
    }

    protected void onContentLoaded() {
        hideProgress();
    }

    protected void showProgress() {
        // Created on first use and centered in rootLayout, so it needs onCreate to have built the
        // layout; later calls only make it visible again.
        if (progress == null) {
            progress = new ProgressBar(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rootLayout.addView(progress, lp);
        }
        progress.setVisibility(android.view.View.VISIBLE);
    }

    protected void hideProgress() {
        // Does nothing if the bar was never created.
        if (progress != null) {
            progress.setVisibility(android.view.View.GONE);
        }
    }

    protected void handleUrl(String url) {
        openUrl(url);
    }

    protected void openUrl(String url) {
        // Failures to open the url are logged and swallowed, so a bad link does not crash the ad.
        try {
            DeviceInfo.openUrl(this, url);
        } catch (Exception e) {
            Logger2.error("openUrl " + url, e);
        }
    }

    /** Calls the tracking address in the background; its answer is not shown. */
    protected void openTrackingUrl(final String url) {
        // A network call, so it runs as a TaskRunner task rather than on the calling thread.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                ApiClient.getText(url);
            }
        });
    }

    protected void openAppStore(String appId) {
        try {
            DeviceInfo.openGooglePlay(this, appId);
        } catch (Exception e) {
            Logger2.error("openAppStore " + appId, e);
        }
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, not on the UI thread; this
     * is why replay posts its reload through runOnUiThread.
     */
    @JavascriptInterface
    public void click() {
        reportClick();
    }

    @JavascriptInterface
    public void reportClick() {
        // The report goes to the server first, then the listener, if one is set, hears
        // onAdClicked.
        getAd().reportAdClicked(getAd().getImpressionId());
        if (getAdListener() != null) {
            getAdListener().onAdClicked();
        }
    }

    @JavascriptInterface
    public void reportFinished() {
        // Reports the impression as finished, then lets the ad grant any reward; the base
        // justRewardUser does nothing.
        getAd().reportImpressionFinished(getAd().getImpressionId());
        getAd().justRewardUser();
    }

    @JavascriptInterface
    public void closeAd() {
        if (getAdListener() != null) {
            getAdListener().onAdClosed();
        }
        // The listener hears the close before the activity finishes.
        closeOnRequest();
    }

    @JavascriptInterface
    public void skipAd() {
        onSkipped();
    }

    @JavascriptInterface
    public void replay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadAdContent();
            }
        });
    }

    /** The page's older single entry: "click", "close" or "finished". */
    @JavascriptInterface
    public void doAction(String action, String data) {
        // Unknown actions are ignored, and data is never read.
        if ("click".equals(action)) {
            reportClick();
        } else if ("close".equals(action)) {
            closeAd();
        } else if ("finished".equals(action)) {
            reportFinished();
        }
    }

    /**
     * By default a skip is handled as a close; subclasses may override this.
     */
    protected void onSkipped() {
        closeAd();
    }

    protected void closeOnRequest() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through closeAd rather than just finishing, so the listener is told about the
        // close.
        closeAd();
    }

    protected void cleanUpViews() {
        // destroy frees the WebView's resources; nulling the field keeps later calls from using a
        // destroyed view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // rootLayout is null when validateReady finished the activity early; in that case the
        // showing flag was never set, so it is left alone.
        if (rootLayout != null) {
            cleanUpViews();
            getAd().setShowing(false);
        }
    }
}
