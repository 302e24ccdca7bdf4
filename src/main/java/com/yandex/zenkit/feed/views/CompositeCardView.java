/*
 * Card that hosts child cards found in its zen_card_composite_layout and forwards setup, items and
 * lifecycle calls to them. bindData must run first, because it collects the direct CardView
 * children into childViews. Every other hook only loops over that list, so if the layout is
 * missing none of them does anything. Items reach the children by position from a
 * CompositeCardItem.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.yandex.zenkit.R;

import java.util.ArrayList;
import java.util.List;

import zen.FeedController;
import zen.CompositeCardItem;
import zen.FeedItem;

public class CompositeCardView extends CardView {

    private ViewGroup container;

    /**
     * Filled only by bindData, in layout order, so positions match item indices.
     */
    private List<CardView> childViews = new ArrayList<>();

    public CompositeCardView(Context context) {
        super(context);
    }

    public CompositeCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompositeCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void bindData(FeedController cardData) {
        childViews.clear();
        container = (ViewGroup) findViewById(R.id.zen_card_composite_layout);
        if (container == null) {
            return;
        }
        for (int i = 0, count = container.getChildCount(); i < count; ++i) {
            View child = container.getChildAt(i);
            if (child instanceof CardView) {
                CardView cardView = (CardView) child;
                cardView.setup(cardData);
                // The child list is rebuilt on each bindData call, so calling setup twice lists
                // each child only once.
                childViews.add(cardView);
            }
        }

        if (Build.VERSION.SDK_INT >= 21) {
            // Turns off clipping to the outline on API 21 and above, so content is not clipped to
            // the card's outline.
            setClipToOutline(false);
        }
    }

    @Override
    public final void bindItem(FeedItem item) {
        if (!(item instanceof CompositeCardItem)) {
            // Other item types are ignored, so the children keep whatever they already had.
            return;
        }

        CompositeCardItem compositeCard = (CompositeCardItem) item;
        int i = 0;
        for (; i < childViews.size() && i < compositeCard.items.size(); ++i) {
            CardView cardView = childViews.get(i);
            cardView.setItem((FeedItem) compositeCard.items.get(i));
            cardView.setVisibility(VISIBLE);
        }
        // Example: with 3 children and 2 items, children 0 and 1 get items and are shown while
        // child 2 is hidden; with 4 items the fourth is dropped and this loop runs zero times.
        for (int j = compositeCard.items.size(); j < childViews.size(); ++j) {
            childViews.get(j).setVisibility(GONE);
        }
    }

    @Override
    protected final void onActiveChanged(boolean active) {
        for (CardView card : childViews) {
            // setActive also stops each child's visibility tracking.
            card.setActive(active);
        }
    }

    @Override
    public final void onUnbind() {
        for (CardView card : childViews) {
            card.unbind();
            // Hidden children become visible again when bindItem hands them an item.
            card.setVisibility(GONE);
        }
    }

    @Override
    public final void onIdle() {
        for (CardView card : childViews) {
            card.onIdle();
        }
    }

    @Override
    protected final void onActivated() {
        for (CardView card : childViews) {
            // Calls the hook directly rather than show2, so the children get no scroll listener or
            // item state change from here.
            card.onActivated();
        }
    }

    @Override
    protected final void onResume() {
        for (CardView card : childViews) {
            card.onResume();
        }
    }

    @Override
    public final void onRecycle() {
        for (CardView card : childViews) {
            card.onRecycle();
        }
    }
}
