package com.nornera.android.core.resources.ui.util;

import android.os.SystemClock;

import com.nornera.android.core.resources.ui.interfaces.Scalable;

/**
 * <b>Zoomer</b><br>
 * <br>
 * <p/>
 * Animates the scaling of a {@link Scalable}
 *
 *
 */
public class Zoomer
{

    //Animation (in milliseconds) time default value
    private int duration = 80; //ms

    private long startTime;
    private long endTime;

    //Current scale value on this time
    private float currentScaleFactor;

    //Total of how much the scale need to change
    private float scaleChange;

    private final Scalable scalable;

    //Auxiliary to know the end and not scaling more
    private boolean finished;

    private float currentFocusX;
    private float currentFocusY;

    /**
     * <b>Constructor</b><br>
     * <br>
     *
     * @param scalable target to be scaled
     */
    public Zoomer(Scalable scalable)
    {
        this.scalable = scalable;
        finished = true;
    }

    /**
     * <b>Compute Zoom Offset</b><br>
     * <br>
     * Updates the current scale factor according to the elapsed time.
     *
     * @return true if the zoom is still running, false otherwise
     */
    public boolean computeZoomOffset()
    {
        // Call once per frame while it returns true. Each call advances by the time since the
        // previous call.
        boolean moreToDraw= false;
        long currentTime = SystemClock.elapsedRealtime();

        // time = (currentAnimationTime - (startAnimationTime)), max time = endAnimationTime
        long time = currentTime - startTime;
        // Elapsed time is clamped to the full duration, so one late frame cannot overshoot the
        // total change.
        time = time > (endTime - startTime) ? (endTime - startTime) : time;

        if (!finished) {
            // The step past endTime still applies its increment and returns true, then later calls
            // return false.
            if (currentTime > endTime) {
                finished = true;
            }

            //currentScaleFactor = lastScaleFactor + ((time / (duration / scaleChange))
            setCurrentScaleFactor(scalable.getTotalScaled() + ((scaleChange / duration) * time));
            // Resetting startTime makes the next step measure only the time since this frame.
            startTime = currentTime;
            moreToDraw = true;
        }

        return moreToDraw;
    }


    /**
     * <b>Begin Zoom</b><br>
     * <br>
     * Begin a zoom in or zoom out Matrix from a factor to other factor in a given start.
     * The view don't really zoom, the view is just drawing using the current value to achieve
     * that effect.
     *
     * @param scaleFactor Factor to scale this matrix
     * @param focusX Focus X in pixels
     * @param focusY Focus Y in pixels
     * @param customDuration Define a custom duration, pass -1 to use the default duration
     */
    private void beginZoom(float scaleFactor, float focusX, float focusY, int customDuration)
    {
        // -1 selects the 80 ms default. Other values are used as given, and 0 makes scaleChange /
        // duration divide by zero.
        if (customDuration == -1)
        {
            customDuration = 80;
        }

        startTime = SystemClock.elapsedRealtime();
        endTime = startTime + customDuration;

        finished = false;
        duration = customDuration;
        // Stores the total change to add over the animation, not an absolute target scale.
        scaleChange = scaleFactor;
        currentFocusX = focusX;
        currentFocusY = focusY;

    }

    /**
     * <b>StarZoom</b><br>
     * <br>
     * Starts a zoom with the default duration
     *
     * @param scaleFactor Factor to scale
     * @param focusX Focus X in pixels
     * @param focusY Focus Y in pixels
     */
    public void startZoom(float scaleFactor, float focusX, float focusY)
    {
        beginZoom(scaleFactor, focusX, focusY, -1);
    }

    /**
     * <b>Force Finished</b><br>
     * <br>
     * Cancel the animation and force finish
     *
     * @param isToFinish Value for force
     */
    public void forceFinished(boolean isToFinish)
    {
        // Passing false resumes stepping with the old timing instead of cancelling.
        finished = isToFinish;
    }


    /**
     * <b>Get Current Scale Factor</b><br>
     * <br>
     * Returns the current factor to scaling the image in the time.
     *
     * @return Get Scale Factor
     */
    public float getCurrentScaleFactor()
    {
        return currentScaleFactor;
    }

    /**
     * <b>Set Current Scale Factor</b><br>
     * <br>
     *
     * @param currentScaleFactor The current factor to scaling the image in the time.
     */
    private void setCurrentScaleFactor(float currentScaleFactor)
    {
        // Callers read this value after each step. It is not pushed to the scalable here.
        this.currentScaleFactor = currentScaleFactor;
    }

    /**
     * <b>Get Current Focus X</b><br>
     * <br>
     *
     * @return current Focus X
     */
    public float getCurrentFocusX()
    {
        return currentFocusX;
    }

    /**
     * <b>Get Current Focus Y</b><br>
     * <br>
     *
     * @return current Focus Y
     */
    public float getCurrentFocusY()
    {
        return currentFocusY;
    }

    /**
     * <b>Get Duration</b><br>
     * <br>
     *
     * @return Animation time on ms
     */
    public int getDuration()
    {
        return duration;
    }

}
