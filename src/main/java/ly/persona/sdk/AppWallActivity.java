/*
 * Shows a loaded app wall ad in a WebView, using the AppWallAd registered under the placement id
 * that arrives in the "AppWallAd" intent extra. validateReady closes the activity when that ad is
 * not ready. startAd sets up the WebView and loads the content, and the WebView and Chrome clients
 * pass page events on to the ad's listener. When content is created, the layout is set up,
 * BaseActivity does its own handling, and then an impression is reported. The JavaScript bridge
 * methods forward to BaseActivity, except reportClick(String), which parses tracking data, reports
 * the click and opens its URL.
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
 * Activity showing the app wall
 */
public class AppWallActivity extends BaseActivity {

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
  public void doAction(String action, String data) {
    super.doAction(action, data);
  }

  @NonNull
  @Override
  protected AdContainer getAd() {
    return getAppWallAd();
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

  /**
   * The layout is set up before the base class handles the content, and the impression is reported
   * only after that.
   */
  @Override
  protected void onContentCreated(final RelativeLayout layout, final Bundle savedInstanceState) {
    setupLayout(layout);

    super.onContentCreated(layout, savedInstanceState);

    reportImpression();
  }

  @NonNull
  protected AppWallAd getAppWallAd() {
    // The ad is looked up once and kept in the inherited field. A missing extra maps to the "" key
    // in AppWallAd.get, and get creates and registers an empty instance if the key is unknown.
    if (ad == null) {
      String adLoaderKey = getIntent().getStringExtra("AppWallAd");
      ad = AppWallAd.get(adLoaderKey);
    }
    return (AppWallAd) ad;
  }

  @Override
  protected void validateReady() {
    // A failure is reported to the listener with code 1 and logged, and then the activity closes
    // without showing anything.
    if (!getAppWallAd().isReady()) {
      if (getAdListener() != null) {
        getAdListener().onAdFailed(PersonaError.create(1, "Use load() first before show()"));
      }
      Logger2.error("Use load() first before show()");
      finish();
    }
  }

  @Override
  protected void startAd() {
    // The WebView must be set up before content is loaded into it.
    initWebView();
    loadAdContent();
  }

  @Override
  protected WebViewClient createWebViewClient() {
    return new WebViewClient() {
      @Override
      public void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        // onAdShowed fires on every finished page load in this WebView.
        if (getAdListener() != null) {
          getAdListener().onAdShowed();
        }
      }

      @Override
      public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (getAdListener() != null) {
          // Every WebView load error becomes the same code 3 error; the WebView's error code and
          // description are not passed on.
          getAdListener().onAdFailed(PersonaError.create(3, "Error while loading"));
        }
      }

      @Override
      public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        Logger2.debug("shouldOverrideUrlLoading: " + url);
        boolean consumed = false;
        // URLs the device can handle are passed to handleUrl and are never loaded in the WebView.
        // Other URLs get the default WebViewClient decision.
        if (DeviceInfo.canHandleUrl(url)) {
          handleUrl(url);
          consumed = true;
        } else {
          consumed = super.shouldOverrideUrlLoading(view, url);
        }
        return consumed;
      }
    };
  }

  @Override
  protected WebChromeClient createChromeClient() {
    return new ChromeClientBase() {
      @Override
      public boolean onConsoleMessage(final ConsoleMessage cm) {
        Logger2.log("chromium", cm.message() + " at " + cm.sourceId() + ":" + cm.lineNumber());
        // Returning true marks the console message as handled after it has been sent to Logger2.
        return true;
      }

      @Override
      public void onPageLoaded() {
        // The content is marked as loaded before the listener hears onAdLoaded.
        onContentLoaded();
        if (getAdListener() != null) {
          getAdListener().onAdLoaded();
        }
      }
    };
  }

  protected void reportImpression() {
    // The impression id comes from the loaded AppWall entity and is null if none is loaded.
    getAppWallAd().reportImpressionStarted(getAppWallAd().getImpressionId());
  }

  /**
   * Overloads the no-argument reportClick for JavaScript that sends tracking parameters. The null
   * receivers are never dereferenced, because calls to static methods ignore the reference.
   */
  @JavascriptInterface
  public void reportClick(String params) {
    // parse and isValid are static helpers of AppWall.Tracking
    final AppWall.Tracking tracking = ((AppWall.Tracking)null).parse(params);
    // Invalid tracking data is dropped silently. Valid data reports the click with its ad id and
    // impression id first, and then opens the click URL.
    if (((AppWall.Tracking)null).isValid(tracking)) {
      getAppWallAd().reportAdClicked(tracking.adId, getAppWallAd().getImpressionId());
      openUrl(tracking.clickUrl);
    }
  }
}
