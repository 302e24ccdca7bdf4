/*
 * Card view that adds nothing to CardViewStub: each of its three constructors only forwards its
 * arguments to the matching base constructor.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.util.AttributeSet;

public class EmptyCardView extends CardViewStub {

    public EmptyCardView(Context context) {
        super(context);
    }

    public EmptyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
