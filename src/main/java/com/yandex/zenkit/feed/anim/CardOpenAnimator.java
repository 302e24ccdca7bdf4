/*
 * Base class for card open animators: subclasses build openSet and closeSet and implement open,
 * close and cancel, and a listener can be attached. isRunning stays false until both sets exist,
 * then returns true if either set is running.
 */
package com.yandex.zenkit.feed.anim;

import android.animation.AnimatorSet;
import android.support.v7.widget.CardView;

import zen.ViewDelegate;

public abstract class CardOpenAnimator {
    protected final CardView cardView;
    public ViewDelegate listener;
    protected AnimatorSet openSet;
    protected AnimatorSet closeSet;

    public abstract void open();

    public abstract void cancel();

    public CardOpenAnimator(CardView view) {
        this.cardView = view;
    }

    public boolean isRunning() {
        return this.openSet != null && this.closeSet != null && (this.openSet.isRunning() || this.closeSet.isRunning());
    }

    public abstract void close();

    public void setListener(ViewDelegate listener) {
        this.listener = listener;
    }
}
