/*
 * Shows the mini sign-in card, whose start button gets an AuthClickListener that each constructor
 * creates once per view.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.yandex.zenkit.R;

import zen.AuthClickListener;
import zen.FeedController;

public class AuthMiniCardView extends CardViewStub {
    private View.OnClickListener clickListener;

    @Override
    public final void bindData(FeedController context) {
        // Re-attaches the same listener to the start button on every bind; the FeedController
        // argument is not read.
        findViewById(R.id.card_auth_start).setOnClickListener(this.clickListener);
    }

    public AuthMiniCardView(Context context) {
        super(context);
        this.clickListener = new AuthClickListener(this);
    }

    public AuthMiniCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.clickListener = new AuthClickListener(this);
    }

    public AuthMiniCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.clickListener = new AuthClickListener(this);
    }
}
