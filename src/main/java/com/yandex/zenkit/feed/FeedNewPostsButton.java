/*
 * Draws and animates a pill-shaped status button behind a ViewSwitcher message, driven by three
 * float properties: emerge slides and fades it in or out, morphing sets the width of the drawn
 * background, and bounce pulses that width while loading. show(state) switches to the other text
 * view, styles and measures it, then either emerges from hidden or morphs the width from its
 * current value; setState afterwards starts or stops the bounce and shows or shrinks the up
 * button. onFinishInflate must run before show, hide or setState, because it looks up
 * messageSwitcher and upButton. ObjectAnimator reaches the properties by the names "bounce",
 * "emerge" and "morphing", so their getters and setters must keep those names.
 */
package com.yandex.zenkit.feed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.yandex.zenkit.R;

import zen.AdRequestBuilder;
import zen.ZenListener;
import zen.Logger2;
import zen.ZenThemeManager;
import zen.FeedController;
import zen.NewPostsClickListener;
import zen.ButtonClickListener;
import zen.WidthUpdateListener;
import zen.WidthAnimationListener;
import zen.NewPostsState;
import zen.Trace;

public class FeedNewPostsButton extends LinearLayout {
    private static final Logger2 logger = FeedController.logger;
    /**
     * One DecelerateInterpolator shared by every emerge and morph animation of all instances.
     */
    private static final TimeInterpolator interpolator = new DecelerateInterpolator();
    /**
     * The bounce, emerge and morph animators have package access so FeedView.unsubscribe can
     * cancel them through cancelAnimator.
     */
    ObjectAnimator bounceAnimator;
    ObjectAnimator emergeAnimator;
    private Animator widthAnimator;
    /**
     * Text used only for the ErrorMsg state; callers must set it before calling show, which reads
     * it while filling the text view.
     */
    String errorMessage;
    public ZenListener listener;
    ObjectAnimator morphAnimator;
    public NewPostsState state = NewPostsState.Hidden;
    /**
     * Base translationY set through setOffset; emerge 0 puts the button exactly at this offset.
     */
    private float offset;
    /**
     * bounce runs 0..1 and widens the background by up to 10%; emerge 0 is fully shown and 1 is
     * moved off and transparent; morphing is the background width in pixels.
     */
    private float bounce = 0;
    private float emerge = 0;
    private float morphing = 0;
    private RectF rect = new RectF();
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the rounded ends of the background.
     */
    private Paint paint = new Paint(1);
    /**
     * Resolved once from the theme attribute; onDraw reuses it on every frame.
     */
    private final int backgroundColor;
    private ViewSwitcher messageSwitcher;
    private View upButton;
    private View.OnClickListener upClickListener = new NewPostsClickListener(this);
    private View.OnClickListener clickListener = new ButtonClickListener(this);

    public FeedNewPostsButton(Context context) {
        this(context, null);
    }

    public FeedNewPostsButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedNewPostsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Ends in onFinishInflate, so the trace covers construction through inflation.
        Trace.begin("FeedNewPostButton");
        backgroundColor = AdRequestBuilder.resolveColor(context, R.attr.zen_new_posts_bcg_color);
    }

    /**
     * Static and null-tolerant so it can be called on animators that were never created; animators
     * that are not running are left alone.
     */
    static void cancelAnimator(Animator animator) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * Assumes every child of the switcher is a TextView.
     */
    private TextView getCurrentTextView() {
        return (TextView) messageSwitcher.getCurrentView();
    }

    /**
     * Must run after show has applied the visual change, because only here does the Loading state
     * start the bounce.
     */
    private void setState(NewPostsState state) {
        this.state = state;
        if (this.state == NewPostsState.Loading) {
            startBounce();
        } else {
            stopBounce();
        }
        if (ZenThemeManager.isUpButtonEnabled()) {
            // A running shrink is stopped first, so returning to NewPosts makes the up button
            // visible again at once.
            cancelAnimator(widthAnimator);
            if (this.state == NewPostsState.NewPosts) {
                upButton.setVisibility(View.VISIBLE);
            } else {
                // The shrink runs only while the up button is visible; in any other case there is
                // nothing to hide.
                if (upButton.getVisibility() == View.VISIBLE) {
                    // Built once and reused, with the full width and the layout params captured at
                    // first use; the animation takes the width from that dimension down to 0 over
                    // 300 ms.
                    if (widthAnimator == null) {
                        int maxWidthPx = getResources().getDimensionPixelSize(R.dimen.feed_new_posts_up_button_width);
                        final ViewGroup.LayoutParams layoutParamsButton = upButton.getLayoutParams();

                        ValueAnimator hideWidthAnim = new ValueAnimator();
                        hideWidthAnim.setIntValues(maxWidthPx, 0);
                        hideWidthAnim.addUpdateListener(new WidthUpdateListener(this, layoutParamsButton));
                        hideWidthAnim.setDuration(300);
                        hideWidthAnim.addListener(new WidthAnimationListener(this, layoutParamsButton, maxWidthPx));

                        widthAnimator = hideWidthAnim;
                    }
                    widthAnimator.start();
                }
            }
        }
    }

    public final void hide() {
        Object[] logArgs = {this.state, NewPostsState.Hidden};
        // Cancelling the running emerge first lets animateEmerge start from the current position,
        // so a half-finished slide-in reverses smoothly.
        if (this.state != NewPostsState.Hidden) {
            cancelAnimator(emergeAnimator);
            animateEmerge(1.f);
            setState(NewPostsState.Hidden);
        }
    }

    public final void show(NewPostsState state) {
        Object[] logArgs = {this.state, state};
        // A request for the current state does nothing, so no text view is flipped and no
        // animation restarts.
        if (this.state != state) {
            messageSwitcher.showNext();
            TextView currentTextView = getCurrentTextView();

            currentTextView.setAllCaps(false);
            currentTextView.setTextAppearance(getContext(), state.textAppearance);
            currentTextView.setCompoundDrawablesWithIntrinsicBounds(state.iconRes, 0, 0, 0);
            // Text comes from textRes when it is nonzero, otherwise errorMessage for ErrorMsg,
            // otherwise an empty string.
            currentTextView.setText(state.textRes != 0 ? getResources().getString(state.textRes) : state == NewPostsState.ErrorMsg ? errorMessage : "");
            currentTextView.setPadding(
                    state.paddingLeftRes != 0 ? getResources().getDimensionPixelSize(state.paddingLeftRes) : 0,
                    0,
                    state.paddingRightRes != 0 ? getResources().getDimensionPixelSize(state.paddingRightRes) : 0,
                    0
            );
            // Both specs 0 mean UNSPECIFIED, so the measured width is the text's natural width,
            // which becomes the target background width.
            currentTextView.measure(0, 0);
            // From Hidden the width is set straight to the new text width and the button slides
            // in; from a visible state it stays in place and its width morphs instead.
            if (this.state == NewPostsState.Hidden) {
                cancelAnimator(morphAnimator);
                cancelAnimator(emergeAnimator);

                setMorphing(getCurrentTextView().getMeasuredWidth());
                animateEmerge(0.f);
            } else {
                cancelAnimator(morphAnimator);
                cancelAnimator(emergeAnimator);

                // Each compound drawable has its level animated 0 to 10000 over 600 ms.
                for (Drawable drawable: getCurrentTextView().getCompoundDrawables()) {
                    if (drawable != null) {
                        ObjectAnimator
                                .ofInt(drawable, "level", new int[]{0, 10000})
                                .setDuration(600)
                                .start();
                    }
                }

                setEmerge(0.f);
                // With a single value, ObjectAnimator reads the start from getMorphing, so the
                // width moves from its current value to the new text width in 200 ms.
                morphAnimator = ObjectAnimator.ofFloat(this, "morphing", getCurrentTextView().getMeasuredWidth());
                morphAnimator.setInterpolator(interpolator);
                morphAnimator.setDuration(200);
                morphAnimator.start();
            }
            setState(state);
        }
    }

    public final void hideIfNewPosts() {
        if (this.state == NewPostsState.NewPosts) {
            hide();
        }
    }

    public final void startBounce() {
        // Guarded so a bounce runs only while Loading.
        if (this.state == NewPostsState.Loading) {
            cancelAnimator(bounceAnimator);
            // Animates from the current value to its complement, e.g. 0 to 1; the infinite REVERSE
            // repeat makes the width swing between morphing and 1.1 × morphing every 400 ms.
            bounceAnimator = ObjectAnimator.ofFloat(this, "bounce", 1 - this.bounce);
            bounceAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            bounceAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            bounceAnimator.setDuration(400);
            bounceAnimator.start();
        }
    }

    public final void stopBounce() {
        // Resets to 0 so the background returns to the plain morphing width.
        cancelAnimator(bounceAnimator);
        setBounce(0);
    }

    public float getBounce() {
        return this.bounce;
    }

    public float getEmerge() {
        return this.emerge;
    }

    public float getMorphing() {
        return this.morphing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The pill is centered on the message switcher, not on this view. Example: view width 300
        // and switcher x 100, width 80 give dx = 150 - 140 = 10; with morphing 80 and bounce 0,
        // left = (300 - 80) / 2 - 10 = 100, so the rect spans 100..180.
        float viewCenter = getWidth() / 2;
        float textViewCenter = (messageSwitcher.getX() + messageSwitcher.getWidth() / 2);
        float dx = viewCenter - textViewCenter;

        float width = (this.morphing * (1 + 0.1f * this.bounce));
        float left = (getWidth() - width) / 2 - dx;
        rect.set(left, 0, width + left, getHeight());
        paint.setColor(backgroundColor);
        // A corner radius of half the height gives fully round ends.
        canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, paint);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The cast requires the parent to be a FrameLayout; gravity follows the theme's top or
        // bottom placement.
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = ZenThemeManager.isNewPostsButtonOnTop() ? Gravity.TOP : Gravity.BOTTOM;

        upButton = findViewById(R.id.feed_list_new_posts_up);
        messageSwitcher = (ViewSwitcher) findViewById(R.id.feed_new_posts_button_msg);

        // LinearLayout skips onDraw by default, and without this the background would not be
        // painted.
        setWillNotDraw(false);
        setOnClickListener(clickListener);
        upButton.setOnClickListener(upClickListener);

        // Starts fully emerged, i.e. moved off and invisible, until the first show.
        setEmerge(1.f);
        Trace.end("FeedNewPostButton");
    }

    public void setBounce(float bounce) {
        this.bounce = bounce;
        invalidate();
    }

    public void setEmerge(float emerge) {
        this.emerge = emerge;
        final float translationY = offset;
        final float emergeValue = this.emerge;
        final float sign = ZenThemeManager.isNewPostsButtonOnTop() ? -1.f : 1.f;
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // The off-screen distance is the view height plus both vertical margins; getHeight is 0
        // before the first layout.
        final int height = getHeight() + params.topMargin;
        final int margin = params.bottomMargin;
        // Interpolates from offset at emerge 0 to sign × distance at 1. Example: offset 0, height
        // 40, margins 8 and 16, bottom placement: emerge 1 gives 64 and emerge 0.5 gives 32.
        setTranslationY(translationY + emergeValue * (sign * (height + margin) - offset));
        // Fully opaque until emerge reaches 2/3, then fading linearly to 0 at emerge 1.
        setAlpha(Math.min(1.f, 3 * (1 - this.emerge)));
        invalidate();
    }

    public void setListener(ZenListener listener) {
        this.listener = listener;
    }

    public void setMorphing(float morphing) {
        this.morphing = morphing;
        invalidate();
    }

    public void setOffset(float offset) {
        this.offset = offset;
        // Reapplies the current emerge so the new offset takes effect at once.
        setEmerge(this.emerge);
    }

    /**
     * Replaces the stored animator without cancelling it, so callers cancel the previous one
     * first.
     */
    private void animateEmerge(float newValue) {
        emergeAnimator = ObjectAnimator.ofFloat(this, "emerge", newValue);
        emergeAnimator.setInterpolator(interpolator);
        emergeAnimator.setDuration(300);
        emergeAnimator.start();
    }
}
