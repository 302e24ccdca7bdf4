/*
 * Hosts a popup offer in a transparent web view, so the screen underneath stays visible around the
 * page. The ad is looked up lazily from the PopupOfferAd registry, using the id passed in the
 * intent under PopupOfferAd.TAG. validateReady closes the activity when that ad is not ready. The
 * bridge overrides delegate to BaseActivity and carry @JavascriptInterface so page script can call
 * them. Each click path ends in click, which reports the click with the current impression id and
 * opens the offer's tracking URL. An impression is reported once content is created, and
 * onAdShowed fires on the first finished page load.
 */
package ly.persona.sdk;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import ly.persona.sdk.util.DeviceInfo;
import ly.persona.sdk.model.PersonaError;

public final class PopupOfferActivity extends BaseActivity {

    @SuppressWarnings("unused")
    @JavascriptInterface
    @Override
    public void closeAd() {
        super.closeAd();
    }

    @SuppressWarnings("unused")
    @Deprecated
    @JavascriptInterface
    @Override
    public void doAction(String category, String tag) {
        super.doAction(category, tag);
    }

    @NonNull
    @Override
    protected AdContainer getAd() {
        // Always yields the PopupOfferAd selected by the intent extra.
        return getPopupOfferAd();
    }

    @SuppressWarnings("unused")
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    @Override
    public void replay() {
        super.replay();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    @Override
    public void reportFinished() {
        super.reportFinished();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    @Override
    public void skipAd() {
        super.skipAd();
    }

    @Override
    protected void onContentCreated(RelativeLayout container, Bundle savedInstanceState) {
        super.onContentCreated(container, savedInstanceState);
        // Reported after the base class has built the content.
        reportImpression();
    }

    @Override
    protected void setupLayout(RelativeLayout frame) {
        super.setupLayout(frame);
        // The web view, the frame and the window are all made transparent; leaving any one opaque
        // would cover the screen behind the popup.
        webView.setBackgroundColor(Color.TRANSPARENT);
        frame.setBackgroundColor(Color.TRANSPARENT);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @NonNull
    protected PopupOfferAd getPopupOfferAd() {
        // Resolved once and kept in ad. A missing extra gives null, which get maps to the empty
        // id, and that instance fails isReady.
        if (ad == null) {
            String adId = getIntent().getStringExtra(PopupOfferAd.TAG);
            ad = PopupOfferAd.get(adId);
        }
        return (PopupOfferAd) ad;
    }

    @Override
    protected void validateReady() {
        // Any failing isReady condition, not only an empty id, leads here. The listener gets code
        // 1 and the activity closes.
        if (!getPopupOfferAd().isReady()) {
            if (getAdListener() != null) {
                getAdListener().onAdFailed(
                        PersonaError.create(
                                1,
                                "placementId should not be empty."));
            }
            Logger2.warn("placementId should not be empty.");
            finish();
        }
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The adShowed flag limits onAdShowed to the first finished page, even when the
                // page navigates again.
                if (getAdListener() != null && !adShowed) {
                    getAdListener().onAdShowed();
                    adShowed = true;
                }
                // Only URLs that DeviceInfo accepts as valid are passed on to handleUrl.
                if (DeviceInfo.isValidUrl(url)) {
                    handleUrl(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (getAdListener() != null) {
                    // Each load error is reported as code 3; the activity stays open.
                    getAdListener().onAdFailed(PersonaError.create(3, "Error while loading"));
                }
            }
        };
    }

    @Override
    protected void closeOnRequest() {
        finish();
    }

    protected void reportImpression() {
        // The impression id comes from the ad's current offer and is null when no offer is held.
        getPopupOfferAd().reportImpressionStarted(getPopupOfferAd().getImpressionId());
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void click(String url) {
        // The url argument is ignored; the tracking URL stored on the ad is opened instead.
        click();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    @Override
    public void reportClick() {
        click();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    @Override
    public void click() {
        // Null when the ad's offer is invalid. The click is reported before the URL is opened.
        String trackingUrl = getPopupOfferAd().getTrackingUrl();
        getPopupOfferAd().reportAdClicked(getPopupOfferAd().getImpressionId());
        openUrl(trackingUrl);
    }
}
