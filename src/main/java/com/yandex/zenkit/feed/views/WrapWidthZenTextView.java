/*
 * ZenTextView that narrows its measured width to its widest laid-out line plus the compound
 * paddings, keeping the height the superclass measured.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import com.yandex.zenkit.feed.ZenTextView;

public class WrapWidthZenTextView extends ZenTextView {
    public WrapWidthZenTextView(Context context) {
        super(context);
    }

    public WrapWidthZenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapWidthZenTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Layout layout = getLayout();
        if (layout != null) {
            int numLines = layout.getLineCount();
            float maxWidth = 0.0f;
            for (int i = 0; i < numLines; ++i) {
                if (layout.getLineWidth(i) > maxWidth) {
                    maxWidth = layout.getLineWidth(i);
                }
            }

            // Example: lines of 120.3 and 98.0 pixels give 121, and the left and right compound
            // paddings are added to that. With no layout, the superclass width stands.
            int width = (int) Math.ceil(maxWidth);
            setMeasuredDimension(width + getCompoundPaddingLeft() + getCompoundPaddingRight(), getMeasuredHeight());
        }
    }
}
