/*
 * Declares the analytics callbacks that ad code calls to report what happened to an ad: loads,
 * requests and their failures, web view loading, clicks and click positions, impressions, page
 * views, returns to the app, rewards, video and custom events. It also has a call that restarts
 * transmission of recorded events. AdEventTracker implements it by turning each call into an event
 * map.
 */
package com.nornera.android.ads.private_;

import android.graphics.PointF;

import com.nornera.android.ads.rewarded.Reward;
import com.nornera.android.ads.video.VideoEvent;
import com.nornera.android.core.communication.RequestOverview;

import java.util.Map;

public interface AdEventListener2
{

    /**
     * Called to begin sending recorded events again; AdEventTracker invalidates any pending
     * schedule before creating a new one.
     */
    void restartTransmissions();

    void trackClick(Advertisement advertisement, long responseTime);

    void trackWebViewLoading(Advertisement advertisement, long webviewLoadingTime, long timestamp);

    void trackWebViewLoadingError(Advertisement advertisement, long timeout, String exceptionMessage);

    /**
     * The flag tells whether the ad loaded; the tracker stores it under "success".
     */
    void trackAdLoad(Advertisement advertisement, long loadTime, boolean success);

    void trackClickCoordinates(Advertisement advertisement, PointF coordinates, boolean onAd, String origin, String destination, long timestamp);

    void trackScreenImpression(Advertisement ad, ViewTimeTracker viewInfo);

    void trackReward(Advertisement advertisement, Reward reward);

    void trackVideoEvent(Advertisement advertisement, VideoEvent videoEvent, Map<String, Object> extra);

    void trackCustomEvent(Advertisement advertisement, String name, Map<String, Object> extra);

    void trackClickError(Advertisement advertisement, Throwable error);

    void trackRequestOverview(RequestOverview requestOverview);

    /**
     * The first argument identifies the request; AdEventTracker uses it as the session id of the
     * event.
     */
    void trackAdRequest(String requestId, long duration, String requestTargetId, Advertisement ad);

    void trackAdRequestFailure(String requestId, long duration, String message, String requestTargetId);

    void trackImpression(Advertisement advertisement, long responseTime);

    void trackImpressionError(Advertisement advertisement, Throwable error);

    void trackBackToApp(Advertisement advertisement, long responseTime);

    void trackBackToAppError(Advertisement advertisement, Throwable error);

    void trackPageView(Advertisement advertisement, long responseTime);

    void trackPageViewError(Advertisement advertisement, Throwable error);

    void trackPageLoad(Advertisement advertisement, long responseTime);
}
