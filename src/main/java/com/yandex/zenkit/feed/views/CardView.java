/*
 * Base feed card that binds a FeedController and a FeedItem, builds an open animator from a styled
 * attribute, and reports how much of itself is on screen to a VisibilityTracker. Hosts call setup
 * first, since updateVisibility reads cardData, then setItem, then show2, which needs a non-null
 * item and starts scroll listening. Detaching or setActive stops that listening and resets the
 * tracker, and only another show2 restarts it.
 */
package com.yandex.zenkit.feed.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.yandex.zenkit.R;
import com.yandex.zenkit.feed.FeedView;
import com.yandex.zenkit.feed.anim.CardOpenAnimator;
import com.yandex.zenkit.feed.anim.ScaleCardOpenAnimator;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import zen.ConfigConstants;
import zen.FeatureFlags;
import zen.FeedController;
import zen.FeedItem;
import zen.CardState;
import zen.FeedScrollListener2;
import zen.ScrollChangeListener;
import zen.VisibilityTracker;
import zen.VisibilityState;
import zen.ViewUtils;

/**
 * Base class for cards within a feed.
 */
public abstract class CardView extends android.support.v7.widget.CardView {

    public FeedController cardData;

    public FeedItem item;

    public Handler handler = new Handler(Looper.getMainLooper());

    private VisibilityTracker visibilityTracker = new VisibilityTracker(this, (byte) 0);

    private Rect visibleRect = new Rect();

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ScrollChangeListener(this);

    /**
     * True from show2 until stopVisibilityTracking; it gates the re-measure in onLayout.
     */
    private boolean scrollTracking;

    private CardOpenAnimator openAnimator;

    static {
        // Reads FeedController's static config so that class is initialized first.
        ConfigConstants config = FeedController.config;
    }

    /**
     * Static and keyed by class name, so the class load and constructor lookup run once per name
     * while each card still gets its own animator instance.
     */
    private static final Map<String, Constructor<? extends CardOpenAnimator>> constructorCache = new HashMap<>();

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        ViewUtils.init();

        String openAnimatorClass;

        // An absent attribute yields null, which createOpenAnimator turns into the default
        // animator; the TypedArray is recycled as soon as it has been read.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ZenCardView, defStyle, 0);
        openAnimatorClass = typedArray.getString(R.styleable.ZenCardView_zen_card_open_animator);
        typedArray.recycle();

        openAnimator = createOpenAnimator(openAnimatorClass);
    }

    /**
     * Returns null in edit mode, a ScaleCardOpenAnimator for a null or empty name, and otherwise
     * an instance of the named class. getConstructor matches only public constructors whose
     * parameter is exactly the support CardView, and falls back to the public no-argument one. A
     * missing class, a class that is not a CardOpenAnimator, or a throwing constructor all become
     * IllegalStateException.
     */
    private CardOpenAnimator createOpenAnimator(String openAnimatorClass) {
        CardOpenAnimator retval = null;
        if (!isInEditMode() &&
                (openAnimatorClass == null || openAnimatorClass.isEmpty())) {
            retval = new ScaleCardOpenAnimator(this);
        }
        else if (!isInEditMode()) {
            try {
                if (!constructorCache.containsKey(openAnimatorClass)) {
                    Constructor<? extends CardOpenAnimator> constructor;
                    Class<? extends CardOpenAnimator> openAnimatorClazz =
                            getContext().getClassLoader().loadClass(openAnimatorClass).asSubclass(CardOpenAnimator.class);
                    try {
                        constructor = openAnimatorClazz.getConstructor(android.support.v7.widget.CardView.class);
                    } catch (NoSuchMethodException e) {
                        constructor = openAnimatorClazz.getConstructor();
                    }
                    constructorCache.put(openAnimatorClass, constructor);
                }
                Constructor<? extends CardOpenAnimator> constructor = constructorCache.get(openAnimatorClass);
                // Animators without a card constructor are created with no arguments
                retval = constructor.getParameterTypes().length == 0
                        ? constructor.newInstance()
                        : constructor.newInstance(this);
            } catch (Exception e) {
                throw new IllegalStateException(
                        "Unable to create CardOpenAnimator with class name: " + openAnimatorClass, e);
            }
        }

        return retval;
    }

    protected abstract void bindItem(FeedItem item);

    protected abstract void bindData(FeedController cardData);

    protected abstract void onActiveChanged(boolean active);

    protected abstract void onUnbind();

    /**
     * Notifies the card that it has become idle.
     */
    public abstract void onIdle();

    protected abstract void onActivated();

    protected abstract void onResume();

    public abstract void onRecycle();

    public static void refreshVisibility(CardView cardView) {
        cardView.updateVisibility();
    }

    /**
     * Sets the card item.
     *
     * @param item the FeedItem instance to bind to.
     */
    public final void setItem(FeedItem item) {
        this.item = item;

        // reset to default in case any view anim remains
        animate().cancel();
        // The reset comes before bindItem, so any alpha, scale, rotation or translation a subclass
        // sets while binding is kept.
        setAlpha(1);
        setScaleX(1);
        setScaleY(1);
        setRotationX(0);
        setRotationY(0);
        setTranslationX(0);
        setTranslationY(0);

        bindItem(item);
    }

    /**
     * Registers the visibility tracking logic and activates the card.
     */
    public final void show2() {
        // Tracking starts only while the item lacks shown or viewed; once both are true the card
        // is activated without a scroll listener.
        if (!item.shown || !item.viewed) {
            scrollTracking = true;
            ViewTreeObserver observer = getViewTreeObserver();
            // Adding a listener to a ViewTreeObserver that is no longer alive throws
            // IllegalStateException.
            if (observer.isAlive()) {
                observer.addOnScrollChangedListener(scrollListener);
            }
            // Measures right away, since a card that is already on screen may get no scroll event.
            updateVisibility();
        }
        onActivated();
        item.state = CardState.SHOWN;
    }

    /**
     * Unbinds the current item.
     */
    public final void unbind() {
        // The hook runs before item is cleared, so subclasses can still read the old item.
        onUnbind();
        item = null;
    }

    /**
     * Resumes the card.
     */
    public final void resume() {
        onResume();
    }

    /**
     * Returns the current item being bound or null if item has not been set.
     */
    public final FeedItem getItem() {
        return item;
    }

    /**
     * Returns the opening animator for this view. Returns null in edit mode.
     */
    public CardOpenAnimator getOpenAnimator() {
        return openAnimator;
    }

    /**
     * Reports the current visibility of this view to the visibility tracker.
     */
    public final void updateVisibility() {
        if (!cardData.visibilityTracking.isEnabled()) {
            visibilityTracker.reset();
        } else {
            final boolean full = cardData.isFullMode();
            // The visible part must exceed 80% of the width and, for height, 10% in full mode or
            // 50% otherwise. Example: a 1000x400 card showing 900x250 passes either way (900 >
            // 800, 250 > 200) and gives PARTIAL outside full mode; showing 900x50 it passes only
            // in full mode (50 > 40) and gives FULL.
            final float expectedAreaFactor = full ? 0.1F : 0.5F;
            boolean visible = false;
            if (getGlobalVisibleRect(visibleRect)) {
                // Zero width or height never counts as visible, and getGlobalVisibleRect returns
                // false when no part is on screen.
                boolean horizontal = getWidth() > 0 && visibleRect.width() > getWidth() * 0.8F;
                boolean vertical = getHeight() > 0 && visibleRect.height() > getHeight() * expectedAreaFactor;
                if (horizontal && vertical) {
                    visible = true;
                }
            }

            if (visible) {
                if (full) {
                    visibilityTracker.setState(VisibilityState.FULL);
                } else {
                    visibilityTracker.setState(VisibilityState.PARTIAL);
                }
            } else {
                visibilityTracker.reset();
            }
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A reattached card stays untracked until show2 runs again, as onAttachedToWindow restarts
        // nothing.
        stopVisibilityTracking();
    }

    private void stopVisibilityTracking() {
        scrollTracking = false;
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnScrollChangedListener(scrollListener);
        }
        visibilityTracker.reset();
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Re-measures only when the bounds changed and show2 has started tracking.
        if (changed && scrollTracking) {
            updateVisibility();
        }
    }

    public final void setup(FeedController cardData) {
        this.cardData = cardData;

        bindData(cardData);

        // With the flag on and an Activity context, the activity's zen_feed view gets a
        // FeedScrollListener2 built for this card.
        if (FeatureFlags.isFeedScrollTrackingEnabled()) {
            Activity activity = ViewUtils.getActivity(this);
            if (activity != null) {
                FeedView feedView = (FeedView) activity.findViewById(R.id.zen_feed);
                feedView.setScrollListener(new FeedScrollListener2(this));
            }
        }
    }

    public final void setActive(boolean active) {
        // Tracking stops before the subclass hook runs, so the card stays untracked until the next
        // show2.
        stopVisibilityTracking();
        onActiveChanged(active);
    }
}
