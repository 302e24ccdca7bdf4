/*
 * TextView that applies a font through ViewUtils.applyFont, from its XML attributes when it is
 * built and from the style resource each time setTextAppearance is called.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import zen.ViewUtils;

public class TextViewWithFonts extends TextView {
    public TextViewWithFonts(Context context) {
        this(context, null);
    }

    public TextViewWithFonts(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewWithFonts(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ViewUtils.applyFont(this, attrs, defStyleAttr);
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);

        ViewUtils.applyFont(this, null, resid);
    }
}
