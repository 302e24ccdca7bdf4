/*
 * Card holding several children that shows only the one whose id the bound item names. bindItem
 * reveals that child if it exists. onUnbind hides every child, so a recycled view starts with
 * nothing visible.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import zen.FeedItem;

public class HelperCardView extends CardViewStub {

    public HelperCardView(Context context) {
        super(context);
    }

    public HelperCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelperCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final void bindItem(final FeedItem item) {
        // An unknown id changes nothing; other children are not hidden here and rely on onUnbind
        // having run.
        View childView = findViewById(item.viewId);
        if (childView != null) {
            childView.setVisibility(VISIBLE);
        }
    }

    @Override
    protected final void onUnbind() {
        final int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            getChildAt(i).setVisibility(GONE);
        }
    }

}
