/*
 * Draws a filled black circle at a center point and can animate its radius and opacity. The view
 * starts hidden. fade either animates radius and alpha from their current values to targetRadius
 * and 204 over 300 ms, or jumps straight to that end state and makes the view visible. While
 * targetRadius is not yet positive, fade only records the request in pendingVisibility. Each
 * setter invalidates the view, so every animator frame redraws through onDraw.
 */
package com.yandex.zenkit.feed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import zen.FadeListener;
import zen.PaintAlphaProperty;
import zen.RadiusProperty;

public class CircleFadeView extends View {
    /**
     * Properties that ObjectAnimator drives in createFadeAnimator; both are built for Integer
     * values to match the ofInt calls there.
     */
    static final Property paintAlphaProperty = new PaintAlphaProperty(Integer.class, "paintAlpha");
    static final Property radiusProperty = new RadiusProperty(Integer.class, "radius");
    AnimatorSet fadeAnimator;
    private final Interpolator interpolator = new DecelerateInterpolator();
    int centerX;
    int centerY;
    private int paintAlpha;
    private Paint paint;

    int radius;
    /**
     * Only a positive value counts as set; zero makes fade defer instead of animating.
     */
    int targetRadius;
    // 0 - nothing pending, 1 - animated fade pending, 2 - immediate show pending
    int pendingVisibility = 0;

    public CircleFadeView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        new AccelerateInterpolator();
        initPaint();
    }

    public CircleFadeView(Context context) {
        super(context, null);
        new AccelerateInterpolator();
        initPaint();
    }

    public CircleFadeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new AccelerateInterpolator();
        initPaint();
    }

    private void initPaint() {
        if (isInEditMode()) {
            return;
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF000000);
        // Hidden from creation until fade shows it.
        setVisibility(View.INVISIBLE);
    }

    @NonNull
    public final AnimatorSet createFadeAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Starting from the current radius and alpha lets a cancelled fade continue without a
        // jump; 204 of 255 is 80% opacity.
        animatorSet.playTogether(ObjectAnimator.ofInt(this, radiusProperty, radius, targetRadius),
                ObjectAnimator.ofInt(this, paintAlphaProperty, getPaintAlpha(), 204));
        animatorSet.setDuration(300);
        animatorSet.addListener(new FadeListener(this));
        return animatorSet;
    }

    public final void fade(boolean visible) {
        // Cancelling first keeps two animators from writing radius and alpha at the same time.
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }

        if (!hasTargetRadius()) {
            // For example, fade(true) with targetRadius 0 stores 1, and fade(false) stores 2.
            pendingVisibility = visible ? 1 : 2;
        } else if (visible) {
            fadeAnimator = createFadeAnimator();
            fadeAnimator.setInterpolator(interpolator);
            fadeAnimator.start();
        } else {
            // No animation here: the end values are applied at once and the view is made visible.
            setRadius(targetRadius);
            setPaintAlpha(204);
            setVisibility(View.VISIBLE);
        }
    }

    public final boolean hasTargetRadius() {
        return targetRadius > 0;
    }

    public int getPaintAlpha() {
        return paintAlpha;
    }

    public int getRadius() {
        return radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Alpha is applied at draw time because setPaintAlpha only stores the value.
        paint.setAlpha(paintAlpha);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    public void setPaintAlpha(int paintAlpha) {
        this.paintAlpha = paintAlpha;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }
}
