/*
 * Draws the user's location on a scaled map as a translucent circle whose radius follows the
 * location's precision. On top of the circle it draws a rotated arrow bitmap when the location has
 * an angle, and a plain pin bitmap otherwise. setUserPosition stores the location and starts a
 * PositionAnimator thread that eases the shared volatile radius toward its new size. Each frame,
 * the thread posts to ViewInvalidateHandler, which redraws the view on the main thread. onDraw
 * reads position, radius, scale and the smoothed angle, and setScale must run before drawing,
 * because at the field's initial scale of zero everything collapses to the origin.
 */
package com.nornera.android.location.maps.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.resources.ui.interfaces.Centralizable;
import com.nornera.android.core.resources.ui.interfaces.InteractiveChildInterface;
import com.nornera.android.core.resources.ui.views.ScalableViewInterface;
import com.nornera.android.location.models.Location;
import com.nornera.android.location.private_.bp;

import java.lang.ref.WeakReference;

public class UserPositionView extends View implements Centralizable, InteractiveChildInterface, ScalableViewInterface
{
    public static final String LOG_TAG = Logger.makeTag(UserPositionView.class);

    /**
     * Multiplier applied by toPixels, so a precision of 50 becomes 50 × √3/9 ≈ 9.62 as the target
     * radius.
     */
    private static final double DISTANCE_FACTOR = Math.sqrt(3) / 9.0;

    /**
     * Ten density-independent pixels converted to device pixels; getRealWidth and getRealHeight
     * report twice this as the view's extent.
     */
    private final float baseRadius = 10 * getResources().getDisplayMetrics().density;

    /**
     * Reused by mapToScreen, which resets it on every call, so it carries no state from one draw
     * to the next.
     */
    private final Matrix matrix = new Matrix();

    private final Handler handler;

    // Position
    private Location position;

    /**
     * Written by the animator thread and read by onDraw on the UI thread, hence volatile. It is in
     * map units, because the circle is drawn on a canvas scaled by scale.
     */
    private volatile float radius;

    // Scales
    private float scale;

    /**
     * Last drawn arrow angle in radians, kept within [-π, π] by onDraw and blended with each new
     * heading to smooth the rotation.
     */
    private float angle;

    // Images
    private Bitmap userPin;

    private Bitmap userArrowPin;

    // Paints
    private final Paint shadowPaint;

    private final Paint bitmapPaint;

    /**
     * At most one animator is meant to run, because animateRadius interrupts the previous one
     * before it starts another.
     */
    private Thread animationThread;

    /**
     * Instantiates a new user position view.
     *
     * @param context the context
     */
    public UserPositionView(Context context)
    {
        super(context);

        userPin = BitmapFactory.decodeResource(getResources(), bp.b(getContext()));
        userArrowPin = BitmapFactory.decodeResource(getResources(), bp.a(getContext()));

        // Animator threads cannot touch the view directly, so they post to this handler, which
        // invalidates the view on the main looper.
        handler = new ViewInvalidateHandler(this);

        // Paints
        shadowPaint = new Paint();
        shadowPaint.setColor(Color.argb(76, 0, 146, 69));
        shadowPaint.setAntiAlias(true);
        shadowPaint.setAlpha(40);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
    }

    /**
     * Sets the user navigation pin.
     *
     * @param resId the drawable resource id
     */
    public void setUserNavigationPin(int resId)
    {
        userPin = BitmapFactory.decodeResource(getResources(), resId);
    }

    /**
     * Sets the user navigation arrow pin.
     *
     * @param resId the drawable resource id
     */
    public void setUserNavigationArrowPin(int resId)
    {
        userArrowPin = BitmapFactory.decodeResource(getResources(), resId);
    }

    /**
     * Sets the user shadow color.
     *
     * @param color Color.argb(A, R, G, B)
     */
    public void setUserShadowColor(int color)
    {
        shadowPaint.setColor(color);
    }

    /**
     * Gets the user position.
     *
     * @return the user position
     */
    public Location getUserPosition()
    {
        return position;
    }

    /**
     * Sets the user position.
     *
     * @param point the new user position
     */
    public void setUserPosition(Location point)
    {
        if (point != null)
        {
            position = point;
            // The animation starts from the radius currently shown, so over 1600 ms a new fix
            // grows or shrinks the circle from its present size rather than from zero.
            animateRadius(radius, toPixels(point.getPrecision().doubleValue()), 1600);
        }
        // Also clears the position when null is passed.
        position = point;
    }

    private float toPixels(double value)
    {
        return (float) (DISTANCE_FACTOR * value);
    }

    static class ViewInvalidateHandler extends Handler
    {

        private final static int INVALIDATE_MSG = 0x00;

        /**
         * Weak, so that pending messages do not keep a detached view alive; once the view is
         * collected, a message does nothing.
         */
        private final WeakReference<View> viewRef;

        public ViewInvalidateHandler(View view)
        {
            super(Looper.getMainLooper());

            viewRef = new WeakReference<View>(view);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case INVALIDATE_MSG:
                    View v = viewRef.get();
                    if (v != null)
                    {
                        v.invalidate();
                    }
                    break;
            }
        }
    }

    class PositionAnimator extends Thread
    {

        private final float startRadius;

        private final float targetRadius;

        private final int durationMs;

        private boolean cancelled;

        public PositionAnimator(float startRadius, float targetRadius, int durationMs)
        {
            this.startRadius = startRadius;
            this.targetRadius = targetRadius;
            this.durationMs = durationMs;
            this.cancelled = false;
        }

        @Override
        public void run()
        {
            int time = 0;
            float step = computeStep(startRadius, targetRadius, durationMs);
            float acceleration = computeAcceleration(step, durationMs);

            while (!cancelled && time < durationMs)
            {
                try
                {
                    // Ease-out curve: with step = 2Δ/T and acceleration = -step/T, the velocity
                    // falls to zero at T and the radius approaches start + Δ. For start 0, target
                    // 30 and T 1600, step is 0.0375 per ms, and at t 800 the radius is 30 - 7.5 =
                    // 22.5.
                    radius = startRadius + (step * time) + ((acceleration * time * time) / 2);

                    // A what of 0 equals INVALIDATE_MSG, so each frame schedules a redraw on the
                    // main thread.
                    handler.sendEmptyMessage(0);

                    sleep(33); // more or less 30 frames per second
                }
                catch (InterruptedException e)
                {
                    Log.w("", e.getCause());
                }

                // Time advances by the nominal frame length rather than measured time, so the loop
                // runs about durationMs/33 frames however long each sleep really takes.
                time += 33;
            }
        }

        @Override
        public void interrupt()
        {
            super.interrupt();
            // The InterruptedException from sleep is only logged, so this flag is what ends the
            // loop at its next check.
            this.cancelled = true;
        }

        private float computeStep(float startRadius, float targetRadius, int durationMs)
        {
            return 2 * (targetRadius - startRadius) / durationMs;
        }

        private float computeAcceleration(float step, int durationMs)
        {
            return -step / durationMs;
        }

    }

    private void animateRadius(float startRadius, float targetRadius, int durationMs)
    {
        // Cancels the running animator so that the new one does not compete with it in writing
        // radius.
        if (animationThread != null && animationThread.isAlive())
        {
            animationThread.interrupt();
            animationThread = null;
        }

        // Animate only when the duration allows at least one frame;
        // otherwise jump directly to the final state.

        if (durationMs < 33)
        {
            radius = targetRadius;
        }
        else
        {
            animationThread = new PositionAnimator(startRadius, targetRadius, durationMs);
            animationThread.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (position != null)
        {
            float x = position.getX();
            float y = position.getY();

            canvas.save();
            // The circle is drawn in map units under the scale, so its size follows zoom. The
            // bitmaps below are placed at screen coordinates from mapToScreen and keep their pixel
            // size.
            canvas.scale(scale, scale);
            canvas.drawCircle(x, y, radius, shadowPaint);
            canvas.restore();

            float[] coord = mapToScreen(x, y);

            if (userArrowPin != null && position.getAngle() != null)
            {
                float currentAngle = position.getAngle();

                // A NaN heading falls back to the last drawn angle, so the arrow keeps its current
                // rotation.
                if (Float.isNaN(currentAngle))
                {
                    currentAngle = angle;
                }

                // Shifts the stored angle by a full turn when the two are more than π apart, so
                // the blend takes the short way round. Example: with angle -3.0 and a new heading
                // of 3.0, angle becomes 3.283, the blend gives 3.198, and IEEEremainder maps that
                // to -3.085 instead of sweeping through 0.
                if (Math.abs(currentAngle - angle) > Math.PI)
                {
                    if (angle < 0)
                    {
                        angle += (2 * Math.PI);
                    }
                    else
                    {
                        angle -= (2 * Math.PI);
                    }
                }

                // Moves 30% of the way toward the new heading on each draw, so the arrow turns
                // over several frames.
                currentAngle = 0.7f * angle + 0.3f * currentAngle;

                canvas.save();
                // Angles are held in radians, so the rotation is converted to degrees and applied
                // around the pin's screen position.
                canvas.rotate((float) (180 * currentAngle / Math.PI), coord[0], coord[1]);
                canvas.drawBitmap(userArrowPin, coord[0] - userArrowPin.getWidth() / 2.0f, coord[1] - userArrowPin.getHeight() / 2.0f, bitmapPaint);
                canvas.restore();
                angle = currentAngle;
                // Keeps the stored angle within [-π, π], which the full-turn check above relies
                // on.
                angle = (float) Math.IEEEremainder(angle, 2 * Math.PI);
            }
            else if (userPin != null)
            {
                canvas.drawBitmap(userPin, coord[0] - userPin.getWidth() / 2f, coord[1] - userPin.getHeight() / 2f, bitmapPaint);
            }

        }
    }

    @Override
    public float getRealWidth()
    {
        return baseRadius * 2;
    }

    @Override
    public float getRealHeight()
    {
        return baseRadius * 2;
    }

    @Override
    public float getRealX()
    {
        return position == null ? 0 : position.getX();
    }

    @Override
    public float getRealY()
    {
        return position == null ? 0 : position.getY();
    }

    @Override
    public boolean isToFitOnScreen()
    {
        return false;
    }

    @Override
    public float getXOnMap()
    {
        return 0;
    }

    @Override
    public float getYOnMap()
    {
        return 0;
    }

    @Override
    public float getXOffset()
    {
        return 0;
    }

    @Override
    public float getYOffset()
    {
        return 0;
    }

    @Override
    public float getScale()
    {
        return scale;
    }

    @Override
    public boolean setScale(float scale)
    {
        if (this.scale != scale)
        {
            matrix.reset();
            matrix.setScale(this.scale, this.scale);
            this.scale = scale;
        }

        return true;
    }

    @Override
    public boolean isScalable()
    {
        return false;
    }

    @Override
    public boolean isToChangeScaleBoundaries()
    {
        return false;
    }

    /**
     * Applies the same scale that onDraw uses for the circle, so the pin sits at the circle's
     * center on screen.
     */
    private float[] mapToScreen(float x, float y)
    {

        matrix.reset();
        matrix.setScale(scale, scale);

        float[] coord = new float[]
                {
                x, y
        };
        matrix.mapPoints(coord);

        return coord;
    }
}
