/*
 * Card shown after "less like this" feedback, with cancel text and button plus a block button.
 * bindData must run first to find the views and attach the two click listeners.
 * setContentCardTransition blends background color, height and content alpha between the compact
 * less card (factor 0) and the content card (factor 1). setBlockCardTransition blends height from
 * the less card to the block card. onActivated starts these animations according to the item
 * state.
 */
package com.yandex.zenkit.feed.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yandex.zenkit.R;

import zen.AdRequestBuilder;
import zen.BlockClickListener;
import zen.CancelLessClickListener;
import zen.FeedController;
import zen.CardState;
import zen.FeedItem;
import zen.TextHelper;
import zen.TransitionListener;

public class FeedbackLessCardView extends CardViewStub {

    /**
     * Read from a styleable attribute and true by default; when false, the block button keeps its
     * text from the layout.
     */
    private boolean useServerBlockText = true;

    private TextView blockButton;
    private TextView cancelLessButton;
    private TextView cancelLessText;

    /**
     * Public so code outside this class can reach the content root.
     */
    public ViewGroup contentRoot;

    private OnClickListener cancelClickListener = new CancelLessClickListener(this);
    private OnClickListener blockClickListener = new BlockClickListener(this);

    public FeedbackLessCardView(Context context) {
        this(context, null);
    }

    public FeedbackLessCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedbackLessCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FeedbackLessCardView, defStyleAttr, 0);
        this.useServerBlockText = ta.getBoolean(R.styleable.FeedbackLessCardView_use_block_text_from_server, true);
        ta.recycle();
    }

    /**
     * Runs for 300 ms and passes each value to the listener, which applies it; no end listener is
     * attached.
     */
    private static void animateAlpha(float startAlpha, float endAlpha, ValueAnimator.AnimatorUpdateListener valueAnimator) {
        ValueAnimator animator = ValueAnimator.ofFloat(startAlpha, endAlpha);
        animator.setDuration(300L);
        animator.addUpdateListener(valueAnimator);
        animator.start();
    }

    public static void fadeIn(ValueAnimator.AnimatorUpdateListener listener) {
        animateAlpha(0f , 1f, listener);
    }

    private float getContentCardHeight() {
        FeedItem item = getItem();
        int heightResId = R.dimen.zen_content_card_height;
        // A "card_with_image" item uses the taller dimension; other types, and a null item, use
        // the default height.
        if (item != null && "card_with_image".equals(item.card.type)) {
            heightResId = R.dimen.zen_content_image_card_height;
        }
        return getContext().getResources().getDimension(heightResId);
    }

    private float getTargetAlphaFactor() {
        // Halved only when the item is dimmed and has no info label: dimmed with an empty label
        // gives 0.5, with a label 1.
        return this.item != null && this.item.dimmed && TextUtils.isEmpty(this.item.card.info.label) ? 0.5f : 1f;
    }

    @Override
    protected final void bindData(final FeedController cardContext) {
        this.contentRoot = (ViewGroup)findViewById(R.id.zen_card_root);
        this.blockButton = (TextView)findViewById(R.id.card_block_button);
        this.cancelLessText = (TextView)findViewById(R.id.card_cancel_less);
        this.cancelLessButton = (TextView)findViewById(R.id.card_cancel_less_but);
        this.blockButton.setOnClickListener(this.blockClickListener);
        this.cancelLessButton.setOnClickListener(this.cancelClickListener);
    }

    @Override
    protected final void bindItem(final FeedItem item) {
        this.blockButton.setTag(item);
        setTag(item);

        TextHelper.setText(this.cancelLessText, this.item.card.lessTexts.text);
        TextHelper.setText(this.cancelLessButton, item.card.lessTexts.buttonText);
        if (this.useServerBlockText) {
            TextHelper.setText(this.blockButton, item.card.serverTexts.text);
        }
    }

    @Override
    protected final void onActiveChanged(final boolean active) {
        // Factor 0 returns the card to the less-card state: less height, feedback color and full
        // content opacity.
        setContentCardTransition(0.0f);
    }

    @Override
    protected final void onUnbind() {
        this.blockButton.setTag(null);
        setTag(null);
        setContentCardTransition(0.0f);
    }

    @Override
    protected final void onActivated() {
        if (this.item.state == CardState.BLOCKED) {
            // BLOCKED drives TransitionListener with values from 1 down to 0 over 300 ms.
            FeedbackLessCardView.animateAlpha(1f, 0f, new TransitionListener(this));
        } else if (this.item.state == CardState.SHOWN) {
            // SHOWN fades only the content root in, over 100 ms.
            ObjectAnimator.ofFloat(this.contentRoot, "alpha", new float[]{0f, 1f}).setDuration(100).start();
        }
    }

    public void setBlockCardTransition(float factor) {
        Resources res = getContext().getResources();
        // Linear blend: with a less height of 100 px and a block height of 60 px, factor 0.5 gives
        // 80 px.
        getLayoutParams().height = (int)(res.getDimension(R.dimen.zen_less_card_height) * (1f - factor) + res.getDimension(R.dimen.zen_block_card_height) * factor);
        requestLayout();

        setContentAlpha(factor);
    }

    protected void setContentAlpha(float factor) {
        // Content fades three times faster than the factor: 0 gives 1, 0.2 gives 0.4, and anything
        // from about 0.34 up gives 0.
        this.contentRoot.setAlpha(Math.max(1.0f - factor * 3f, 0));
    }

    protected void setContentCardTransition(float factor) {
        int destColor = AdRequestBuilder.resolveColor(getContext(), R.attr.zen_feedback_card_color);
        int sourceColor = getContext().getResources().getColor(R.color.zen_content_card_color);

        float targetAlphaFactor = getTargetAlphaFactor();
        // The source alpha is scaled by the dim factor before blending: 255 dimmed to 0.5 gives
        // 127, so factor 1 yields 127 and factor 0 yields the feedback color's alpha.
        int alpha = (int)((int)(Color.alpha(sourceColor) * targetAlphaFactor) * factor + (Color.alpha(destColor) * (1f - factor)));
        // Only the red channel is blended and reused for green and blue, so the result is always a
        // gray.
        int rgb = (int)(Color.red(sourceColor) * factor + Color.red(destColor) * (1f - factor));
        setCardBackgroundColor(Color.argb(alpha, rgb, rgb, rgb));

        Resources res = getContext().getResources();
        // Height runs from the less-card height at factor 0 to the content-card height at factor
        // 1.
        getLayoutParams().height = (int)(getContentCardHeight() * factor + res.getDimension(R.dimen.zen_less_card_height) * (1f - factor));
        requestLayout();

        setContentAlpha(factor);
    }
}
