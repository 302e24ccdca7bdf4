/*
 * The constructor builds the player and the overlay, starts loading the video and shows the
 * controls. From then on two inner listeners drive the view: PlayerEvents turns player callbacks
 * into tracking and state flags, and ControlEvents handles the overlay's buttons. The flags
 * videoReady, controlsReady, playing, completed and stopped are shared by both listeners and by
 * resume, pause and destroy, which the host calls from its lifecycle. onReady fires only after
 * both the video and the controls report ready, in either order.
 */
package com.nornera.android.ads.video;

import android.content.Context;
import android.widget.FrameLayout;

import com.nornera.android.ads.core.AdClickUrl;
import com.nornera.android.ads.private_.AdsDependencyLocator;
import com.nornera.android.ads.private_.VideoAdvertisement;
import com.nornera.android.ads.private_.VideoTrackingUrls;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.util.Pair;

import in.ubee.api.ads.AdError;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A video ad as the ad content view shows it: the player ({@link NorneRaVideoView}) under its
 * controls ({@link VideoViewOverlay}). It is ready once the video file is loaded and the controls
 * are up; the controls' button skips the video (the ad's time_to_skip, in ms, when shorter than the
 * video) or closes it at its end. Playback events go to the ad's video tracking urls and the ads
 * analytics.
 */
public class VideoAdView extends FrameLayout
{
    /** What the ad content view hears of the video ad. */
    public interface Listener
    {
        void onReady();

        void onClick(AdClickUrl click);

        void onClose();

        void onError(AdError error);
    }

    private final VideoAdvertisement ad;

    private final Listener listener;

    private final NorneRaVideoView player;

    private final VideoViewOverlay overlay;

    private final VideoTrackingUrls urls;

    /**
     * Progress urls already sent. Progress is reported over and over, and this set keeps each
     * progress url to one request.
     */
    private final Set<String> progressUrlsSent = new HashSet<>();

    /**
     * playing records whether play was last requested. Nothing clears stopped, so once the view is
     * stopped, resume does nothing.
     */
    private boolean videoReady, controlsReady, playing, completed, stopped;

    public VideoAdView(Context context, VideoAdvertisement ad, Listener listener) throws InvalidMappingException
    {
        super(context);
        this.ad = ad;
        // An ad without tracking urls gets an empty set built from an empty JSON object, so urls
        // itself is never null. Its lists may still be null, which track and onProgress handle.
        this.urls = ad.getVideoTrackingUrls() != null ? ad.getVideoTrackingUrls() : new VideoTrackingUrls(new JSONObject());
        this.listener = listener;
        player = new NorneRaVideoView(context);
        overlay = new VideoViewOverlay(context);
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // A missing duration counts as 0, which also makes the ad unskippable, since no skip time
        // can be below 0. For example, with duration 30000 and time_to_skip 5000 the ad is
        // skippable with a 5000 countdown; with time_to_skip 30000 it is not, and the countdown
        // runs 30000.
        int duration = ad.getVideoDuration() != null ? ad.getVideoDuration() : 0;
        boolean skippable = ad.getTimeToSkip() != null && ad.getTimeToSkip() < duration;
        player.setAutoplaySoundEnabled(ad.isAutoplaySoundEnabled());
        player.setVideoListener(new PlayerEvents());
        player.loadVideo(ad.getVideoUrl(), duration);
        // The countdown runs to the skip time when the ad is skippable, otherwise to the end of
        // the video. The third argument is 1 for a skippable ad and 0 otherwise.
        overlay.show(skippable ? ad.getTimeToSkip() : duration, ad.isAutoplaySoundEnabled(), skippable ? 1 : 0,
                ad.getVideoBanner(), player.getVideoEventReporter(), new ControlEvents());
    }

    /**
     * Plays only once the video is loaded, before it completes or stops, and only when not already
     * playing. This way repeated lifecycle resumes don't call play again.
     */
    public void resume()
    {
        if (videoReady && !completed && !stopped && !playing)
        {
            playing = true;
            player.play();
        }
    }

    /**
     * Pauses only a playing video, so a pause before the video is ready or after a stop does
     * nothing.
     */
    public void pause()
    {
        if (playing)
        {
            playing = false;
            player.pause();
        }
    }

    /**
     * Stops playback for good; later resume calls are ignored.
     */
    public void destroy()
    {
        stop();
    }

    /** The back key is used (ignored) while the video can be neither skipped nor closed. */
    public boolean onBackPressed()
    {
        return !completed && overlay.countdownButton != null && !overlay.countdownButton.isEnabled();
    }

    /**
     * The stopped flag makes repeated stops, such as a close followed by destroy, call player.stop
     * only once.
     */
    private void stop()
    {
        if (!stopped)
        {
            stopped = true;
            playing = false;
            player.stop();
        }
    }

    /**
     * Both ready callbacks call this, so whichever arrives second fires onReady.
     */
    private void readyIfLoaded()
    {
        if (videoReady && controlsReady)
        {
            listener.onReady();
        }
    }

    /**
     * A null event skips analytics and only sends the urls. A null or empty url list skips the
     * request. The two steps are independent of each other.
     */
    private void track(VideoEvent event, List<String> urls, Map<String, Object> extra)
    {
        if (event != null)
        {
            AdsDependencyLocator.getAdsModule().trackVideoEvent(ad, event, extra);
        }
        if (urls != null && !urls.isEmpty())
        {
            AdsDependencyLocator.getAdsOptions().sendRequest(urls, null);
        }
    }

    private class PlayerEvents extends NorneRaVideoView.VideoEventListener
    {
        @Override
        public void onVideoReady()
        {
            videoReady = true;
            readyIfLoaded();
        }

        @Override
        public void onStart()
        {
            track(VideoEvent.START, urls.getStartedUrls(), null);
        }

        @Override
        public void onResume()
        {
            // Resume, pause and replay only send their urls; none of them has an analytics event.
            track(null, urls.getPlayingUrls(), null);
        }

        @Override
        public void onPause()
        {
            track(null, urls.getPausedUrls(), null);
        }

        @Override
        public void onReplay()
        {
            track(null, urls.getRestartUrls(), null);
        }

        @Override
        public void onProgress(int progress)
        {
            if (urls.getProgressUrls() != null)
            {
                for (Pair<String, String> progressUrl : urls.getProgressUrls())
                {
                    // The second part of each pair is the threshold, parsed as an int and compared
                    // with the player's progress. The set's add succeeds only the first time for a
                    // url. For example, with threshold "10", progress 12 and then 15 sends the url
                    // once.
                    if (progress >= Integer.parseInt(progressUrl.getSecond()) && progressUrlsSent.add(progressUrl.getFirst()))
                    {
                        track(null, Collections.singletonList(progressUrl.getFirst()), null);
                    }
                }
            }
        }

        @Override
        public void onFirstQuartile()
        {
            track(VideoEvent.FIRST_QUARTILE, urls.getFirstQuartileUrls(), null);
        }

        @Override
        public void onMidpoint()
        {
            track(VideoEvent.MIDPOINT, urls.getMidpointUrls(), null);
        }

        @Override
        public void onThirdQuartile()
        {
            track(VideoEvent.THIRD_QUARTILE, urls.getThirdQuartileUrls(), null);
        }

        @Override
        public void onComplete()
        {
            // Once completed is set, the close button closes without a SKIP event, and resume no
            // longer plays.
            completed = true;
            track(VideoEvent.COMPLETE, urls.getCompletedUrls(), null);
        }

        @Override
        public void onMute()
        {
            track(VideoEvent.MUTE, urls.getMuteUrls(), null);
        }

        @Override
        public void onUnmute()
        {
            track(VideoEvent.UNMUTE, urls.getUnmuteUrls(), null);
        }

        @Override
        public void onStop(int maxPosition)
        {
            // The player passes the furthest position it reached, which goes to analytics as
            // max_position.
            track(VideoEvent.CLOSE, urls.getTimeSpentViewingUrls(), Collections.<String, Object>singletonMap("max_position", maxPosition));
        }

        @Override
        public void onError(AdError error, String message)
        {
            // String.valueOf turns a null message into "null".
            track(VideoEvent.ERROR, urls.getErrorUrls(), Collections.<String, Object>singletonMap("error_msg", String.valueOf(message)));
            // The error is tracked first, then the listener hears of it.
            listener.onError(error);
        }
    }

    private class ControlEvents extends VideoViewOverlay.OverlayListener
    {
        @Override
        void onShown()
        {
            controlsReady = true;
            readyIfLoaded();
        }

        @Override
        void onCloseClick()
        {
            // Closing before the video completes counts as a skip; closing after completion only
            // closes.
            if (!completed)
            {
                track(VideoEvent.SKIP, urls.getSkipUrls(), null);
            }
            // Playback stops before the listener is told of the close.
            stop();
            listener.onClose();
        }

        @Override
        void onMuteChanged(boolean muted)
        {
            // The overlay's mute toggle is applied to the player.
            if (muted)
            {
                player.mute();
            }
            else
            {
                player.unmute();
            }
        }

        @Override
        void onAdClick(String actionId)
        {
            // The click-through urls are sent first, then the listener gets a click built from the
            // ad and the action id.
            track(null, urls.getClickThruUrls(), null);
            listener.onClick(AdClickUrl.forLabel(ad, actionId));
        }

        @Override
        void onError(AdError error)
        {
            // Overlay errors go to the listener without tracking, unlike player errors.
            listener.onError(error);
        }
    }
}
