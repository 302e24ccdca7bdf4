/*
 * Concrete CardView whose hooks all do nothing, so it has only the base behavior: the open
 * animator from attributes, the transform reset in setItem, visibility tracking from show2, and
 * the scroll listener from setup.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.util.AttributeSet;

import zen.FeedController;
import zen.FeedItem;

public class CardViewStub extends CardView {

    public CardViewStub(Context context) {
        super(context);
    }

    public CardViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardViewStub(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Binding an item here only stores it and resets transforms.
     */
    @Override
    protected void bindItem(FeedItem item) { }

    @Override
    protected void bindData(FeedController cardData) { }

    @Override
    protected void onActiveChanged(boolean active) { }

    @Override
    protected void onUnbind() { }

    @Override
    public void onIdle() { }

    @Override
    protected void onActivated() { }

    @Override
    protected void onResume() { }

    @Override
    public void onRecycle() { }

}
