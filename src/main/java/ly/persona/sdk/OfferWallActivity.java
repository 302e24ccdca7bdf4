/*
 * Shows the offer wall for a placement in a WebView, reusing BaseActivity's behaviour and
 * reporting page progress to the ad's listener. The placement id comes from the intent extra
 * "OfferWallAd" and is resolved once through OfferWallAd.get(). Several overrides re-declare
 * BaseActivity methods with @JavascriptInterface so page scripts can call them. startAd() shows
 * progress and signals the start; onPageLoaded() in the chrome client hides progress and signals
 * loaded, onPageFinished in the web client signals shown, and a load error signals failure with
 * code 3.
 */
package ly.persona.sdk;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import ly.persona.sdk.util.ChromeClientBase;
import ly.persona.sdk.util.DeviceInfo;
import ly.persona.sdk.model.PersonaError;

/**
 * Activity used to display the offer wall
 */
@SuppressWarnings("deprecation")
public final class OfferWallActivity extends BaseActivity {

    @Override
    @JavascriptInterface
    @Deprecated
    public void click() {
        super.click();
    }

    @Override
    @JavascriptInterface
    public void closeAd() {
        super.closeAd();
    }

    @Override
    @JavascriptInterface
    @Deprecated
    public void doAction(String url, String impressionId) {
        super.doAction(url, impressionId);
    }

    @NonNull
    @Override
    protected AdContainer getAd() {
        return getOfferWallAd();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    @JavascriptInterface
    public void replay() {
        super.replay();
    }

    @Override
    @JavascriptInterface
    public void reportClick() {
        super.reportClick();
    }

    @Override
    @JavascriptInterface
    public void reportFinished() {
        super.reportFinished();
    }

    @Override
    @JavascriptInterface
    public void skipAd() {
        super.skipAd();
    }

    @NonNull
    protected OfferWallAd getOfferWallAd() {
        // Resolved lazily and cached in the inherited ad field, so later calls skip the intent
        // lookup.
        if (ad == null) {
            String placementId = getIntent().getStringExtra("OfferWallAd");
            ad = OfferWallAd.get(placementId);
        }
        return (OfferWallAd)ad;
    }

    @Override
    protected void validateReady() {
        // If the placement is not ready, the listener receives code 1 and the activity closes
        // itself.
        if (!getOfferWallAd().isReady()) {
            if (getAdListener() != null) {
                getAdListener().onAdFailed(PersonaError.create(1, "You need to setAppId() first"));
            }
            Logger2.warn("You need to setAppId() first");
            finish();
        }
    }

    @Override
    protected void onContentCreated(RelativeLayout mainView, Bundle savedInstanceState) {
        // The activity's own layout is set up before the superclass handles the created content.
        setupLayout(mainView);
        super.onContentCreated(mainView, savedInstanceState);
    }

    @Override
    protected void startAd() {
        // Progress stays visible until onPageLoaded() in the chrome client hides it.
        showProgress();
        if (getAdListener() != null) {
            getAdListener().onAdStartLoading();
        }
        super.startAd();
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (getAdListener() != null) {
                    getAdListener().onAdShowed();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (getAdListener() != null) {
                    getAdListener().onAdFailed(PersonaError.create(3, "Error while loading"));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger2.debug("shouldOverrideUrlLoading: " + url);
                // URLs that DeviceInfo marks as external go to openUrl() instead of the WebView;
                // returning true tells the WebView the load was handled.
                if (DeviceInfo.shouldOpenExternally(url)) {
                    openUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    @Override
    protected WebChromeClient createChromeClient() {
        return new ChromeClientBase() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Returning true marks the console message as handled after it is logged with its
                // source and line.
                Logger2.log("chromium", cm.message() + " at " + cm.sourceId() + ":" + cm.lineNumber());
                return true;
            }

            @Override
            public void onPageLoaded() {
                hideProgress();
                if (getAdListener() != null) {
                    getAdListener().onAdLoaded();
                }
            }
        };
    }
}
