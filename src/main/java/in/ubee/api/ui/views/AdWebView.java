package in.ubee.api.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.ubee.api.ads.AdError;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.DisplayAdvertisement;
import com.nornera.android.ads.private_.NotificationAdvertisement;
import com.nornera.android.core.RequestApi;
import com.nornera.android.ads.private_.AdsDependencyLocator;
import com.nornera.android.ads.private_.ActivityPage;
import com.nornera.android.ads.private_.FeatureSupport;
import com.nornera.android.ads.private_.ImageDownloadFragment;
import com.nornera.android.ads.private_.MraidCommand;
import com.nornera.android.ads.private_.TouchTracker;
import com.nornera.android.ads.util.SdkBridgeCaller;
import in.ubee.api.ads.AdActivity;
import in.ubee.private_.ErrorLogger;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.TimeoutTimer;
import com.nornera.android.core.communication.exception.NetworkException;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.util.OperationTimer;
import com.nornera.android.core.util.ThreadPool;

import java.util.concurrent.TimeUnit;

/**
 * <h1>AdWebView Class</h1>
 * 
 * This class is used to display Ad content and send Ad event to the listener. It extends {@link WebView} to
 * redraw and intercept interaction with the ad. It uses a {@link AdWebView.AdListener} which would get ad state
 * callback.
 * 
 * Call loadHtmlAd, loadUrlAd or loadUrl to begin the download of the ad. This will trigger a callback on your
 * {@link AdWebView.AdListener}, onLoaded if the ad has been succesfully load or onError with the associated Error code
 * if the download has failed.
 */
public class AdWebView extends WebView {

    public final static String TAG = Logger.makeTag(AdWebView.class);

    /** Used to handle callback on the main Thread once {@link AdWebView} has encounter an event. */
    public static abstract class AdListener {

        /**
         * This callback is called when an ad has finished the rendering.
         * @param adWebView the wrapper WebView used by the SDK to load and display the ad.
         */
        public void onLoaded(@NonNull final AdWebView adWebView) {}

        /**
         *
         * This callback is called when an ad has been clicked by the end-user.
         * @param adWebView the wrapper WebView used by the SDK to load and display the ad.
         * @param url the Url that the user is clicking on.
         */
        public void onUrlClicked(@NonNull final AdWebView adWebView, final String url) {}

        /**
         * This callback is called whenever {@link AdWebView} would encounter an error.
         * @param adWebView the wrapper WebView used by the SDK to load and display the ad.
         * @param error the type of error we faced.
         * @param errorMessage additional error message
         * @param url the URL that used on the Error Callback
         */
        public void onError(@NonNull final AdWebView adWebView, @NonNull final AdError error, @Nullable final String errorMessage, @Nullable final String url) {}

        /**
         * This callback is called whenever {@link AdWebView} would like to overide the current
         * URL load. This callback should only used if you need to change or intercept a
         * specific url.
         * @param webview
         * @param url
         * @return true if you would like to override the current URL load.
         */
        public boolean shouldOverrideUrl(@NonNull final WebView webview, final String url) {
            return true;
        }
    }

    /**
     * Tracks the load deadline. A load counts as successful only if it finishes before this timer
     * expires or is cancelled.
     */
    private TimeoutTimer timeoutTimer;

    /** Ad listener to get triggered whenever an element from {@link AdWebView} is interacted. */
    private AdListener adListener;

    /** The {@link Advertisement} that is currently loaded in this {@link WebView}. */
    private Advertisement ad;

    /** Calculate the duration of the page load. */
    private OperationTimer loadTimer = null;

    /** Whether the user touched the ad lately (commands of the ad that need a user gesture). */
    private final TouchTracker touchTracker = new TouchTracker(this);

    @SuppressLint("NewApi")
    public AdWebView(final Context context) {

        super(context);

        // Software rendering before KitKat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Transparent background by default.
        this.setBackgroundColor(Color.TRANSPARENT);

        // The cache directory must be set before the app cache is enabled.
        this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        this.getSettings().setAppCachePath(context.getCacheDir().getAbsolutePath());
        this.getSettings().setAppCacheEnabled(true);
        this.getSettings().setAllowFileAccess(false);
        this.getSettings().setUseWideViewPort(true);

        this.setHorizontalScrollBarEnabled(false);
        this.setHorizontalScrollbarOverlay(false);
        this.setVerticalScrollBarEnabled(false);
        this.setVerticalScrollbarOverlay(false);

        this.getSettings().setSupportZoom(false);

        this.timeoutTimer = new TimeoutTimer();

        // Assign internal WebViewClient to handle the click. All interactions are sent to the current
        // adWebViewListener.
        this.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

                // Without a listener, false is returned and the WebView loads the URL itself. With
                // a listener, the click is always reported first, and then shouldOverrideUrl
                // decides.
                boolean urlClicked = false;
                if (url != null && url.startsWith("mraid://")) {

                    handleMraidCommand(Uri.parse(url));
                    return true;
                }
                if (adListener != null) {

                    adListener.onUrlClicked(AdWebView.this, url);
                    urlClicked = adListener.shouldOverrideUrl(view, url);
                }

                return urlClicked;
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {

                loadTimer = new OperationTimer();
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {

                // onLoaded fires only when the timer can still be completed. A page that finishes
                // after a timeout or an error does not report success.
                if (adListener != null && timeoutTimer.isNotFiredAndStop()) {

                    adListener.onLoaded(AdWebView.this);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Any error the WebView reports cancels the timer and stops the current load
                // through notifyError.
                notifyError(mapErrorCode(errorCode), description, failingUrl);
            }
        });
    }

    /**
     * Runs a command of the ad's page ("mraid://command?args"); one that needs a user gesture runs only
     * right after a touch. The page is told once the command is done.
     */
    private void handleMraidCommand(final Uri command) {

        MraidCommand mraidCommand = MraidCommand.parseCommand(String.valueOf(command.getHost()));
        if (!mraidCommand.isRequiresUserGesture() || touchTracker.wasRecentlyTouched()) {

            if (mraidCommand == MraidCommand.STORE_PICTURE && FeatureSupport.isStorePictureSupported(getContext())) {

                ActivityPage page = ImageDownloadFragment.createImageDownloadPage(command.getQueryParameter("uri"));
                if (page.isValid(getContext())) {

                    AdActivity.startActivity(getContext(), page.getParams());
                }
            }
        }
        SdkBridgeCaller.notifyNativeCallComplete(this);
    }

    // ////////////////
    // Load methods
    // ////////////////

    /** {@inheritDoc} */
    @Override
    public void loadUrl(final String url) {

        // Script URLs run in the page that is already loaded. Everything else goes through the
        // download-or-inline path. A null url throws here.
        if (url.startsWith("javascript")) {

            loadScriptUrl(url);
        }
        else {

            fetchAndLoad(url);
        }
    }

    /**
     * Runs a script in the loaded page; false when the page may not run scripts.
     */
    public boolean executeScript(final String script) {
        if (!getSettings().getJavaScriptEnabled()) {
            return false;
        }
        evaluateJavascript(script, null);
        return true;
    }

    /**
     * Call a script URL on the current page. This API should be when user interaction need to be run
     * in a specific context in the current page.
     * @param script the script to call in the current page.
     */
    public void loadScriptUrl(final String script) {

        super.loadUrl(script);
    }

    /**
     * Load a {@link DisplayAdvertisement} asynchronously.
     * @param displayAd {@link DisplayAdvertisement} to load in the {@link WebView}
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadHtmlAd(@NonNull final DisplayAdvertisement displayAd) {

        // The ad is stored before validation, so getAd, tracking and the timeout length refer to
        // this ad even if validation fails.
        this.ad = displayAd;
        if (validateAd(ad)) {

            // JavaScript is enabled or disabled for each ad before loading, so a setting from a
            // previous ad does not carry over.
            this.getSettings().setJavaScriptEnabled(true);
            this.fetchAndLoad(displayAd.getMarkup());
        }
    }

    /**
     * Load a {@link NotificationAdvertisement} asynchronously.
     * @param ad {@link NotificationAdvertisement} to load in the {@link WebView}
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadUrlAd(@NonNull final NotificationAdvertisement ad) {

        this.ad = ad;
        if (validateAd(ad)) {

            this.getSettings().setJavaScriptEnabled(true);
            this.fetchAndLoad(ad.getHtmlUrl());
        }
    }

    /**
     * Download the Url in a separate Thread and load it on update.
     * @param url url to load into the current WebView
     */
    private void fetchAndLoad(final String url) {

        ThreadPool.executeInMain(new Runnable() {

            @Override
            public void run() {

                try {
                    // A real URL is downloaded and then used as the base URL. Any other string is
                    // treated as inline HTML with no base URL.
                    final boolean cached = Validator.isValidHttpUrl(url);

                    // The timer starts before the download, so download time counts against the
                    // timeout. Its length depends on the current ad's type.
                    timeoutTimer.start(new Runnable() {
                        @Override
                        public void run() {
                            notifyError(AdError.TIMEOUT, "Request timeout", "");
                        }
                    }, getLoadTimeout(), TimeUnit.SECONDS);

                    RequestListener<String> callback = new RequestListener<String>() {

                        @Override
                        public void onRequestFinished(final String result) {

                            // We need to make sure that we are on the UI thread since we don't know
                            // which thread called back.
                            ThreadPool.executeInMain(new Runnable() {

                                @Override
                                public void run() {

                                    try {

                                        // A response that arrives after the timeout has fired is
                                        // ignored, so the listener never gets both a timeout and a
                                        // load.
                                        if (!timeoutTimer.isFired()) {

                                            if (!NetworkAccessTools.isNetworkAvailable(getContext())) {

                                                notifyError(AdError.NETWORK_NOT_AVAILABLE, "Network unavailable", "");
                                            }
                                            else {

                                                // The timer restarts here, so the measured duration
                                                // covers rendering of the fetched content and not
                                                // the download.
                                                loadTimer = new OperationTimer();

                                                String data = result;
                                                String baseUrl = cached ? url : null;
                                                loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
                                            }
                                        }
                                    }
                                    catch (Throwable throwable) {

                                        // Failures are routed to handleError, so the listener gets
                                        // onError instead of an exception escaping on the UI
                                        // thread.
                                        handleError(throwable, url);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onRequestFailed(final NorneRaException error) {

                            handleError(error, url);
                        }
                    };

                    if (cached) {

                        RequestApi.requestHtml(getContext(), url, callback);
                    }
                    else {

                        // The string is not a URL: it is used as the content itself.
                        callback.onRequestFinished(url);
                    }
                }
                catch (Throwable e) {

                    handleError(e, url);
                }
            }
        });
    }

    // ////////////////
    // Helping methods
    // ///////////////

    /**
     * Verify that we can load the ad.
     * @param adContent the {@link Advertisement} to check and load
     * @return the ad is loadable.
     */
    private boolean validateAd(final Advertisement adContent) {

        boolean isLoadable = false;

        // Loading must start on the main thread. Every rejection is reported to the listener
        // rather than thrown.
        if (!Validator.isMainThread()) {

            notifyError(AdError.INTERNAL_ERROR, "LoadAd must be called on the MainThread", null);
        }
        else if (adContent == null) {

            notifyError(AdError.INTERNAL_ERROR, "Missing Ad on AdWebView", null);
        }
        else if (adContent.getAdType() == null) {

            notifyError(AdError.INTERNAL_ERROR, "Missing AdType on AdWebView", null);
        }
        else {

            isLoadable = true;
        }

        return isLoadable;
    }

    /**
     * Callback on the UI error if we could handle the error by another Error or Internal Error.
     * @param throwable {@link Throwable} from the callback.
     * @param url URL that was loading
     */
    private void handleError(final Throwable throwable, final String url) {

        // Errors that NorneRaException classifies as handled are mapped without logging.
        // NetworkException becomes NETWORK_NOT_AVAILABLE, and everything else becomes
        // INTERNAL_ERROR.
        if (!NorneRaException.isUnhandledError(throwable)) {

            AdError error;

            if (throwable instanceof NetworkException) {

                error = AdError.NETWORK_NOT_AVAILABLE;
            }
            else {

                error = AdError.INTERNAL_ERROR;
            }

            notifyError(error, NorneRaException.getFormattedMessage(throwable), url);
        }
        else {

            // Only unhandled errors are logged, and they always surface as INTERNAL_ERROR.
            ErrorLogger.log("AdWebView", throwable);

            notifyError(AdError.INTERNAL_ERROR, NorneRaException.getFormattedMessage(throwable), url);
        }
    }

    /**
     * Notify the listener that an error have been encounter while loading the ad.
     * @param error the type of error
     * @param errorMessage custom error message
     * @param url URL that we are currently loading when encounter an error.
     */
    private void notifyError(final AdError error, final String errorMessage, final @Nullable String url) {

        // The timer is cancelled immediately, on the calling thread, so that a timeout still
        // pending cannot fire a second error. The listener is always called on the UI thread.
        timeoutTimer.stop();

        ThreadPool.executeInMain(new Runnable() {
            @Override
            public void run() {

                // The page load is stopped before the listener is told, so a late onPageFinished
                // cannot follow the error.
                stopLoading();

                if (adListener != null) {

                    adListener.onError(AdWebView.this, error, errorMessage, url);
                }
            }
        });
    }

    /**
     * Getter on the loading duration.
     * @return the current loading duration since the load call has started.
     */
    public long getLoadingDuration() {

        // Returns 0 before any page or content load has started.
        return loadTimer != null ? loadTimer.getDuration() : 0;
    }

    /**
     * Create a AdWebViewClient for this AdWebView that will handle specific event.
     * @param adListener the WebViewClient that will trigger event. Callbacks are triggerred on the UI thread only.
     * {@link AdWebView.AdListener}
     */
    public void setAdWebViewClient(final AdListener adListener) {

        this.adListener = adListener;
    }

    /**
     * Map webView error into the {@link AdError} error.
     * @param errorCode the error returned from the webview. @see WebViewClient#onReceivedError(WebView, int, String,
     * String)
     * @return {@link AdError} associated to the webview errorCode.
     */
    private AdError mapErrorCode(final int errorCode) {

        AdError error;
        switch (errorCode) {
        case WebViewClient.ERROR_AUTHENTICATION:
            error = AdError.UNAUTHORIZED;
            break;
        // These WebView error codes are reported as a network failure.
        case -6:
        case -11:
            error = AdError.NETWORK_NOT_AVAILABLE;
            break;
        case WebViewClient.ERROR_TIMEOUT:
            error = AdError.TIMEOUT;
            break;
        default:
            // Codes that are not mapped are logged so they can be investigated, and then reported
            // as INTERNAL_ERROR.
            DevLogger.i("AdRequest failed. WebView error code: " + errorCode);
            error = AdError.INTERNAL_ERROR;
            break;
        }

        return error;
    }

    /**
     * Returns the ad loaded in this {@link AdWebView}
     * @return the current {@link Advertisement}
     */
    public Advertisement getAd() {

        return this.ad;
    }

    /**
     * Call whenever the Ad has been loaded. Reports the loading duration to AdTracker
     */
    public void trackLoaded() {

        if (ad != null) {

            // Does nothing when no ad has been set.
            AdsDependencyLocator.getAdsModule().trackWebViewLoading(ad, getLoadingDuration(), System.currentTimeMillis());
        }
    }

    /**
     * Call whenever an Ad has an error. Allow AdTracker to track when error occurs
     */
    public void trackError(AdError error, String errorMessage) {

        if (ad != null) {

            AdsDependencyLocator.getAdsModule().trackWebViewLoadingError(ad, getLoadingDuration(), errorMessage);
        }
    }

    public long getLoadTimeout() {

        // The timeout is in seconds: 10 by default, 15 for full-screen ads and 25 for notification
        // ads. Full-screen takes precedence when a type is both. This assumes a non-null type,
        // which validateAd checks.
        long loadTimeout = 10;

        if (getAd() != null) {

            if ("interstitial".equals(getAd().getContentType())) {

                loadTimeout = 15;
            }
            else if ("notification".equals(getAd().getAdType())) {

                loadTimeout = 25;
            }
        }

        return loadTimeout;
    }
}
