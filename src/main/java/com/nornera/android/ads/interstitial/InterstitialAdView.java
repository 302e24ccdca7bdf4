/*
 * A full-screen interstitial view that loads ad data into its content view and reports progress to
 * an optional InterstitialAdListener. Its load callback starts viewability tracking once the ad
 * has loaded and answers viewability queries from the same tracker. Ready, click, close and error
 * events are forwarded only when a listener is set. destroy stops the tracker before the base
 * teardown.
 */
package com.nornera.android.ads.interstitial;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.blockButton;
import com.nornera.android.ads.private_.AdData;
import com.nornera.android.ads.private_.ViewabilityTracker;

/**
 * View that shows interstitial ads.
 */
public class InterstitialAdView extends AdContentView {

    /**
     * Optional: every callback checks for null, so events that arrive before setAdListener are
     * dropped.
     */
    private InterstitialAdListener adListener;

    @VisibleForTesting
    protected ViewabilityTracker viewabilityTracker;

    public InterstitialAdView(Context context) {
        super(context);
        // Gives the view a translucent background and enables its close control from construction.
        setBackgroundResource(R.color.ilm_black_translucent);
        setCloseEnabled(true);
        viewabilityTracker = new ViewabilityTracker();
    }

    public void load(final AdData adData) {
        loadFrom(adData, new blockButton.LoadCallback() {
            @Override
            public void onLoaded(AdData adData) {
                // Tracking starts before the listener hears that the view is ready, so viewability
                // queries already have a tracker running.
                viewabilityTracker.startTracking(adData, InterstitialAdView.this);
                if (adListener != null) {
                    adListener.onAdViewReady(InterstitialAdView.this);
                }
            }

            @Override
            public boolean isViewable(AdData adData) {
                // Viewability decisions for the loaded ad are answered by the same tracker that
                // was started on load.
                return viewabilityTracker.isViewable(adData);
            }

            @Override
            public void onClicked() {
                if (adListener != null) {
                    adListener.onAdViewClicked(InterstitialAdView.this);
                }
            }

            @Override
            public void onClosed() {
                if (adListener != null) {
                    adListener.onAdViewClosed(InterstitialAdView.this);
                }
            }

            @Override
            public void onError(AdError adError) {
                if (adListener != null) {
                    adListener.onAdError(InterstitialAdView.this, adError);
                }
            }
        });
    }

    /**
     * Sets an ad listener.
     * @param adListener: the ad interact listener
     */
    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void destroy() {
        // Stops tracking first and then lets the base class release the view.
        viewabilityTracker.stopTracking();
        super.destroy();
    }

    @VisibleForTesting
    protected InterstitialAdListener getInterstitialAdViewListener() {
        return adListener;
    }

    @VisibleForTesting
    protected ViewabilityTracker getViewabilityTracker() {
        return viewabilityTracker;
    }

    @VisibleForTesting
    protected void setViewabilityTracker(ViewabilityTracker viewabilityTracker) {
        // Swaps the tracker used by later loads and by destroy; a tracker that an earlier load
        // started is not stopped here.
        this.viewabilityTracker = viewabilityTracker;
    }
}
