/*
 * Wraps a drawable and, while started, draws it rotated about its centre by the time since start,
 * asking to be redrawn every frame; stop makes it still again.
 */
package zen;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A web video card's busy sign: the given drawable, turning once a second while running.
 */
public class LoadingDrawable extends Drawable implements Animatable {
    private final Drawable drawable;
    private long startedAt = -1;

    public LoadingDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        // The inner drawable takes this drawable's bounds on every draw, so it follows any
        // resizing.
        drawable.setBounds(getBounds());
        int save = canvas.save();
        if (startedAt >= 0) {
            // One full turn a second: 250 ms after start gives 250 × 0.36 = 90 degrees, and 1250
            // ms wraps round to the same angle.
            canvas.rotate((SystemClock.uptimeMillis() - startedAt) % 1000 * 0.36f, getBounds().exactCenterX(), getBounds().exactCenterY());
            // Invalidating while running makes the next frame draw again, which keeps the drawable
            // turning.
            invalidateSelf();
        }
        drawable.draw(canvas);
        // Restoring the canvas undoes the rotation for whatever is drawn afterwards.
        canvas.restoreToCount(save);
    }

    @Override
    public void start() {
        startedAt = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    @Override
    public void stop() {
        startedAt = -1;
    }

    @Override
    public boolean isRunning() {
        return startedAt >= 0;
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        drawable.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, whatever the inner drawable is.
        return PixelFormat.TRANSLUCENT;
    }
}
