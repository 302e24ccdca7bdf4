/*
 * Drives a card's open animation through three states: 0 before start and after finish, 1 once
 * start launches the animator's open, and 2 once setStateOpened is called. pause ends it from
 * state 1, while hide and resume end it from state 2; each calls the callback and returns to 0. As
 * a Runnable it simply resumes, so it can be posted to the container, and pause removes any such
 * pending posts.
 */
package com.yandex.zenkit.feed.anim;

import android.widget.FrameLayout;

import com.yandex.zenkit.R;
import com.yandex.zenkit.feed.views.CardView;

import zen.CardAnimation;
import zen.FeedItem;
import zen.OpenAnimatorListener;
import zen.ViewUtils;

public class CardOpenAnim extends CardAnimation implements Runnable {
    private final CardOpenAnimator animator;
    private final CardOpenAnim$Callback callback;
    private final FrameLayout container;
    private final FeedItem item;
    private int state;

    public CardOpenAnim(FeedItem item, CardView view, FrameLayout container, CardOpenAnim$Callback callback) {
        this.state = 0;
        this.item = item;
        this.container = container;
        this.callback = callback;
        this.animator = view.getOpenAnimator();
    }

    public static int getState(CardOpenAnim anim) {
        return anim.state;
    }

    public static FrameLayout getContainer(CardOpenAnim anim) {
        return anim.container;
    }

    public static CardOpenAnim$Callback getCallback(CardOpenAnim anim) {
        return anim.callback;
    }

    public static CardOpenAnimator getAnimator(CardOpenAnim anim) {
        return anim.animator;
    }

    public static FeedItem getItem(CardOpenAnim anim) {
        return anim.item;
    }

    /**
     * The callback runs before the state resets, so getState still reports the old state during
     * it.
     */
    private void finish() {
        this.callback.finished(this);
        this.state = 0;
    }

    public static int setStateOpened(CardOpenAnim anim) {
        anim.state = 2;
        return 2;
    }

    @Override
    public void hide() {
        if (this.state == 2) {
            finish();
            this.animator.cancel();
            this.container.setForeground(null);
        }
    }

    @Override
    public void pause() {
        this.container.removeCallbacks(this);
        if (this.state == 1) {
            finish();
        }
    }

    @Override
    public void resume() {
        if (this.state == 2) {
            // Sets the webview_to_card exit transition on the hosting activity before the card
            // animator closes.
            ViewUtils.getActivity(this.container).overridePendingTransition(0, R.anim.webview_to_card);
            this.animator.close();
            finish();
        }
    }

    @Override
    public void run() {
        resume();
    }

    public void start() {
        // Starts only from state 0, so repeated calls after a start are ignored.
        if (this.state == 0) {
            this.state = 1;
            this.animator.setListener(new OpenAnimatorListener(this));
            this.animator.open();
        }
    }
}
