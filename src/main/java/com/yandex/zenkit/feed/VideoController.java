/*
 * Plays a feed item's video in a YouTubePlayerFragment added into a given container view. It keeps
 * up to 50 playback positions by video id so a video resumes where it was left. It also reports
 * play, pause and end events and stats for the current item to FeedController. play adds the
 * fragment and starts initialization, and onInitializationSuccess loads the video at the saved
 * position. The playback callbacks save the position and report only once the duration is known.
 * stop removes the fragment and clears the current item and the player.
 */
package com.yandex.zenkit.feed;

import android.app.Activity;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

import zen.Logger2;
import zen.FeedController;
import zen.FeedItem;
import zen.PlaybackPosition;
import zen.ViewUtils;

public class VideoController implements YouTubePlayer.OnInitializedListener, YouTubePlayer.PlaybackEventListener {
    private static final Logger2 logger = FeedController.logger;
    
    private YouTubePlayerFragment playerFragment;
    private FeedController feedController;
    private LruCache positionCache;
    private FeedItem currentItem;
    private YouTubePlayer player;
    
    /**
     * Returns 0 when nothing is saved or the video had played to its end. For example, 30000 of
     * 30000 resumes at 0, while 12000 of 30000 resumes at 12000.
     */
    private int getSavedPosition(String videoId) {
        PlaybackPosition pp = (PlaybackPosition) positionCache.get(videoId);
        return pp == null ? 0 : (pp.position == pp.duration ? 0 : pp.position);
    }

    /**
     * The empty id stands for "no current item", and savePlaybackState then saves nothing.
     */
    private String getCurrentVideoId() {
        return currentItem == null ? "" : currentItem.card.video.id;
    }

    public void openYoutube(View view, String uri) {
        FeedController.openUrl(view, uri);
    }

    /**
     * Unlike getSavedPosition, this returns the raw saved position, even when it equals the
     * duration.
     */
    public int getCorrectPosition(FeedItem item) {
        String videoId = item.card.video.id;
        PlaybackPosition pp = (PlaybackPosition) positionCache.get(videoId);
        return pp == null ? 0 : pp.position;
    }

    public int getWrappedPosition(FeedItem item) {
        return getSavedPosition(item.card.video.id);
    }

    /**
     * A video that is playing is first paused through onPaused, so its position is saved and the
     * pause reported before teardown. Nulling the player makes isPlaying false afterwards.
     */
    public void stop() {
        if (playerFragment != null) {
            if (isPlaying()) {
                onPaused();
            }

            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state.
            playerFragment.getFragmentManager().beginTransaction().remove(playerFragment).commitAllowingStateLoss();
            currentItem = null;
            playerFragment = null;
            player = null;
        }
    }

    /**
     * Any earlier playback is stopped first. The view's id names the container the fragment is
     * added to, so the view must have an id. If no activity is found, nothing new starts.
     */
    public void play(View view, FeedItem item) {
        if (playerFragment != null) {
            stop();
        }

        Activity activity = ViewUtils.findActivity(view);
        if (activity != null) {
            currentItem = item;
            playerFragment = new YouTubePlayerFragment();
            activity.getFragmentManager().beginTransaction().add(view.getId(), playerFragment).commitAllowingStateLoss();
            // Initialization runs asynchronously and reports back to this object's
            // OnInitializedListener methods.
            playerFragment.initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * The position is stored whenever there is a player and an id. It returns true only for a
     * positive duration, so events are reported only for a loaded video.
     */
    private boolean savePlaybackState() {
        String videoId = getCurrentVideoId();
        if (player != null && !TextUtils.isEmpty(videoId)) {
            int pos = player.getCurrentTimeMillis();
            int duration = player.getDurationMillis();
            Object[] logArgs = {pos, duration};
            positionCache.put(videoId, new PlaybackPosition(pos, duration));

            return duration > 0;
        } else {
            return false;
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        player = null;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        this.player = player;
        String videoId = getCurrentVideoId();
        int pos = getSavedPosition(videoId);
        // The listener is registered before loadVideo, so the playback events that the load
        // triggers are received.
        player.setPlaybackEventListener(this);
        player.setShowFullscreenButton(false);
        player.loadVideo(videoId, pos);
    }

    @Override
    public void onBuffering(boolean b) {
    }

    @Override
    public void onPaused() {
        if (savePlaybackState()) {
            reportPause();
        }
        
    }

    @Override
    public void onPlaying() {
        if (savePlaybackState()) {
            reportPlay();
        }
    }

    @Override
    public void onSeekTo(int i) {
    }

    @Override
    public void onStopped() {
        if (savePlaybackState()) {
            reportEnd();
        }
    }

    public void reportEnd() {
        FeedController feedController = this.feedController;
        if (currentItem != null) {
            feedController.reportEvent(currentItem.card.events.endEvent, currentItem);
            feedController.reportStat(currentItem.card.stats.endStat, currentItem);
        }
    }

    public void reportPause() {
        FeedController feedController = this.feedController;
        if (currentItem != null) {
            feedController.reportEvent(currentItem.card.events.pauseEvent, currentItem);
            feedController.reportStat(currentItem.card.stats.pauseStat, currentItem);
        }
    }

    public void reportPlay() {
        FeedController feedController = this.feedController;
        if (currentItem != null) {
            feedController.reportEvent(currentItem.card.events.playEvent, currentItem);
            feedController.reportStat(currentItem.card.stats.playStat, currentItem);
        }
    }

    public VideoController(FeedController feedController) {
        // An LruCache sizes each entry as 1 unless sizeOf is overridden, so this holds 50 videos
        // and drops the least recently used one.
        positionCache = new LruCache<String, PlaybackPosition>(50);
        this.feedController = feedController;
    }
}
