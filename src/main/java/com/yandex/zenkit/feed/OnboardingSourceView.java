/*
 * A card view that shows one onboarding source as a name, an icon and a selected or unselected
 * marker with a circle that fades in behind it. bind applies colours, a size-scaled and possibly
 * two-line name, the URL and the selection state from an OnboardingSourceData. setSelection
 * applies a state at once, while animateSelection plays it through createSelectionAnimator. Two
 * kinds of pending work are kept: the animatorSet field and a Handler for auto-hide. unbind and
 * detaching from the window cancel both. onMeasure keeps the circle centred on the unselected
 * marker and sized to reach past the card's corners.
 */
package com.yandex.zenkit.feed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.yandex.zenkit.R;

import java.util.concurrent.TimeUnit;

import zen.ZenListener;
import zen.ImageRequest;
import zen.Logger2;
import zen.CircleFadeListener;
import zen.OnboardingSourceData;
import zen.FeedController;
import zen.OnboardingSourceController;
import zen.IceboardingSourceController;
import zen.HideSelectionRunnable;
import zen.SelectionAnimatorListener;
import zen.SourceListener;

public class OnboardingSourceView extends CardView {
    private static final Logger2 logger = FeedController.logger;
    
    private TextView nameView;
    private ImageView iconView;
    private ImageView selectView;
    private View nonSelectView;
    private CircleFadeView circleView;
    /**
     * Holds the selection animation that is running now. animateSelection and setAnimatorSet
     * replace it, and cancelPendingWork cancels it and sets it to null.
     */
    public AnimatorSet animatorSet;
    /**
     * Created only by bind when the data asks for auto-hide, so it stays null for other items.
     */
    private Handler handler;
    private final Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private final Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private ZenListener sourceController;
    /**
     * The name's text size in pixels as inflated. bind scales from this value and not from the
     * current size, so binding long names again does not shrink the text again.
     */
    private float baseTextSize = 0.0f;

    // Accessors used by the helper classes
    public static AnimatorSet createDeselectAnimator(OnboardingSourceView view) {
        return view.createSelectionAnimator(false);
    }

    public static AnimatorSet setAnimatorSet(OnboardingSourceView view, AnimatorSet set) {
        view.animatorSet = set;
        return set;
    }

    public static View getNonSelectView(OnboardingSourceView view) {
        return view.nonSelectView;
    }

    public static ImageView getIconView(OnboardingSourceView view) {
        return view.iconView;
    }

    public static ZenListener getSourceListener(OnboardingSourceView view) {
        return view.sourceListener;
    }

    public static ImageRequest getIceboardingHelper(OnboardingSourceView view) {
        return view.iceboardingHelper;
    }

    public static ImageRequest setIceboardingHelper(OnboardingSourceView view, ImageRequest helper) {
        view.iceboardingHelper = helper;
        return helper;
    }

    public static AnimatorSet getAnimatorSet(OnboardingSourceView view) {
        return view.animatorSet;
    }

    public static ImageView getSelectView(OnboardingSourceView view) {
        return view.selectView;
    }

    /**
     * Removes every queued callback, including the auto-hide runnable, and cancels the current
     * animator. Both fields are then set to null so the next bind or animateSelection starts
     * fresh.
     */
    private void cancelPendingWork() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    /**
     * Applies the state with no animation. Selecting shows the check mark at full scale and starts
     * the circle fading in. Deselecting stops the circle and clears it.
     */
    private void setSelection(boolean z) {
        if (z) {
            this.selectView.setScaleX(1.0f);
            this.selectView.setScaleY(1.0f);
            this.selectView.setVisibility(View.VISIBLE);
            this.nonSelectView.setVisibility(View.INVISIBLE);
            this.circleView.fade(false);
            return;
        }

        this.nonSelectView.setVisibility(View.VISIBLE);
        this.selectView.setVisibility(View.GONE);
        // Scale 0 is the start value that createSelectionAnimator reads when it later animates the
        // check mark back to selected.
        this.selectView.setScaleX(0.0f);
        this.selectView.setScaleY(0.0f);
        CircleFadeView circleView = this.circleView;
        if (circleView.fadeAnimator != null) {
            circleView.fadeAnimator.cancel();
        }
        circleView.setVisibility(View.GONE);
        circleView.setRadius(0);
        circleView.setPaintAlpha(0);
    }

    /**
     * Builds two parts that run together and does not start them. The check mark scales from its
     * current scale to 1 or 0 over 200 ms. The circle either fades in, or shrinks its radius and
     * alpha to 0 over 200 ms. Because both start from the current values, reversing partway
     * through carries on smoothly.
     */
    public final AnimatorSet createSelectionAnimator(boolean z) {
        AnimatorSet set = new AnimatorSet();
        Animator[] animators = new Animator[2];
        
        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(ObjectAnimator.ofFloat(this.selectView, View.SCALE_X, new float[]{this.selectView.getScaleX(), z ? 1.0f : 0.0f}), ObjectAnimator.ofFloat(this.selectView, View.SCALE_Y, new float[]{this.selectView.getScaleY(), !z ? 0.0f : 1.0f}));
        set2.setDuration(200);
        // The listener is told the direction so it can settle the final visibility of the views.
        set2.addListener(new SelectionAnimatorListener(this, z));
        
        animators[0] = set2;
        AnimatorSet circleAnimator;
        if (z) {
            circleAnimator = this.circleView.createFadeAnimator();
        } else {
            CircleFadeView circleView = this.circleView;
            circleAnimator = new AnimatorSet();
            circleAnimator.playTogether(ObjectAnimator.ofInt(circleView, CircleFadeView.radiusProperty, new int[]{circleView.radius, 0}), ObjectAnimator.ofInt(circleView, CircleFadeView.paintAlphaProperty, new int[]{circleView.getPaintAlpha(), 0}));
            circleAnimator.setDuration(200);
            circleAnimator.addListener(new CircleFadeListener(circleView));
        }
        animators[1] = circleAnimator;
        
        set.playTogether(animators);
        // AnimatorSet.setInterpolator applies to every child animation: decelerate when selecting,
        // accelerate when deselecting.
        set.setInterpolator(z ? this.decelerateInterpolator : this.accelerateInterpolator);
        return set;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the delayed auto-hide and any running animation so they do not act on a view
        // that is no longer attached.
        cancelPendingWork();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.nameView = (TextView) findViewById(R.id.zen_onboarding_source_name);
        this.iconView = (ImageView) findViewById(R.id.zen_onboarding_source_icon);
        this.selectView = (ImageView) findViewById(R.id.zen_onboarding_source_select);
        this.nonSelectView = findViewById(R.id.zen_onboarding_source_non_select);
        this.circleView = (CircleFadeView) findViewById(R.id.zen_onboarding_source_circle);
        // getTextSize returns pixels, which matches the unit 0 (pixels) that bind passes to
        // setTextSize.
        this.baseTextSize = this.nameView.getTextSize();
    }

    @Override
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        CircleFadeView circleView = this.circleView;
        // The centre of the unselected marker's bounds is where the circle grows from.
        int left = (this.nonSelectView.getLeft() + this.nonSelectView.getRight()) / 2;
        int top = (this.nonSelectView.getTop() + this.nonSelectView.getBottom()) / 2;
        int measuredWidth = getMeasuredWidth();
        double measuredHeight = (double) getMeasuredHeight();
        circleView.centerX = left;
        circleView.centerY = top;
        // The radius is the card's diagonal, so a circle from any point inside reaches every
        // corner. For example, a 300 by 400 card gives sqrt(90000 + 160000) = 500.
        circleView.targetRadius = (int) Math.sqrt(Math.pow(measuredHeight, 2.0d) + Math.pow((double) measuredWidth, 2.0d));
        // A nonzero pendingVisibility is a fade that was deferred. Once hasTargetRadius is true it
        // is replayed: 1 means fade(true) and any other nonzero value means fade(false). It is
        // then cleared to 0.
        if (circleView.pendingVisibility != 0) {
            if (circleView.hasTargetRadius()) {
                boolean z = true;
                if (circleView.pendingVisibility != 1) {
                    z = false;
                }
                circleView.fade(z);
                circleView.pendingVisibility = 0;
            }
        }
    }

    /**
     * One of the two setup methods must be called before bind or unbind, because both use
     * sourceController without checking it.
     */
    public void setupForOnboarding(FeedController feedController) {
        sourceController = new OnboardingSourceController(this, feedController);
    }

    public void setupForIceboarding(FeedController feedController) {
        // Only the iceboarding setup creates the image request that is exposed through the static
        // accessors.
        iceboardingHelper = new ImageRequest();
        sourceController = new IceboardingSourceController(this, feedController);
    }

    private ZenListener sourceListener = new SourceListener(this);

    private ImageRequest iceboardingHelper;

    /**
     * Stops the controller first, then drops queued callbacks and animations.
     */
    public final void unbind() {
        this.sourceController.stop();
        cancelPendingWork();
    }

    public final void bind(OnboardingSourceData onboardingSourceData) {
        int length;
        // The colours are parsed from strings. Any parse failure is swallowed, so the colours
        // already applied stay and the rest keep their previous values.
        try {
            this.iconView.setBackgroundColor(Color.parseColor(onboardingSourceData.iconColor));
            this.nameView.setBackgroundColor(Color.parseColor(onboardingSourceData.nameBackgroundColor));
            this.nameView.setTextColor(Color.parseColor(onboardingSourceData.nameColor));
        } catch (Exception e) {
        }
        length = onboardingSourceData.name.length();
        float f = 1.0f;
        // Names of 10 or more characters are drawn at 75% of the base size.
        if (length >= 10) {
            f = 0.75f;
        }

        float textSize = f * this.baseTextSize;
        this.nameView.setTextSize(0, textSize);
        TextView textView = this.nameView;
        String str = onboardingSourceData.name;
        // Long names are split onto two lines at the whitespace closest to the middle
        if (str.length() >= 10) {
            int length2 = str.length();
            // Example: "Hello big world" has length 15 and middle 7. The spaces at 5 and 9 are
            // both 2 away, and the strict < keeps the first one, 5, giving "Hello\nbig world".
            int i = length2 / 2;
            // -1 stands for "no whitespace". Its distance from the middle is larger than that of
            // any real index, so the first space found always replaces it.
            int i2 = -1;
            for (int i3 = 0; i3 < length2; i3++) {
                if (Character.isWhitespace(str.charAt(i3)) && Math.abs(i - i3) < Math.abs(i - i2)) {
                    i2 = i3;
                }
            }

            // The break is used only if at least 4 characters come before it and it sits no later
            // than length - 4, so neither line is a tiny fragment. With no whitespace, -1 fails
            // this check.
            if (i2 >= 4 && i2 <= length2 - 4) {
                StringBuilder stringBuilder = new StringBuilder(str);
                stringBuilder.setCharAt(i2, '\n');
                str = stringBuilder.toString();
            }
        }
        textView.setText(str);
        String str2 = onboardingSourceData.cardUrl;
        // The URL is passed on only when it is non-empty and not the literal text "null".
        length = !str2.isEmpty() && !"null".equals(str2) ? 1 : 0;
        if (length != 0) {
            this.sourceController.setUrl(str2);
        }
        setSelection(onboardingSourceData.selected);
        // Auto-hide fires once: the flag is cleared on the data object, so binding the same data
        // again schedules nothing. For example, hideDelaySeconds = 3 posts the runnable after 3000
        // ms on the current thread's looper.
        if (onboardingSourceData.autoHide) {
            onboardingSourceData.autoHide = false;
            this.handler = new Handler();
            this.handler.postDelayed(new HideSelectionRunnable(this), TimeUnit.SECONDS.toMillis(onboardingSourceData.hideDelaySeconds));
        }
    }

    /**
     * Cancelling first stops two sets from fighting over the same properties. The new set starts
     * from wherever the old one stopped.
     */
    public final void animateSelection(boolean z) {
        if (this.animatorSet != null) {
            this.animatorSet.cancel();
        }
        
        this.animatorSet = createSelectionAnimator(z);
        this.animatorSet.start();
    }

    public OnboardingSourceView(Context context) {
        super(context);
    }

    public OnboardingSourceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public OnboardingSourceView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }
}
