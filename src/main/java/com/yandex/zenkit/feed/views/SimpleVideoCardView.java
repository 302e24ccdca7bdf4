/*
 * Renders a content card whose theme is fixed: whatever style the caller passes is replaced by a
 * video background color with white text.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.yandex.zenkit.R;

import zen.CardColors;

public class SimpleVideoCardView extends ContentCardView {
    private CardColors videoStyle;

    public SimpleVideoCardView(Context context) {
        super(context);
    }

    public SimpleVideoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleVideoCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final void applyTheme(CardColors style) {
        // The replacement style is built once per view and reused; the style argument is never
        // read.
        if (videoStyle == null) {
            videoStyle = new CardColors(getContext().getResources().getColor(R.color.zen_card_video_bcg), Color.WHITE, 0, 0);
        }
        super.applyTheme(videoStyle);
    }
}
