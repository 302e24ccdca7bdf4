/*
 * Shows a countdown over a close or skip button, driven by positions from a shared
 * VideoProgressMonitor. startCountdown inflates the chosen layout, disables the view and
 * subscribes; each reported position updates the remaining seconds and the progress bar until the
 * duration is reached, when the countdown hides, the action button appears, the view is enabled
 * and the listener unsubscribes.
 */
package com.nornera.android.ads.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornera.android.ads.R;

@SuppressLint("AppCompatCustomView")
public class VideoCountdownButton extends FrameLayout
{

    /* Views */

    private View actionButton;

    private ProgressBar progressBar;

    private TextView countdownText;

    /* State */

    private int duration;

    /* Monitor */

    private VideoProgressMonitor eventReporter;

    private VideoProgressMonitor.ProgressListener reporterListener;

    /* Constructors */

    public VideoCountdownButton(Context context)
    {
        super(context);
    }

    public VideoCountdownButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VideoCountdownButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /* Public Interface */

    public void startCountdown(int duration, VideoProgressMonitor eventReporter, int buttonType)
    {
        this.duration = duration;

        // Stays disabled until updateCountdown reaches the duration.
        setEnabled(false);

        // A negative duration skips setup entirely, leaving the view empty and disabled; 0 sets it
        // up and the immediate first update ends the countdown at once.
        if(this.duration >= 0)
        {
            addView(((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(getLayoutResId(buttonType), null), new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            actionButton = findViewById(R.id.ilm_video_action_button);
            progressBar = (ProgressBar) findViewById(R.id.ilm_cowntdown_button_progressbar);
            countdownText = (TextView) findViewById(R.id.ilm_countdown_button_progressbar_textview);

            this.eventReporter = eventReporter;
            this.reporterListener = new VideoProgressMonitor.ProgressListener()
            {
                @Override
                public void onPositionChanged(int progress)
                {
                    updateCountdown(progress);
                }
            };

            this.eventReporter.addListener(reporterListener);

            // Draws the starting state right away instead of waiting for the first reported
            // position.
            updateCountdown(0);
        }
    }

    // 0 selects the close button layout, 1 the skip button layout
    @LayoutRes
    private int getLayoutResId(int buttonType)
    {
        int layoutRes = 0;
        switch(buttonType)
        {
            case 0:
                layoutRes = R.layout.ilm_video_close_button;
                break;
            case 1:
                layoutRes = R.layout.ilm_video_skip_button;
                break;
        }
        return layoutRes;
    }

    public void updateCountdown(int progress)
    {
        if(progress < duration)
        {
            // Whole seconds left, truncated: duration 5000 and progress 1200 show 3.
            countdownText.setText(String.valueOf((duration - progress) / 1000));
            progressBar.setMax(duration);
            progressBar.setProgress(progress);
        }
        else
        {
            progressBar.setVisibility(View.GONE);
            countdownText.setVisibility(View.GONE);

            actionButton.setVisibility(View.VISIBLE);

            setEnabled(true);

            // Unsubscribing makes this branch run only once; later positions no longer reach this
            // view.
            eventReporter.removeListener(reporterListener);
        }
    }

}
