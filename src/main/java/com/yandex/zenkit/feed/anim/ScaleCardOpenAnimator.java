/*
 * Animates a card between a resting pose and an enlarged, raised pose while fading the alpha of a
 * color drawable. open locates the feed container, defines both poses, builds matching open and
 * close animator sets, and starts the open set. close plays the reverse, and cancel stops both
 * sets. close and cancel do nothing until open has found a container.
 */
package com.yandex.zenkit.feed.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;
import android.widget.FrameLayout;

import com.yandex.zenkit.R;

import zen.CloseEndListener;
import zen.OpenEndListener;
import zen.ScaleState;
import zen.TextHelper;

public class ScaleCardOpenAnimator extends CardOpenAnimator {
    private final ColorDrawable background;
    private FrameLayout container;
    private ScaleState openState;
    private ScaleState closeState;
    private final float animDy;

    public ScaleCardOpenAnimator(CardView view) {
        this(view, new ColorDrawable(-1));
    }

    protected ScaleCardOpenAnimator(CardView view, ColorDrawable background) {
        super(view);
        // The vertical offset of the raised pose; with a 24px dimension, the raised pose targets a
        // y of -24px.
        this.animDy = (float) view.getResources().getDimensionPixelSize(R.dimen.zen_browser_anim_dy);
        this.background = background;
    }

    private AnimatorSet buildAnimator(ScaleState state1, ScaleState state2, Animator.AnimatorListener listener) {
        AnimatorSet newSet = new AnimatorSet();
        // Position and scale animate from their current values to state2 only, while alpha runs
        // explicitly from state1 to state2. The whole set lasts 200 ms.
        newSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(this.cardView, "y", new float[]{state2.translationY}), ObjectAnimator.ofFloat(this.cardView, "scaleX", new float[]{state2.scaleX}), ObjectAnimator.ofFloat(this.cardView, "scaleY", new float[]{state2.scaleY})});
        ObjectAnimator darkAnim = ObjectAnimator.ofInt(this.background, "alpha", new int[]{state1.alpha, state2.alpha});
        AnimatorSet s = new AnimatorSet();
        s.setDuration(200);
        s.playTogether(new Animator[]{newSet, darkAnim});
        s.addListener(listener);
        return s;
    }

    public static ColorDrawable getBackground(ScaleCardOpenAnimator animator) {
        return animator.background;
    }

    public static FrameLayout getContainer(ScaleCardOpenAnimator animator) {
        return animator.container;
    }

    /**
     * Returns the card to the resting pose's translation and scale and removes the container
     * foreground. It needs open to have run first, since openState and container are set there.
     */
    public static void restoreInitialState(ScaleCardOpenAnimator animator) {
        animator.cardView.setTranslationY(animator.openState.translationY);
        animator.cardView.setScaleX(animator.openState.scaleX);
        animator.cardView.setScaleY(animator.openState.scaleY);
        animator.container.setForeground(null);
    }

    private boolean hasContainer() {
        return this.container != null;
    }

    @Override
    public void cancel() {
        if (hasContainer()) {
            this.openSet.cancel();
            this.closeSet.cancel();
        }
    }

    @Override
    public void close() {
        if (hasContainer()) {
            this.closeSet.start();
        }
    }

    @Override
    public void open() {
        // The container is looked up once and reused on later opens.
        if (!hasContainer()) {
            this.container = (FrameLayout) TextHelper.findParentById(this.cardView, R.id.zen_feed);
        }
        // Both poses are rebuilt on every open. The resting pose has no offset, scale 1 and alpha
        // 0; the raised pose is shifted by animDy, scaled to 1.1 and has alpha 255.
        this.openState = new ScaleState();
        this.openState.translationY = 0.0f;
        this.openState.scaleX = 1.0f;
        this.openState.scaleY = 1.0f;
        this.openState.alpha = 0;
        this.closeState = new ScaleState();
        this.closeState.translationY = -this.animDy;
        this.closeState.scaleX = 1.1f;
        this.closeState.scaleY = 1.1f;
        this.closeState.alpha = 255;
        // The close set is the exact reverse of the open set, and each set has its own end
        // listener.
        this.openSet = buildAnimator(this.openState, this.closeState, new OpenEndListener(this));
        this.closeSet = buildAnimator(this.closeState, this.openState, new CloseEndListener(this));
        this.openSet.start();
    }
}
