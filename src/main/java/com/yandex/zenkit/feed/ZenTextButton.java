/*
 * A button that applies a font from its XML attributes when constructed. It applies a font again
 * whenever a text appearance style is set, passing that style's resource id to the same font
 * helper.
 */
package com.yandex.zenkit.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import zen.ViewUtils;

public class ZenTextButton extends Button {
    public ZenTextButton(Context context) {
        this(context, null);
    }

    public ZenTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZenTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ViewUtils.applyFont(this, attrs, defStyleAttr);
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);

        ViewUtils.applyFont(this, null, resId);
    }
}
