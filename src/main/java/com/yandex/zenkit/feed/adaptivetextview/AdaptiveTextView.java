/*
 * A ZenTextView that can attach an adaptation strategy, chosen by a styled attribute, and runs it
 * around measurement. The strategy is told before each measure, may ask for a second measure pass
 * afterward, and is notified whenever the text actually changes. Layout requests raised while
 * measuring are dropped.
 */
package com.yandex.zenkit.feed.adaptivetextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.yandex.zenkit.R;
import com.yandex.zenkit.feed.ZenTextView;

import javax.annotation.CheckForNull;

import zen.LineClampAdaptation;
import zen.ScaleTextAdaptation;
import zen.ViewDelegate;

public class AdaptiveTextView extends ZenTextView {
    @CheckForNull
    private ViewDelegate adaptationStrategy;
    private boolean isMeasuring;

    public AdaptiveTextView(Context context) {
        this(context, null);
    }

    public AdaptiveTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdaptiveTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray styledAttrs = getContext()
                .getTheme()
                .obtainStyledAttributes(attrs, R.styleable.AdaptiveTextView, defStyleAttr, 0);
        if (styledAttrs.hasValue(R.styleable.AdaptiveTextView_text_adaptation_strategy)) {
            ViewDelegate strategy = null;
            // Value 0 selects scale adaptation and value 1 selects line-clamp adaptation. Any
            // other value leaves no strategy, so measuring behaves as in ZenTextView.
            switch (styledAttrs.getInteger(R.styleable.AdaptiveTextView_text_adaptation_strategy, -1)) {
                case 0:
                    strategy = new ScaleTextAdaptation(this, attrs, defStyleAttr);
                    break;
                case 1:
                    strategy = new LineClampAdaptation(this, attrs, defStyleAttr);
                    break;
            }
            adaptationStrategy = strategy;
        }
        styledAttrs.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adaptationStrategy == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        isMeasuring = true;
        adaptationStrategy.beforeMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A true result from afterMeasure triggers exactly one more measure with the same specs.
        if (adaptationStrategy.afterMeasure() == true) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        isMeasuring = false;
    }

    @Override
    public void requestLayout() {
        // Changes the strategy makes while measuring would otherwise request a new layout from
        // inside onMeasure.
        if (!isMeasuring) {
            super.requestLayout();
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // getText may return ZenTextView's full text, so the comparison is made against that, and
        // equal text does not notify the strategy. The null check also covers setText calls made
        // by the superclass constructor before the strategy exists.
        CharSequence oldText = getText();
        super.setText(text, type);
        if (adaptationStrategy != null && !TextUtils.equals(oldText, text)) {
            adaptationStrategy.onTextChanged();
        }
    }
}
