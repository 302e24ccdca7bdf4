/*
 * Plays one ad video inside an inflated layout and turns playback into ad events. loadVideo stores
 * the expected duration, inflates the views, builds a VideoProgressMonitor over the VideoView and
 * fetches the file through the MediaFileLoader; when the path arrives it is set on the VideoView
 * and onVideoReady fires. play, pause, replay and stop drive the VideoView and the monitor, while
 * each position the monitor reports goes through updateProgress, which moves the progress bar,
 * tracks the furthest point and raises quartile events. All events go to a single replaceable
 * VideoEventListener, and the fields duration, started, pausePosition and maxPosition carry state
 * between calls, so loadVideo must run before the playback methods.
 */
package com.nornera.android.ads.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import in.ubee.api.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.core.MediaFileLoader;
import com.nornera.android.ads.private_.AdsDependencyLocator;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.TimeUnit;

public class NorneRaVideoView extends FrameLayout
{

    private static final String TAG = Logger.makeTag(NorneRaVideoView.class);

    /**
     * Passed to the file loader as its timeout: one minute, 60000 ms.
     */
    private static final long requestTimeout = TimeUnit.MINUTES.toMillis(1);

    /* Players */

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public VideoView videoView;

    /**
     * Created by loadVideo and exposed through getVideoEventReporter, so other views can follow
     * the same playback.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public VideoProgressMonitor eventReporter;

    /**
     * Kept as a field so the same instance can be removed on completion and added again on replay.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public VideoProgressMonitor.ProgressListener reporterListener;

    /* Controls */

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public ProgressBar progressBar;

    /* State */

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public int duration;

    /**
     * False until the first play; decides whether play starts fresh or resumes from pausePosition.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public boolean started;

    /**
     * Captured by pause after the player stops and used by the next play to seek back.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public int pausePosition;

    /**
     * Furthest position ever reported, unaffected by seeking back or replaying; passed to onStop.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public int maxPosition;

    /* Listener */

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public VideoEventListener videoListener = new VideoEventListener();

    /* Utils */

    private MediaFileLoader videoLoader;

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public AudioManager audioManager;

    /**
     * Each flag lets its quartile event fire once per run; replay clears all three.
     */
    @VisibleForTesting
    boolean firstQuartileReached,
            midpointReached,
            thirdQuartileReached;

    private ErrorNotifier errorNotifier;

    /**
     * When false, the first play mutes the music stream and stop unmutes it again.
     */
    private boolean autoplaySoundEnabled;

    /* Constructors */

    public NorneRaVideoView(@NonNull Context context)
    {
        super(context);
    }

    public NorneRaVideoView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NorneRaVideoView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /* Initialization */

    private void initialize()
    {
        // Inflates the video layout into this frame; the findViewById calls in the setup methods
        // depend on it being attached first.
        addView(((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ilm_video_view, null));

        audioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        errorNotifier = AdsDependencyLocator.getErrorNotifier2();

        videoLoader = AdsDependencyLocator.getAdsOptions();

        /* Setup views */

        setupVideoView();
        // Uses duration as the bar maximum, which is why loadVideo assigns duration before calling
        // initialize.
        setupProgressBar();

        /* Initialize event reporter */

        initEventReporter(videoView, audioManager);
    }

    /* Listener */

    public void setVideoListener(VideoEventListener listener)
    {
        // Replaces the default no-op listener; events fired before this call went to the previous
        // one.
        videoListener = listener;
    }

    /* Public Interface */

    public void loadVideo(String videoUrl, int videoDuration)
    {
        // Must be set before initialize, which sizes the progress bar from it; the quartile
        // thresholds are also derived from it.
        duration = videoDuration;

        /* Create views and retrieve dependencies */

        initialize();

        // Load video file

        DevLogger.i("Requesting video file from url: " + videoUrl);

        // Asynchronous: VideoRequestListener either sets the path on the VideoView and fires
        // onVideoReady, or reports onError.
        videoLoader.loadFile(videoUrl, new VideoRequestListener(), requestTimeout);
    }

    /**
     * Starts or resumes playback and restarts position monitoring. The first call mutes when
     * autoplay sound is off, then fires onStart followed by onPlay; later calls seek to the
     * position saved by pause and fire onResume. Requires loadVideo to have run, since videoView
     * and eventReporter are created there.
     */
    public void play()
    {
        if(audioManager != null)
        {
            audioManager.requestAudioFocus(
                    null,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }

        if(started)
        {
            /* Resuming to a specific position */

            videoView.seekTo(pausePosition);
            videoView.start();
            videoListener.onResume();
        }
        else
        {
            /* Starting for the first time */

            if(!autoplaySoundEnabled)
            {
                mute();
            }
            videoView.start();
            started = true;
            videoListener.onStart();
            videoListener.onPlay();
        }
        // Monitoring resumes in both branches; pause and stop halt it.
        eventReporter.startMonitoring();
    }

    /**
     * Releases audio focus, halts monitoring, pauses the player and records where it stopped so
     * the next play can seek back there.
     */
    public void pause()
    {
        if(audioManager != null)
        {
            audioManager.abandonAudioFocus(null);
        }
        if (eventReporter != null)
        {
            eventReporter.stopMonitoring();
        }
        videoView.pause();
        // Read after pausing so the saved position is the one the player actually stopped at.
        pausePosition = videoView.getCurrentPosition();
        videoListener.onPause();
    }

    /**
     * Restarts from zero as a fresh run: the quartile flags are cleared so their events fire
     * again, and reporterListener is added back because the completion handler removed it.
     */
    public void replay()
    {
        firstQuartileReached = false;
        midpointReached = false;
        thirdQuartileReached = false;
        if (eventReporter != null)
        {
            eventReporter.startMonitoring();
            eventReporter.addListener(reporterListener);
        }
        videoView.seekTo(0);
        videoView.start();
        videoListener.onReplay();
    }

    /**
     * Ends playback: halts monitoring and the player, restores sound if the first play muted it,
     * and reports the furthest position reached. Before loadVideo, eventReporter and videoView are
     * null and are skipped.
     */
    public void stop()
    {
        if (eventReporter != null)
        {
            eventReporter.stopMonitoring();
        }
        if(videoView != null)
        {
            videoView.stopPlayback();
        }
        if(!autoplaySoundEnabled)
        {
            unmute();
        }
        videoListener.onStop(maxPosition);
    }

    /**
     * Mutes the whole music stream through AudioManager, not just this player:
     * Validator.isBelowAndroid23 selects the older setStreamMute call, otherwise ADJUST_MUTE is
     * used. onMute fires only when an AudioManager exists.
     */
    public void mute()
    {
        if (audioManager != null)
        {
            if (Validator.isBelowAndroid23())
            {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
            else
            {
                audioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_MUTE,
                        0
                );
            }
            videoListener.onMute();
        }
    }

    /**
     * Mirror of mute with the same version split; onUnmute fires only when an AudioManager exists.
     */
    public void unmute()
    {
        if(audioManager != null)
        {
            if(Validator.isBelowAndroid23())
            {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
            else
            {
                audioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_UNMUTE,
                        0
                );
            }
            videoListener.onUnmute();
        }
    }

    public int getDuration()
    {
        return duration;
    }

    /**
     * Null until loadVideo runs.
     */
    public VideoProgressMonitor getVideoEventReporter()
    {
        return eventReporter;
    }

    /* Internals */

    private void updateProgress(int progress)
    {
        // Seeking back lowers progress but never maxPosition.
        if(progress > maxPosition)
        {
            maxPosition = progress;
        }
        progressBar.setProgress(progress);
        // The else-if chain fires at most one quartile event per update: with duration 20000 the
        // thresholds are 5000, 10000 and 15000, and a jump from 0 to 12000 fires onFirstQuartile
        // now and onMidpoint on the next update still at or past 10000.
        if(!firstQuartileReached && progress >= getFirstQuartile())
        {
            firstQuartileReached = true;
            videoListener.onFirstQuartile();
        }
        else if(!midpointReached && progress >= getMidpoint())
        {
            midpointReached = true;
            videoListener.onMidpoint();
        }
        else if(!thirdQuartileReached && progress >= getThirdQuartile())
        {
            thirdQuartileReached = true;
            videoListener.onThirdQuartile();
        }
        // onProgress fires on every update, after any quartile event.
        videoListener.onProgress(progress);
    }

    private void setupVideoView()
    {
        videoView = (VideoView) findViewById(R.id.videoview);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer player)
            {
                try
                {
                    // Removing the listener stops progress and quartile updates after the end;
                    // replay adds it back.
                    eventReporter.removeListener(reporterListener);
                    videoListener.onComplete();
                }
                catch(Throwable e)
                {
                    // Any failure here, including one thrown by the listener's onComplete, becomes
                    // onError and goes to the error notifier.
                    videoListener.onError(AdError.INTERNAL_ERROR, e.getMessage());
                    errorNotifier.notifyError(TAG, e, AdsModules.NOTIFIER_CONFIG);
                }
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                videoListener.onError(
                        AdError.INTERNAL_ERROR,
                        "MediaPlayer error. What: " + what + ", extra: " + extra);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
    }

    private void initEventReporter(VideoView videoView, AudioManager audioManager)
    {
        eventReporter = new VideoProgressMonitor(videoView, audioManager);
        reporterListener = new VideoProgressMonitor.ProgressListener()
        {
            @Override
            public void onPositionChanged(int progress)
            {
                updateProgress(progress);
            }
        };
        eventReporter.addListener(reporterListener);
    }

    private void setupProgressBar()
    {
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setMax(duration);
    }

    public void setAutoplaySoundEnabled(boolean autoplaySoundEnabled)
    {
        this.autoplaySoundEnabled = autoplaySoundEnabled;
    }

    /* Utils */

    private int getFirstQuartile()
    {
        // Integer division truncates: duration 10 gives 2.
        return duration / 4;
    }

    private int getMidpoint()
    {
        return duration / 2;
    }

    private int getThirdQuartile()
    {
        // Multiplies before dividing so truncation happens once: duration 10 gives 30 / 4 = 7,
        // where 10 / 4 * 3 would give 6.
        return duration * 3 / 4;
    }

    /* Listeners */

    public static class VideoEventListener
    {

        /**
         * All hooks are empty so a subclass overrides only the events it needs; onVideoReady fires
         * once the file path has been set on the player.
         */
        public void onVideoReady(){}

        public void onPlay(){}

        public void onStart(){}

        public void onResume(){}

        public void onPause(){}

        public void onProgress(int progress){}

        public void onReplay(){}

        public void onFirstQuartile(){}

        public void onMidpoint(){}

        public void onThirdQuartile(){}

        public void onComplete(){}

        /**
         * maxPosition is the furthest position reported during playback, not the point where it
         * stopped.
         */
        public void onStop(int maxPosition){}

        public void onMute(){}

        public void onUnmute(){}

        public void onError(AdError error, String message){}

    }

    /**
     * Receives the loader's result: the file path string on success or a NorneRaException on
     * failure.
     */
    private class VideoRequestListener implements RequestListener<String>
    {
        @Override
        public void onRequestFinished(String filePath)
        {
            onVideoFileLoaded(filePath);
        }

        public void onVideoFileLoaded(String filePath)
        {
            try
            {
                // If setting the path throws, the failure goes only to the error notifier and
                // onVideoReady is not called.
                videoView.setVideoPath(filePath);
                videoListener.onVideoReady();
            }
            catch(Throwable e)
            {
                errorNotifier.notifyError(TAG, e, AdsModules.NOTIFIER_CONFIG);
            }
        }

        @Override
        public void onRequestFailed(NorneRaException error)
        {
            // Maps the loader exception to an AdError and forwards its formatted message.
            videoListener.onError(
                    AdError.fromThrowable(error),
                    error.getFormattedMessage());
        }
    }

}
