/*
 * Card shown after the user blocks a feed item, with a description and a cancel-block button taken
 * from the item's card. bindData must run before the other methods, since it finds the root and
 * text views and sets the card's click listener. When the item is ACTIVE, onActivated fades the
 * root in; the static fadeOut fades it to transparent and hands the end to
 * BlockCardFadeOutListener. onUnbind and onActiveChanged cancel any running animation and restore
 * full opacity, so a recycled view starts visible.
 */
package com.yandex.zenkit.feed.views;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yandex.zenkit.R;

import zen.BlockCardFadeOutListener;
import zen.FeedController;
import zen.CardState;
import zen.FeedItem;
import zen.RootClickListener;
import zen.TextHelper;

public class FeedbackBlockCardView extends CardViewStub {

    /**
     * Duration in milliseconds for both fading in and fading out.
     */
    private static int animationDuration = 70;

    private TextView cancelBlockButton;
    private TextView cancelBlockText;

    private ViewGroup rootView;

    /**
     * One listener per instance; bindData sets it on the whole card.
     */
    private View.OnClickListener rootClickListener = new RootClickListener(this);
    private AnimatorListenerAdapter fadeListener = new BlockCardFadeOutListener(this);

    public FeedbackBlockCardView(Context context) {
        super(context);
    }

    public FeedbackBlockCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackBlockCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static void fadeOut(FeedbackBlockCardView feedbackBlockCardView) {
        // Alpha is set to 1 first so the fade always runs the full range from 1 to 0, whatever the
        // current alpha.
        feedbackBlockCardView.rootView.setAlpha(1.0f);
        feedbackBlockCardView.rootView.animate()
                .alpha(0.0f)
                .setDuration(animationDuration)
                .setListener(feedbackBlockCardView.fadeListener)
                .start();
    }

    private void resetAnimation() {
        // Cancel before resetting alpha; otherwise the running animator would overwrite the value
        // on its next frame.
        rootView.animate().cancel();
        rootView.setAlpha(1.0f);
    }

    @Override
    protected final void bindData(final FeedController cardContext) {
        this.cancelBlockText = (TextView)findViewById(R.id.card_cancel_block);
        this.cancelBlockButton = (TextView)findViewById(R.id.card_cancel_block_but);
        this.rootView = (ViewGroup)findViewById(R.id.zen_card_root);
        setOnClickListener(this.rootClickListener);
    }

    @Override
    protected final void bindItem(final FeedItem item) {
        setTag(item);

        // Server text wins when non-empty; otherwise the localized template is formatted with the
        // card title.
        setDescriptionText(
                !TextUtils.isEmpty(item.card.blockTexts.text)
                        ? item.card.blockTexts.text
                        : String.format(getResources().getString(R.string.zen_feedback_blocked),
                                        item.card.title));


        TextHelper.setText(this.cancelBlockButton, item.card.blockTexts.buttonText);
    }

    @Override
    protected final void onActiveChanged(final boolean active) {
        resetAnimation();
    }

    @Override
    protected final void onUnbind() {
        setTag(null);
        resetAnimation();
    }


    @Override
    protected final void onActivated() {
        // Only an ACTIVE item animates: alpha goes from 0 to 1 and translationY back to 0.
        // Clearing the listener keeps fadeListener from firing at the end of this fade-in.
        if (this.item.state == CardState.ACTIVE) {
            this.rootView.setAlpha(0f);
            this.rootView.animate().alpha(1f).translationY(0f).setDuration(animationDuration).setListener(null).start();
        }
    }

    protected void setDescriptionText(String text) {
        TextHelper.setText(this.cancelBlockText, text);
    }

    public static ViewGroup getRootView(FeedbackBlockCardView view) {
        return view.rootView;
    }
}
