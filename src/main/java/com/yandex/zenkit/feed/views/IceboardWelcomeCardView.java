/*
 * Binds a simple card that only shows a title and a description from the item payload, and reports
 * an impression to the controller each time an item is bound.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.yandex.zenkit.R;

import zen.FeedController;
import zen.FeedItem;

public class IceboardWelcomeCardView extends CardViewStub {
    private TextView titleView;

    private TextView descriptionView;

    public IceboardWelcomeCardView(Context context) {
        super(context);
    }

    public IceboardWelcomeCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IceboardWelcomeCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final void bindData(FeedController cardData) {
        titleView = (TextView) findViewById(R.id.card_iceboard_title);
        descriptionView = (TextView) findViewById(R.id.card_iceboard_description);
    }

    @Override
    protected final void bindItem(FeedItem item) {
        titleView.setText(item.payload.title);
        descriptionView.setText(item.payload.description);
        // The impression is reported on every bind, not when the card becomes idle.
        cardData.reportImpression(item);
    }
}
