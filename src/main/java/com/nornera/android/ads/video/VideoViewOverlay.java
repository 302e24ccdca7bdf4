/*
 * Lays controls and an optional ad banner over the playing video and animates them in and out.
 * show inflates the overlay, fills the banner for the current orientation, wires the countdown
 * button, the mute button and a tap-to-toggle handler, and subscribes to the shared
 * VideoProgressMonitor; onShown reaches the OverlayListener once show has finished and, when a
 * banner exists, its icon has loaded. showControls and hideControls animate each control and count
 * the animations through two OperationsCounter instances, so overlayShown turns true only when
 * every show animation has started and hiding clears only when every hide animation has ended.
 * Once shown, the controls hide themselves 3000 position units later, and a tap toggles them.
 */
package com.nornera.android.ads.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.VisibleForTesting;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import in.ubee.api.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.private_.AdsDependencyLocator;
import com.nornera.android.ads.private_.NativeAdContent;
import com.nornera.android.ads.util.ImageViewDownloadManager;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ImageHelper;
import com.nornera.android.core.util.OperationsCounter;
import com.nornera.android.core.util.Validator;

public class VideoViewOverlay extends FrameLayout
{

    private static final String TAG = Logger.makeTag(VideoViewOverlay.class);

    /* Controls */

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public View orientationBanner;

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public VideoCountdownButton countdownButton;

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public ImageView muteButton;

    /* State */

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public boolean muted;

    /**
     * Position at which shown controls auto-hide: set to progress + 3000 when a show completes,
     * reset to 0 on restart.
     */
    private int skipAvailableAt;

    /**
     * Latest position from the monitor, read by markShown.
     */
    private int progress;

    /* Ad Data */

    private NativeAdContent adData;

    /* Event Reporter */

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public VideoProgressMonitor eventReporter;

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public VideoProgressMonitor.ProgressListener reporterListener;

    /* Listeners */

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public OverlayListener overlayListener = new OverlayListener();

    /* Utils */

    private boolean initialized;

    /**
     * Set on the first successful icon load; together with orientationBanner it decides readiness
     * in isReady.
     */
    private boolean bannerLoaded;

    /**
     * True only after every show animation has started; cleared as soon as hideControls begins.
     */
    private boolean overlayShown;

    /**
     * Blocks overlapping hideControls runs until every hide animation has ended.
     */
    private boolean hiding;

    private OperationsCounter showCounter;

    private OperationsCounter hideCounter;

    /**
     * Number of animated controls: one each for the countdown and mute buttons plus one for a
     * banner, so 2 or 3; both counters wait for this many operations.
     */
    private int operationsCount;

    private ErrorNotifier errorNotifier;

    /* Constructors */

    public VideoViewOverlay(Context context)
    {
        super(context);
    }

    public VideoViewOverlay(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VideoViewOverlay(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /* Initialization */

    public void show(
            int closeCountdown,
            boolean autoplaySoundEnabled,
            int actionButtonType,
            NativeAdContent adContent,
            VideoProgressMonitor eventReporter,
            final OverlayListener listener)
    {
        // Inflate Views
        addView(((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ilm_video_overlay, null));

        // Initialize banner (if available)
        if(adContent != null)
        {
            // The banner view is chosen by the current orientation and counts as a third animated
            // control.
            adData = adContent;
            orientationBanner = getCurrentOrientationBanner();
            setupBanner(orientationBanner, adData);
            operationsCount++;
        }

        overlayListener = listener;

        this.eventReporter = eventReporter;

        errorNotifier = AdsDependencyLocator.getErrorNotifier2();

        // Needs eventReporter assigned just above, since it subscribes to it.
        setupEventReporter();

        // Initialize Controls

        muted = !autoplaySoundEnabled;

        setupCountdownButton(closeCountdown, eventReporter, actionButtonType);

        // Runs after muted is set from the autoplay setting, so the initial icon matches it: sound
        // off shows the mute icon.
        setupMuteButton();

        // A tap anywhere on the overlay toggles the controls; failures are reported and surfaced
        // as INTERNAL_ERROR to the listener passed in.
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if(overlayShown)
                    {
                        hideControls();
                    }
                    else
                    {
                        showControls();
                    }
                }
                catch(Throwable e)
                {
                    errorNotifier.notifyError(TAG, e, AdsModules.NOTIFIER_CONFIG);
                    listener.onError(AdError.INTERNAL_ERROR);
                }
            }
        });

        // Setup counters

        setupCounters();

        // initialized here and bannerLoaded in loadIcon are each set under this lock and followed
        // by notifyIfReady, so whichever of show and the icon load finishes last sends onShown.
        synchronized (this)
        {
            initialized = true;

            notifyIfReady();
        }
    }

    /**
     * Must run after every operationsCount increment, because each counter is given the count now.
     * Each counter re-arms itself with the same count when it finishes, so every show and hide
     * cycle waits for the same number of animations.
     */
    private void setupCounters()
    {
        showCounter = new OperationsCounter()
        {
            @Override
            protected void onOperationsFinished()
            {
                setAmountOfOperations(operationsCount);

                markShown();
            }
        };
        showCounter.setAmountOfOperations(operationsCount);

        hideCounter = new OperationsCounter()
        {
            @Override
            protected void onOperationsFinished()
            {
                setAmountOfOperations(operationsCount);

                resetHiding();
            }
        };
        hideCounter.setAmountOfOperations(operationsCount);
    }

    /**
     * startCountdown subscribes the button to the monitor itself; here it only gets its click
     * handler and is counted as an animated control.
     */
    private void setupCountdownButton(int closeCountdown, VideoProgressMonitor eventReporter, int actionButtonType)
    {
        countdownButton = (VideoCountdownButton) findViewById(R.id.ilm_video_countdown_button);
        countdownButton.startCountdown(closeCountdown, eventReporter, actionButtonType);
        countdownButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    overlayListener.onCloseClick();
                }
                catch(Throwable e)
                {
                    errorNotifier.notifyError(TAG, e, AdsModules.NOTIFIER_CONFIG);
                    overlayListener.onError(AdError.INTERNAL_ERROR);
                }
            }
        });

        operationsCount++;
    }

    private void setupMuteButton()
    {
        muteButton = (ImageView) findViewById(R.id.ilm_video_overlay_mute_button);
        muteButton.setImageResource(getMuteButtonResId());
        muteButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // Only the overlay's own state and icon change here; the listener receives the
                    // new value.
                    setMute(!muted);
                    overlayListener.onMuteChanged(muted);
                }
                catch(Throwable e)
                {
                    errorNotifier.notifyError(TAG, e, AdsModules.NOTIFIER_CONFIG);
                    overlayListener.onError(AdError.INTERNAL_ERROR);
                }
            }
        });

        operationsCount++;
    }

    /**
     * Changes the field and icon only, without touching audio; used both for taps and for volume
     * changes reported by the monitor.
     */
    private void setMute(boolean mute)
    {
        muted = mute;
        muteButton.setImageResource(getMuteButtonResId());
    }

    /**
     * onShown fires only when both conditions hold, sent by whichever caller completes the second
     * one.
     */
    private void notifyIfReady()
    {
        if(initialized && isReady())
        {
            overlayListener.onShown();
        }
    }

    private boolean isReady()
    {
        // Parsed as (orientationBanner != null) == bannerLoaded: with no banner, ready while
        // nothing has loaded; with a banner, ready once its icon has loaded.
        return   orientationBanner != null == bannerLoaded;
    }

    /**
     * Hides the controls and sets up again the banner view that matches the current orientation.
     */
    public void onLayoutChanged()
    {
        refreshBanner();
    }

    private void refreshBanner()
    {
        if(overlayShown)
        {
            hideControls();
        }
        // Only when a banner was given to show; setupBanner reloads the icon and leaves the new
        // banner transparent and shifted down until the next showControls.
        if(orientationBanner != null)
        {
            orientationBanner = getCurrentOrientationBanner();
            setupBanner(orientationBanner, adData);
        }
    }

    private View getCurrentOrientationBanner()
    {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    findViewById(R.id.ilm_video_banner_landscape) :
                    findViewById(R.id.ilm_video_banner_portrait);
    }

    /**
     * Fills one banner view with the ad's call to action, icon, title and description, then parks
     * it fully transparent and shifted down by its own height so showControls can slide it up to
     * translationY 0.
     */
    public void setupBanner(final View rootView, NativeAdContent adContent)
    {
        final TextView callToActionView = (TextView) rootView.findViewById(R.id.ilm_video_banner_call_to_action);
        callToActionView.setText(adContent.getCallToAction());
        callToActionView.setEnabled(true);
        // Dims the button background on press and restores it on release; returning false lets the
        // click listener still receive the tap.
        callToActionView.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                try
                {
                    final Drawable drawable = callToActionView.getBackground();
                    switch(motionEvent.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                            if(Validator.isAboveOrEqualsToAndroid19())
                            {
                                // Example: alpha 255 drops to 153 at 60 percent, and release
                                // divides by 0.6 to bring it back; gated because Drawable.getAlpha
                                // exists only from API 19.
                                drawable.setAlpha((int) (drawable.getAlpha() * 0.6));
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if(Validator.isAboveOrEqualsToAndroid19())
                            {
                                drawable.setAlpha((int) (drawable.getAlpha() / 0.6));
                            }
                            break;
                    }
                }
                catch(Throwable e)
                {
                    errorNotifier.notifyError(TAG, e, AdsModules.NOTIFIER_CONFIG);
                }
                return false;
            }
        });
        callToActionView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    overlayListener.onAdClick("call_to_action");
                }
                catch(Throwable e)
                {
                    errorNotifier.notifyError(TAG, e, AdsModules.NOTIFIER_CONFIG);
                }
            }
        });

        final ImageView iconView = (ImageView) rootView.findViewById(R.id.ilm_video_banner_icon);

        loadIcon(iconView, callToActionView, adContent.getIconUrl());

        ((TextView) rootView.findViewById(R.id.ilm_video_banner_title)).setText(adContent.getTitle());
        ((TextView) rootView.findViewById(R.id.ilm_video_banner_description)).setText(adContent.getDescription());

        rootView.setAlpha(0.0f);

        // A view not yet laid out reports height 0, so it is measured unconstrained to get the
        // height to shift by.
        if(rootView.getHeight() == 0)
        {
            rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            rootView.setTranslationY(rootView.getMeasuredHeight());
        }
        else
        {
            rootView.setTranslationY(rootView.getHeight());
        }
    }

    /**
     * Downloads the icon into iconView; on success styles the call-to-action button from the
     * icon's colors and, the first time, marks the banner loaded. A failed download reports
     * INVALID_RESOURCE and leaves bannerLoaded false, so onShown is not sent.
     */
    @VisibleForTesting
    public void loadIcon(final ImageView iconView, final TextView button, String iconUrl)
    {
        ImageViewDownloadManager.with(getContext())
                .load(iconUrl)
                .listener(new RequestListener<Void>()
                {
                    @Override
                    public void onRequestFinished(Void result)
                    {
                        // Expects the loaded image to be a BitmapDrawable; its dominant color
                        // tints the button and a contrasting color is used for the text.
                        int dominantColor = ImageHelper.getDominantColor(
                                ((BitmapDrawable) iconView.getDrawable()).getBitmap());

                        // Newer versions tint through the theme-aware getDrawable and setTint;
                        // older ones apply the color as a SRC color filter.
                        if (Validator.isAboveOrEqualsToAndroid22())
                        {
                            final Drawable drawable = getResources().getDrawable(R.drawable.rounded_rectangle_button, null);
                            drawable.setTint(dominantColor);
                            button.setBackground(drawable);
                        }
                        else
                        {
                            final Drawable drawable = getResources().getDrawable(R.drawable.rounded_rectangle_button);
                            drawable.setColorFilter(dominantColor, PorterDuff.Mode.SRC);
                            button.setBackgroundDrawable(drawable);
                        }
                        int contrastingColor = ImageHelper.getContrastingColor(dominantColor);
                        button.setTextColor(contrastingColor);

                        // Only the first load flips the flag; icon reloads after a layout change
                        // restyle the button without sending onShown again.
                        if(!bannerLoaded)
                        {
                            synchronized (VideoViewOverlay.this)
                            {
                                bannerLoaded = true;

                                notifyIfReady();
                            }
                        }
                    }

                    @Override
                    public void onRequestFailed(NorneRaException e)
                    {
                        overlayListener.onError(AdError.INVALID_RESOURCE);
                    }
                })
                .into(iconView);
    }

    private void setupEventReporter()
    {
        reporterListener = new VideoProgressMonitor.ProgressListener()
        {
            @Override
            public void onPositionChanged(int progress)
            {
                VideoViewOverlay.this.progress = progress;
                // Auto-hide example: a show completing at position 5000 gives skipAvailableAt
                // 8000, so the first position at or past 8000 hides the controls.
                if(overlayShown && VideoViewOverlay.this.progress >= skipAvailableAt)
                {
                    hideControls();
                }
            }

            @Override
            public void onPlaybackStarted()
            {
                // Controls appear automatically when playback starts.
                showControls();
            }

            @Override
            public void onPlaybackRestarted()
            {
                // With skipAvailableAt 0, controls still shown at a restart hide at the next
                // reported position.
                progress = 0;
                skipAvailableAt = 0;
            }

            @Override
            public void onVolumeChanged(int volume)
            {
                // Keeps the icon in step with the reported volume: 0 or below shows the mute icon,
                // anything higher the volume icon.
                if(volume <= 0)
                {
                    setMute(true);
                }
                else
                {
                    setMute(false);
                }
            }
        };
        eventReporter.addListener(reporterListener);
    }

    @DrawableRes
    private int getMuteButtonResId()
    {
        return muted ? R.drawable.ilm_mute_button : R.drawable.ilm_volume_button;
    }

    private void showControls()
    {
        // Skipped while already shown. Each animation reports to showCounter when it starts, not
        // when it ends, so overlayShown turns true as the last one begins; visibility is set at
        // start so the fade-in is seen.
        if(!overlayShown)
        {
            countdownButton.animate()
                    .setDuration(500).alpha(1)
                    .setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationStart(Animator animation)
                        {
                            countdownButton.setVisibility(VISIBLE);
                            showCounter.finishOperation();
                        }
                    })
                    .start();
            muteButton.animate()
                    .setDuration(500).alpha(1)
                    .setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationStart(Animator animation)
                        {
                            muteButton.setVisibility(VISIBLE);
                            showCounter.finishOperation();
                        }
                    })
                    .start();
            // Only with a banner, matching the third counted operation.
            if(orientationBanner != null)
            {
                orientationBanner.animate()
                        .setDuration(500).translationY(0).alpha(1)
                        .setListener(new AnimatorListenerAdapter()
                        {
                            @Override
                            public void onAnimationStart(Animator animation)
                            {
                                orientationBanner.setVisibility(VISIBLE);
                                showCounter.finishOperation();
                            }
                        })
                        .start();
            }
        }
    }

    /**
     * Fades both buttons out and slides the banner down by its height. overlayShown drops to false
     * at once, but hiding stays true until every counted animation ends and resetHiding sends
     * onHidden, so calls in between do nothing.
     */
    public void hideControls()
    {
        if(!hiding)
        {
            hiding = true;
            countdownButton.animate()
                    .setDuration(500).alpha(0)
                    .setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            countdownButton.setVisibility(GONE);
                            hideCounter.finishOperation();
                        }
                    })
                    .start();
            muteButton.animate()
                    .setDuration(500).alpha(0)
                    .setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            muteButton.setVisibility(GONE);
                            hideCounter.finishOperation();
                        }
                    })
                    .start();
            if(orientationBanner != null)
            {
                orientationBanner.animate()
                        .setDuration(500).translationY(orientationBanner.getHeight()).alpha(0)
                        .setListener(new AnimatorListenerAdapter()
                        {
                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                // INVISIBLE rather than GONE keeps the banner in the layout,
                                // unlike the two buttons.
                                orientationBanner.setVisibility(INVISIBLE);
                                hideCounter.finishOperation();
                            }
                        })
                        .start();
            }
            overlayShown = false;
        }
    }

    private void markShown()
    {
        overlayShown = true;
        // Starts the 3000-unit auto-hide window from the position at which the show completed.
        skipAvailableAt = progress + 3000;
    }

    private void resetHiding()
    {
        // Reached through hideCounter once every hide animation has ended; lets the next
        // hideControls run.
        hiding = false;
        overlayListener.onHidden();
    }

    /**
     * Default callbacks do nothing; show replaces this instance with the listener passed by the
     * caller.
     */
    static class OverlayListener
    {

        void onCloseClick() {}

        void onMuteChanged(boolean muted) {}

        void onAdClick(String actionId) {}

        void onShown() {}

        void onError(AdError error) {}

        void onHidden() {}

        void onSkip() {}

    }

}
