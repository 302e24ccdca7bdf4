/*
 * A Runnable on a main-looper Handler runs check and reposts itself every INTERVAL ms, from
 * startMonitoring until stopMonitoring. check first reads the music stream volume, then reads the
 * VideoView's position, but only while it is playing. started and lastPosition carry over between
 * polls and decide whether a poll reports a start or a restart. Listeners sit in a copy-on-write
 * list, so a poll can go through them while they are added or removed.
 */
package com.nornera.android.ads.video;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches a playing video while monitoring: every {@link #INTERVAL} ms on the main thread it tells
 * its listeners the video's position, that playback has started (first time it plays) or restarted
 * (the position went back), and a change of the music stream's volume.
 */
public class VideoProgressMonitor
{
    /** Each listener method is a no-op unless overridden. */
    public abstract static class ProgressListener
    {
        public void onPositionChanged(int position) {}

        public void onPlaybackStarted() {}

        public void onPlaybackRestarted() {}

        public void onVolumeChanged(int volume) {}
    }

    /**
     * Milliseconds between polls.
     */
    static final int INTERVAL = 200;

    private final VideoView videoView;

    private final AudioManager audioManager;

    /** Listeners may remove themselves while they are told. */
    private final List<ProgressListener> listeners = new CopyOnWriteArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean started;

    private int lastPosition;

    /**
     * -1 is not a real volume, so the first poll always reports the current volume.
     */
    private int lastVolume = -1;

    private final Runnable poll = new Runnable()
    {
        @Override
        public void run()
        {
            check();
            // Reposting after each check keeps the loop running until stopMonitoring removes the
            // callback.
            handler.postDelayed(this, INTERVAL);
        }
    };

    public VideoProgressMonitor(VideoView videoView, AudioManager audioManager)
    {
        this.videoView = videoView;
        this.audioManager = audioManager;
    }

    public void addListener(ProgressListener listener)
    {
        // Null and duplicate listeners are ignored, so each listener hears an event once.
        if (listener != null && !listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    public void removeListener(ProgressListener listener)
    {
        listeners.remove(listener);
    }

    public void startMonitoring()
    {
        // Removing any pending poll first keeps repeated start calls from running two polling
        // loops.
        handler.removeCallbacks(poll);
        handler.post(poll);
    }

    public void stopMonitoring()
    {
        handler.removeCallbacks(poll);
    }

    private void check()
    {
        if (audioManager != null)
        {
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volume != lastVolume)
            {
                lastVolume = volume;
                for (ProgressListener listener : listeners)
                {
                    listener.onVolumeChanged(volume);
                }
            }
        }
        // Volume changes are still reported while the video is paused; only the position callbacks
        // stop.
        if (!videoView.isPlaying())
        {
            return;
        }
        int position = videoView.getCurrentPosition();
        // started is never reset, so a monitor reports onPlaybackStarted once in its life, on the
        // first poll that finds the video playing.
        if (!started)
        {
            started = true;
            for (ProgressListener listener : listeners)
            {
                listener.onPlaybackStarted();
            }
        }
        else if (position < lastPosition)
        {
            // A position below the last one seen counts as a restart, for example 1200 after
            // 29800. lastPosition is kept while the video is paused, so a seek back made during a
            // pause is reported on the next playing poll.
            for (ProgressListener listener : listeners)
            {
                listener.onPlaybackRestarted();
            }
        }
        // Saved before the position callbacks, so the next poll compares against this position.
        lastPosition = position;
        for (ProgressListener listener : listeners)
        {
            listener.onPositionChanged(position);
        }
    }
}
