/*
 * Card view that adds nothing to CardViewStub: each of its three constructors only forwards its
 * arguments to the matching base constructor.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.util.AttributeSet;

public class HiddenCardView extends CardViewStub {

    public HiddenCardView(Context context) {
        super(context);
    }

    public HiddenCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HiddenCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
