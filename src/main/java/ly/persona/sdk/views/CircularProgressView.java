/*
 * Draws one stroked arc inside the view's bounds, either a share of a full ring in proportion to
 * progress over maxProgress or a quarter arc that turns with the clock. Each setter stores its
 * value and calls invalidate, so the next onDraw uses it.
 */
package ly.persona.sdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/** A ring that fills with the progress, or spins when indeterminate. */
public class CircularProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean indeterminate;
    private int maxProgress = 100, progress;

    public CircularProgressView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setThickness(int thickness) {
        paint.setStrokeWidth(thickness);
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the oval by half the stroke width, because the stroke is centred on the oval's
        // edge and would otherwise be clipped by the view bounds.
        float half = paint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        // For example, progress 25 of 100 gives 90 degrees; Math.max stops a max of zero from
        // dividing by zero.
        float sweep = indeterminate ? 90 : 360f * progress / Math.max(1, maxProgress);
        // A determinate arc starts at -90, the top. A spinning arc advances one degree every 3 ms,
        // so it makes a full turn in 1080 ms.
        float start = indeterminate ? (System.currentTimeMillis() / 3) % 360 : -90;
        canvas.drawArc(oval, start, sweep, false, paint);
        if (indeterminate) {
            // Asks for the next frame, so the spin goes on until setIndeterminate(false).
            postInvalidateOnAnimation();
        }
    }
}
