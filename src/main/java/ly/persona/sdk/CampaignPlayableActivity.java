/*
 * Full-screen activity showing the cached campaign of the CampaignAd named by its "CampaignAd"
 * extra. On content creation it sizes and adds a top-right overlay of close button, countdown text
 * and circular progress. It then hides close, applies the "ort" orientation, reports the
 * impression start and, for non-video entries, counts down 30 s for rewarded ads or 5 s otherwise.
 * When the countdown ends the close button appears. Methods marked @JavascriptInterface let the
 * page report clicks, finish, skip, replay and close. The timer follows pause and resume, and
 * onDestroy tells CampaignAd the showing ended.
 */
package ly.persona.sdk;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import ly.persona.sdk.model.PersonaError;
import ly.persona.sdk.util.ActivityUtils;
import ly.persona.sdk.util.CountdownTimer;
import ly.persona.sdk.util.DeviceInfo;
import ly.persona.sdk.views.CircularProgressView;

public class CampaignPlayableActivity extends BaseActivity {

    @VisibleForTesting
    protected ImageView closeButton;

    protected CircularProgressView progressView;
    protected float density;
    protected int progressWidth;
    protected int progressHeight;
    protected TextView timerText;

    protected final int rewardedDurationSec = 30;
    protected final int interstitialDurationSec = 5;

    protected final int landscapeOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    protected final int unsetValue = -1;

    /**
     * Drives the countdown overlay; created in the constructor, while the views it touches are
     * created later in addOverlayViews.
     */
    private CountdownTimer timerListener;

    public CampaignPlayableActivity() {
        // countdown timer that reveals the close button when finished
        timerListener = new CountdownTimer() {
            @Override
            public void onTick(long ms) {
                // Whole seconds, truncated: 4,700 ms left shows 4.
                int sec = (int) (ms / 1000);
                timerText.setText(String.valueOf(sec));
                progressView.setProgress(sec);
            }

            @Override
            public void onFinish() {
                // Also called directly by resetTimer to reveal close at once.
                progressView.setVisibility(View.GONE);
                CampaignPlayableActivity.this.setCloseVisible(true);
                timerText.setVisibility(View.GONE);
            }
        };
    }

    @Override
    protected void onContentCreated(RelativeLayout viewGroup, Bundle savedInstanceState) {
        // Order matters: sizes feed the progress layout, the overlay creates closeButton before it
        // is hidden, and startImpression's countdown needs the overlay views.
        super.onContentCreated(viewGroup, savedInstanceState);
        calculateSizes();
        addOverlayViews(viewGroup);
        setCloseVisible(false);
        applyOrientation();
        startImpression();
        getCampaignAd().onActivityStarted();
    }

    protected void applyOrientation() {
        // With no "ort" extra the orientation is left unchanged.
        String inOrt = getIntent().getStringExtra("ort");
        if (inOrt != null) {
            switch (inOrt) {
                case "all":
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;

                case "portrait":
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;

                case "landscape":
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;

                default: // use current orientation
                    // Falls back to sensor orientation when the intent carries no "currentOrt"
                    // value.
                    int currentOrt = getIntent().getIntExtra("currentOrt", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    setRequestedOrientation(currentOrt);
            }
        }
    }

    protected void calculateSizes(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Diagonal in inches from pixels divided by dots per inch. For 1080x1920 at density 3, dpi
        // is 480, so width 2.25 in, height 4.0 in and diagonal about 4.59 in; density stays 3 and
        // the progress view is 81 px square.
        double dpi = dm.density * 160f;
        double wi = Math.pow(dm.widthPixels / dpi, 2);
        double hi = Math.pow(dm.heightPixels / dpi, 2);
        double screenInches = Math.sqrt(wi + hi);
        density  = getResources().getDisplayMetrics().density;

        // Screens over 6 inches double the scale so the overlay is drawn larger.
        if (screenInches > 6.0) {
            density  = 2 * density;
        }

        progressWidth = (int) (density * 27);
        progressHeight = (int) (density * 27);
    }

    protected void addOverlayViews(RelativeLayout viewGroup) {
        // setup "close" button, countdown timer
        RelativeLayout progressLayout = new RelativeLayout(getApplicationContext());
        RelativeLayout.LayoutParams pLayoutLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Margins are raw pixels and are not scaled by density.
        pLayoutLP.setMargins(0, 15, 15, 0);

        RelativeLayout.LayoutParams timeLeftParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        timeLeftParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        closeButton = new ImageView(getApplicationContext());
        closeButton.setImageResource(R.drawable.close);
        closeButton.setBackgroundResource(R.drawable.close);
        closeButton.setOnClickListener(closeClickListener);
        closeButton.setVisibility(View.VISIBLE);

        // Close button and timer text share the centered params, so they sit in the same spot and
        // are shown in turn.
        progressLayout.addView(closeButton, timeLeftParams);

        timerText = new TextView(getApplicationContext());
        timerText.setBackgroundColor(Color.TRANSPARENT);
        timerText.setTextColor(Color.WHITE);
        timerText.setShadowLayer(1.5f, -1, 1, Color.LTGRAY);
        // Placeholder text; startCountdown's ticks replace it.
        timerText.setText(String.valueOf(interstitialDurationSec));
        timerText.setVisibility(View.GONE);

        progressLayout.addView(timerText, timeLeftParams);

        progressView = new CircularProgressView(getApplicationContext());
        RelativeLayout.LayoutParams progressLP = new RelativeLayout.LayoutParams(progressWidth, progressHeight);
        progressLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressLayout.addView(progressView, progressLP);
        progressView.setIndeterminate(false);
        progressView.setColor(Color.WHITE);
        // At least 1 px; density 0.5 gives 0.85, which truncates to 0 and is raised to 1.
        int pthickness = (int) (1.7 * density);
        if (pthickness < 1) {
            pthickness = 1;
        }
        progressView.setThickness(pthickness);

        viewGroup.addView(progressLayout, pLayoutLP);
    }

    @VisibleForTesting
    protected void setCloseVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        closeButton.setVisibility(visibility);
        // The enabled state follows visibility too.
        closeButton.setEnabled(visible);
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onCloseClicked();
        }
    };

    protected void onCloseClicked() {
        closeAd();
    }

    @Override
    protected void validateReady() {
        // Without a ready ad the listener gets code 1 and the activity closes.
        if (!getCampaignAd().isReady()) {
            if (getAdListener() != null) {
                getAdListener().onAdFailed(PersonaError.create(1, "Use load() first before show()"));
            }
            Logger2.error("Use load() first before show()");
            finish();
        }
    }

    @Override
    @NonNull
    protected AdContainer getAd() {
        return getCampaignAd();
    }

    @NonNull
    protected CampaignAd getCampaignAd() {
        // Resolved lazily from the intent; a missing extra resolves to the "" instance, which is
        // never ready.
        if (ad == null) {
            String placementId = getIntent().getStringExtra("CampaignAd");
            ad = CampaignAd.get(placementId);
        }
        return (CampaignAd) ad;
    }

    protected void startImpression() {
        // The impression start is reported before the countdown begins.
        getCampaignAd().reportImpressionStarted(getCampaignAd().getImpressionId());
        startCountdown();
    }

    @Override
    @JavascriptInterface
    public void reportClick() {
        getCampaignAd().reportAdClicked(getCampaignAd().getImpressionId());

        // The tracking URL is always opened; the app store is opened as well when an app id
        // exists.
        openTrackingUrl(getCampaignAd().getTrackingUrl());
        if (hasAndroidAppId()) {
            openAppStore(getCampaignAd().getAndroidAppId());
        }
    }

    @Override
    @JavascriptInterface
    public void reportFinished() {
        getCampaignAd().reportImpressionFinished(getCampaignAd().getImpressionId());
        // Finishing the ad ends the countdown and reveals close.
        resetTimer();
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String redirectUrl) {
                Logger2.trace("RedirectUrl: "  + redirectUrl);
                boolean result;
                // Matching redirects are always consumed, even when not opened: with an app id the
                // store was already opened by reportClick, and a finishing activity opens nothing.
                if (DeviceInfo.shouldRedirect(redirectUrl)) {
                    if (hasAndroidAppId()) {
                        Logger2.trace("Redirecting finished");
                    } else if (ActivityUtils.isFinishing(CampaignPlayableActivity.this)){
                        Logger2.trace("Activity is Finishing, Redirecting finished");
                    } else {
                        CampaignPlayableActivity.this.openUrl(redirectUrl);
                    }
                    result = true;
                } else {
                    result = super.shouldOverrideUrlLoading(view, redirectUrl);
                }
                return result;
            }
        };
    }

    private boolean hasAndroidAppId() {
        String androidAppId = getCampaignAd().getAndroidAppId();
        return !TextUtils.isEmpty(androidAppId);
    }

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
    public void doAction(String action, String param) {
        super.doAction(action, param);
    }

    @Override
    @JavascriptInterface
    public void skipAd() {
        super.skipAd();
    }

    @Override
    @JavascriptInterface
    public void replay() {
        super.replay();
    }

    @Override
    protected void onSkipped(){
        finish();
    }

    @Override
    protected void cleanUpViews(){
        // Views are removed before base cleanup, then the countdown is stopped.
        rootLayout.removeAllViews();
        super.cleanUpViews();
        resetTimer();
    }

    @Override
    public void onBackPressed() {
        // back press is ignored while a rewarded ad hides its close button
        if (!getCampaignAd().isRewarded() || (closeButton.getVisibility() == View.VISIBLE && getCampaignAd().isRewarded())) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after base teardown so CampaignAd's cache records the shown entry.
        getCampaignAd().onActivityFinished();
    }

    protected void pauseTimer() {
        // Video entries never use this countdown.
        if (!getCampaignAd().isVideo()) {
            timerListener.pause();
        }
    }

    protected void resumeTimer() {
        // Resumes only a paused countdown, so a finished or unstarted one stays as it is.
        if (!getCampaignAd().isVideo() && timerListener.isPaused()) {
            timerListener.resume();
        }
    }

    protected void startCountdown() {
        if (!getCampaignAd().isVideo()) {
            // Stops any running countdown first. resetTimer's onFinish shows close and hides the
            // counter, so the next three lines hide and show them again.
            resetTimer();
            closeButton.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.VISIBLE);
            // Rewarded gives 30 s (30,000 ms), others 5 s; progress starts full at that max.
            int countDown = getCampaignAd().isRewarded() ? rewardedDurationSec : interstitialDurationSec;
            progressView.setMaxProgress(countDown);
            progressView.setProgress(progressView.getMaxProgress());
            long time = TimeUnit.SECONDS.toMillis(countDown);
            timerListener.setDuration(time);
            timerListener.start();
        }
    }

    private void resetTimer() {
        if (!getCampaignAd().isVideo()) {
            // The report methods can arrive on a non-UI thread, so view changes are posted to the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timerListener.cancel();
                    // Invoked directly so close appears immediately instead of waiting for the
                    // countdown.
                    timerListener.onFinish();
                }
            });
        }
    }

}
