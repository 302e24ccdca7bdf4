/*
 * Feed card view that shows one content item with a photo, domain logo, title, text and
 * like/dislike feedback controls. bindData caches loaders and child views and sets up the
 * collapsed ("less") target, and it must run before bindItem, which uses them. bindItem fills the
 * texts, starts logo and photo loads into reusable request holders and sets the feedback icons
 * from the item's read and liked flags; onUnbind cancels those loads and clears the images. Static
 * entry points (onMoreClicked, onLessClicked, animateToLess, countDebugTap) are called by outside
 * listener classes with this view. animateToLess runs an alpha, background-color and height
 * transition from the captured shown state to the hidden one, and onActivated runs it in reverse.
 */
package com.yandex.zenkit.feed.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yandex.zenkit.R;

import javax.annotation.CheckForNull;

import zen.Ad;
import zen.AdRequestBuilder;
import zen.AlphaController;
import zen.AnimationEndListener;
import zen.CardColors;
import zen.FeedController;
import zen.CardLongClickListener;
import zen.CardState;
import zen.DebugInfo;
import zen.DeviceInfo;
import zen.ExpandAnimListener;
import zen.FeedItem;
import zen.HeightUpdateListener;
import zen.ImageLoader;
import zen.ImageRequest;
import zen.ImageTransform;
import zen.LessAnimEndListener;
import zen.LessAnimListener;
import zen.LessClickListener;
import zen.LogoLoadListener;
import zen.MirroringTransform;
import zen.MoreAnimEndListener;
import zen.MoreAnimListener;
import zen.MoreClickListener;
import zen.PhotoLoadListener;
import zen.TextHelper;
import zen.ZenLogoLoadListener;

public class ContentCardView extends CardViewStub {
    /**
     * Created lazily by setAlphaProgress; until then restoreAlpha does nothing.
     */
    private @CheckForNull AlphaController alphaController;

    public Context cardContext;
    public ImageView feedbackLessIcon;
    public ImageView feedbackMoreIcon;
    private TextView feedbackLessText;
    private TextView feedbackMoreText;
    @CheckForNull
    private ImageView gradientUnderImage;
    private TextView titleView;
    private TextView textView;
    private TextView dateView;
    private View textBlock;
    private ViewGroup rootLayout;
    private ImageView photoView;
    private ImageView photoGradient;
    private ImageView logoView;
    private ImageView zenLogoView;
    private TextView domainText;
    private FixedAspectRatioFrameLayout fixedLayout;
    /**
     * Height in pixels the text block may take before onMeasure rescales the photo; -1 when the
     * attribute is absent or unreadable, and any value of 0 or below turns the scaling off.
     */
    private int maxTextHeight;
    /**
     * Feedback text colors for the pressed (On) and unpressed (Off) states; the Read variants are
     * used once item.read is set and default to the unread colors.
     */
    private int textColorOn, textColorOnRead;
    private int textColorOff, textColorOffRead;
    /**
     * Drawable ids for the feedback icons, chosen the same way as the text colors above.
     */
    private int likeOnRes, likeOnReadRes;
    private int likeOffRes, likeOffReadRes;
    private boolean dislikeAlphaOnLiked;
    private boolean colorizeCard;
    /**
     * A title with at least this many characters hides the body text; the default
     * Integer.MAX_VALUE keeps the text shown.
     */
    private int titleLengthForHideText;
    /**
     * Length in milliseconds of the icon shrinking back from 1.2 to 1 after a feedback click.
     */
    private static int animationDuration = 100;

    private long lastTapTime;
    private int tapCount;
    /**
     * Reused by countDebugTap as the longest gap between taps that still counts as one series.
     */
    private static final long longPressTimeout = ViewConfiguration.getLongPressTimeout();

    /**
     * Holds the running card transition so resetAnimations can cancel it.
     */
    private Animator currentAnimator;
    private boolean expanded;
    /**
     * Set only when zen_mirroring_photo is true; it is passed to the image loader as the photo
     * transform.
     */
    private ImageTransform mirrorProcessor = null;

    /**
     * The hidden end state is filled in bindData; the shown end state is captured from the live
     * card by captureShownParams.
     */
    private LessAnimationParams hiddenParams = new LessAnimationParams();
    private LessAnimationParams shownParams = new LessAnimationParams();

    /**
     * One end state of the card transition: height in pixels, card background color and content
     * alpha.
     */
    public static class LessAnimationParams {
        public int height;
        public int backgroundColor;
        public float alpha;
    }

    /**
     * Builds, without starting, a 200 ms decelerating set that animates rootLayout alpha and the
     * card background color together, adding a height animation only when the two heights differ.
     * Callers store the result in currentAnimator, and every set gets an AnimationEndListener.
     */
    private Animator buildTransitionAnimator(LessAnimationParams params1, LessAnimationParams params2) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rootLayout, "alpha", params1.alpha, params2.alpha);
        // The "cardBackgroundColor" name makes the animator call setCardBackgroundColor on this
        // view; ArgbEvaluator blends each color channel separately.
        ObjectAnimator colorAnimator = ObjectAnimator.ofObject(this, "cardBackgroundColor", new ArgbEvaluator(),
                params1.backgroundColor, params2.backgroundColor);
        ValueAnimator resizeAnimator = null;
        if (params1.height != params2.height) {
            resizeAnimator = new ValueAnimator();
            // A plain ValueAnimator has no target, so "HEIGHT" only labels the values;
            // HeightUpdateListener applies each frame's height.
            PropertyValuesHolder ph = PropertyValuesHolder.ofInt("HEIGHT", params1.height, params2.height);
            resizeAnimator.setValues(ph);
            resizeAnimator.addUpdateListener(new HeightUpdateListener(this));
        }

        AnimatorSet set = new AnimatorSet();
        AnimatorSet.Builder builder = set.play(alphaAnimator).with(colorAnimator);
        if (resizeAnimator != null) {
            builder.with(resizeAnimator);
        }
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(200);
        set.addListener(new AnimationEndListener(this));

        return set;
    }

    private ImageLoader iconLoader;
    private ImageLoader imageLoader;

    /**
     * Repeated calls with the same value skip apply, so the controller is only touched when the
     * alpha really changes.
     */
    public final void setAlphaProgress(final float value) {
        if (alphaController == null) {
            alphaController = new AlphaController(this);
        }
        final AlphaController controller = alphaController;
        if (controller.alpha != value) {
            controller.alpha = value;
            controller.apply();
        }
    }

    @Override
    protected void onActiveChanged(boolean wasIgnored) {
        resetAnimations();
        restoreAlpha();
    }

    /**
     * Read items are drawn at 20% opacity; the same value is used by applyItemAlpha and stored as
     * the shown alpha.
     */
    protected float getItemAlpha() {
        return item != null && item.read ? 0.2f : 1f;
    }

    /**
     * Only a dimension-typed value is accepted; any other type throws NotFoundException. The packed
     * dimension is converted to pixels with the current display metrics.
     */
    private int resolveDimension(TypedValue tv, int attr) {
        if (tv.type == TypedValue.TYPE_DIMENSION) {
            final int dimenPx = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            return dimenPx;
        }

        throw new Resources.NotFoundException("Attr [id=" + attr+ "] type is not dimension");
    }

    public ContentCardView(Context context) {
        this(context, null);
    }

    public ContentCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads two styleable sets in turn and recycles each TypedArray once its values are copied
     * into fields.
     */
    public ContentCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZenStyleCardContent, defStyle, 0);
        likeOnRes       = a.getResourceId(R.styleable.ZenStyleCardContent_zen_feedback_like_on, R.drawable.zen_feedback_like_on);
        likeOffRes      = a.getResourceId(R.styleable.ZenStyleCardContent_zen_feedback_like_off, R.drawable.zen_feedback_like_off);
        // The read drawables fall back to the unread ones just resolved, so a theme only needs to
        // override the variants that differ.
        likeOnReadRes   = a.getResourceId(R.styleable.ZenStyleCardContent_zen_feedback_like_on_read, likeOnRes);
        likeOffReadRes  = a.getResourceId(R.styleable.ZenStyleCardContent_zen_feedback_like_off_read, likeOffRes);
        textColorOn     = a.getColor(R.styleable.ZenStyleCardContent_zen_feedback_textcolor_on, 0);
        textColorOff    = a.getColor(R.styleable.ZenStyleCardContent_zen_feedback_textcolor_off, 0);
        textColorOnRead = a.getColor(R.styleable.ZenStyleCardContent_zen_feedback_textcolor_on_read, textColorOn);
        textColorOffRead= a.getColor(R.styleable.ZenStyleCardContent_zen_feedback_textcolor_off_read, textColorOff);
        dislikeAlphaOnLiked = a.getBoolean(R.styleable.ZenStyleCardContent_zen_change_dislike_alpha_on_liked, false);
        titleLengthForHideText = a.getInt(R.styleable.ZenStyleCardContent_zen_title_length_for_hide_text, Integer.MAX_VALUE);
        a.recycle();

        final TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.ZenCardView, defStyle, 0);
        colorizeCard = b.getBoolean(R.styleable.ZenCardView_zen_colorize_card, false);

        boolean mirroringPhoto = b.getBoolean(R.styleable.ZenCardView_zen_mirroring_photo, false);
        if (mirroringPhoto) {
            mirrorProcessor = new MirroringTransform(getResources());
        }

        // getDimensionPixelSize throws when the attribute holds a value that is not a dimension;
        // the catch maps that to -1.
        try {
            maxTextHeight = b.getDimensionPixelSize(R.styleable.ZenCardView_zen_adapt_image_for_max_text_height, -1);
        } catch (Exception ex) {
            maxTextHeight = -1;
        }
        b.recycle();
    }

    /**
     * Chooses one of four drawables: withLess selects the "on" pair, then item.read selects the
     * read variant. A null item counts as unread and a null view is skipped.
     */
    private void updateIconImage(final ImageView view, final boolean withLess) {
        if (view != null) {
            view.setImageResource(withLess
                    ? item == null || !item.read ? likeOnRes : likeOnReadRes
                    : item == null || !item.read ? likeOffRes : likeOffReadRes);
        }
    }

    /**
     * Uses the same four-way choice as updateIconImage, but for text colors.
     */
    private void updateTextColor(final TextView view, final boolean withLess) {
        if (view != null) {
            view.setTextColor(withLess
                    ? item == null || !item.read ? textColorOn : textColorOnRead
                    : item == null || !item.read ? textColorOff : textColorOffRead);
        }
    }

    /**
     * Changes only the "more" control; callers set the "less" control themselves. With
     * dislikeAlphaOnLiked, a liked state gives alphas 1 and 0.3, otherwise both icons get 0.7, and
     * both icons must already be bound.
     */
    private void applyExpandedState(final boolean less) {
        updateIconImage(feedbackMoreIcon, less);
        updateTextColor(feedbackMoreText, less);

        if (dislikeAlphaOnLiked) {
            feedbackMoreIcon.setAlpha(less ? 1f : 0.7f);
            feedbackLessIcon.setAlpha(less ? 0.3f : 0.7f);
        }
    }

    /**
     * Created once per view with this view as argument, and reused for every bound item.
     */
    private final AnimatorListenerAdapter moreAnimationListener = new MoreAnimListener(this);
    private final AnimatorListenerAdapter lessAnimationListener = new LessAnimListener(this);
    private final AnimatorListenerAdapter expandAnimationListener = new ExpandAnimListener(this);

    private final OnClickListener moreClickListener = new MoreClickListener(this);
    private final OnClickListener lessClickListener = new LessClickListener(this);
    private final OnLongClickListener longClickListener = new CardLongClickListener(this);

    /**
     * Added to the image request holders in bindItem and removed in onUnbind; the same instance
     * has to be used for both calls.
     */
    private final Ad logoCallback = new LogoLoadListener(this);
    private final Ad zenLogoCallback = new ZenLogoLoadListener(this);
    private final Ad photoCallback = new PhotoLoadListener(this);
    public final AnimatorListenerAdapter moreFadeListener = new MoreAnimEndListener(this);

    public final AnimatorListenerAdapter lessFadeListener = new LessAnimEndListener(this);

    /**
     * expanded always follows item.liked, and the "less" control is always drawn unpressed here,
     * so item must be non-null.
     */
    private void syncExpandedState() {
        expanded = item.liked;
        applyExpandedState(expanded);
        updateIconImage(feedbackLessIcon, false);
        updateTextColor(feedbackLessText, false);
    }

    /**
     * Cancelling leaves views at their mid-animation values, so scale and translation are then
     * reset to identity on both icons.
     */
    private void resetAnimations() {
        if (null != currentAnimator) {
            currentAnimator.cancel();
        }

        feedbackMoreIcon.animate().cancel();
        feedbackMoreIcon.setScaleX(1f);
        feedbackMoreIcon.setScaleY(1f);
        feedbackMoreIcon.setTranslationY(0);

        feedbackLessIcon.animate().cancel();
        feedbackLessIcon.setScaleX(1f);
        feedbackLessIcon.setScaleY(1f);
        feedbackLessIcon.setTranslationY(0);
    }

    /**
     * Reused for every item bound to this view; onUnbind cancels and resets them.
     */
    private final ImageRequest logoImageHolder = new ImageRequest(false);
    private final ImageRequest photoImageHolder = new ImageRequest(false);
    private final ImageRequest zenLogoHolder = new ImageRequest(false);

    /**
     * A layout asks for the white logo URL by tagging the ImageView with the string "white".
     */
    private static boolean isWhiteTagged(final View view) {
        return view != null && "white".equals(view.getTag());
    }

    @Override
    protected void bindData(final FeedController data) {
        cardContext  = data.context;
        iconLoader   = data.iconLoader;
        imageLoader  = data.imageLoader;

        domainText       = (TextView) findViewById(R.id.card_domain_text);
        logoView         = (ImageView) findViewById(R.id.card_domain_logo);
        zenLogoView      = (ImageView) findViewById(R.id.card_zen_logo);
        feedbackMoreIcon = (ImageView) findViewById(R.id.card_feedback_more);
        feedbackLessIcon = (ImageView) findViewById(R.id.card_feedback_less);
        titleView        = (TextView) findViewById(R.id.card_title);
        textView         = (TextView) findViewById(R.id.card_text);
        dateView         = (TextView) findViewById(R.id.card_date);
        rootLayout       = (ViewGroup) findViewById(R.id.zen_card_root);
        photoView        = (ImageView) findViewById(R.id.card_photo);
        feedbackMoreText = (TextView) findViewById(R.id.card_feedback_more_text);
        feedbackLessText = (TextView) findViewById(R.id.card_feedback_less_text);
        gradientUnderImage = (ImageView) findViewById(R.id.card_gradient_under_image);
        photoGradient = (ImageView) findViewById(R.id.card_photo_gradient);
        fixedLayout      = (FixedAspectRatioFrameLayout) findViewById(R.id.zen_fixed_layout);
        textBlock        = findViewById(R.id.card_text_block);

        setOnClickListener(data.cardClickListener);
        setOnLongClickListener(longClickListener);

        feedbackMoreIcon.setOnClickListener(moreClickListener);
        feedbackLessIcon.setOnClickListener(lessClickListener);
        if (feedbackMoreText != null) {
            feedbackMoreText.setOnClickListener(moreClickListener);
        }
        if (feedbackLessText != null) {
            feedbackLessText.setOnClickListener(lessClickListener);
        }

        // Hidden state: the collapsed height from a theme attribute, which throws unless it is a
        // dimension, the feedback card color and fully transparent content.
        hiddenParams.height = resolveDimension(AdRequestBuilder.resolveAttribute(getContext(), R.attr.zen_less_card_height), R.attr.zen_less_card_height);
        hiddenParams.backgroundColor = AdRequestBuilder.resolveColor(getContext(), R.attr.zen_feedback_card_color);
        hiddenParams.alpha = 0f;
    }

    @Override
    protected void bindItem(final FeedItem item) {
        final String domain = isWhiteTagged(logoView) ? item.content.domainLogo.whiteUrl : item.content.domainLogo.url;
        // A logo is shown only when its URL is non-empty and the layout has the view; otherwise
        // domainText is shown instead.
        final boolean useDomain = !TextUtils.isEmpty(domain) && logoView != null;
        final String logoUrl = isWhiteTagged(zenLogoView) ? item.content.zenLogo.whiteUrl : item.content.zenLogo.url;
        final boolean useLogo = !TextUtils.isEmpty(logoUrl) && zenLogoView != null;

        TextHelper.setVisibility(domainText, useDomain ? View.GONE : View.VISIBLE);
        TextHelper.setVisibility(logoView, useDomain ? View.VISIBLE : View.GONE);
        TextHelper.setVisibility(zenLogoView, useLogo ? View.VISIBLE : View.GONE);
        // The item is stored as tag on the card and both feedback icons; onUnbind clears all
        // three.
        setTag(item);
        feedbackMoreIcon.setTag(item);
        feedbackLessIcon.setTag(item);

        TextHelper.setText(domainText,        item.content.domain);
        TextHelper.setText(titleView,         item.content.title);
        TextHelper.setText(textView,          item.content.text);
        TextHelper.setText(dateView,          item.content.date);
        TextHelper.setText(feedbackMoreText,  item.content.feedbackMore.text);
        TextHelper.setText(feedbackLessText,  item.content.feedbackLess.text);

        // Long titles hide the card text
        final boolean hideComment = item.content.title.length() >= titleLengthForHideText;
        TextHelper.setVisibility(textView, hideComment ? View.GONE : View.VISIBLE);

        if (useDomain) {
            // After the load starts, whatever bitmap the holder already has is shown at once, and
            // the listener is added to pick up a later result.
            iconLoader.load(domain, logoImageHolder, null);
            logoView.setImageBitmap(logoImageHolder.getBitmap());
            logoImageHolder.addListener(logoCallback);
        }
        if (useLogo) {
            iconLoader.load(logoUrl, zenLogoHolder, null);
            zenLogoView.setImageBitmap(zenLogoHolder.getBitmap());
            zenLogoHolder.addListener(zenLogoCallback);
        }
        if (photoView != null) {
            // A bitmap already held by the request wins; otherwise item.content.image is shown
            // until the listener delivers one.
            imageLoader.load(item.content.imageUrl, photoImageHolder, mirrorProcessor);
            Bitmap srcImage = item.content.image;
            final Bitmap loadedImage = photoImageHolder.getBitmap();
            srcImage = loadedImage != null ? loadedImage : srcImage;
            photoView.setImageBitmap(srcImage);
            photoImageHolder.addListener(photoCallback);
        }

        syncExpandedState();
        applyItemAlpha();

        // The theme runs last so its colors and filters override the defaults set above.
        if (colorizeCard) {
            applyTheme(item.content.colors);
        }
    }

    private void applyItemAlpha() {
        rootLayout.setAlpha(getItemAlpha());
    }

    @Override
    protected void onUnbind() {
        setTag(null);
        feedbackMoreIcon.setTag(null);
        feedbackLessIcon.setTag(null);
        if (logoView != null) {
            iconLoader.cancel(logoImageHolder);
            logoImageHolder.removeListener(logoCallback);
            logoImageHolder.reset();
            logoView.setImageBitmap(null);
        }
        if (zenLogoView != null) {
            iconLoader.cancel(zenLogoHolder);
            zenLogoHolder.removeListener(zenLogoCallback);
            zenLogoHolder.reset();
            zenLogoView.setImageBitmap(null);
        }
        if (photoView != null) {
            imageLoader.cancel(photoImageHolder);
            photoImageHolder.removeListener(photoCallback);
            photoImageHolder.reset();
            photoView.setImageBitmap(null);
        }
        resetAnimations();
    }

    @Override
    public void onIdle() {
        if (item != null) {
            cardData.onCardIdle(item);
        }
    }

    @Override
    protected void onActivated() {
        if (item.state == CardState.NORMAL) {
            syncExpandedState();
            captureShownParams();

            currentAnimator = buildTransitionAnimator(hiddenParams, shownParams);
            currentAnimator.start();
        }
    }

    protected void applyTheme(final CardColors colors) {
        // CardColors.NONE keeps the default styling; otherwise the background, texts, gradient and
        // icon filters all take the item's colors.
        if (colors != CardColors.NONE) {
            setCardBackgroundColor(colors.backgroundColor);
            TextHelper.setTextColor(titleView, colors.textColor);
            TextHelper.setTextColor(textView, colors.textColor);
            TextHelper.setColorFilter(photoGradient, colors.backgroundColor);
            TextHelper.setColorFilter(feedbackLessIcon, colors.textColor);
            TextHelper.setColorFilter(feedbackMoreIcon, colors.textColor);
            TextHelper.setColorFilter(logoView, colors.textColor);
            TextHelper.setTextColor(domainText, colors.textColor);
        }
    }

    /**
     * A height of 0 means not yet captured, so the values are taken once and then reused; if the
     * view has no height yet, getHeight gives 0 and the capture runs again next time.
     */
    private void captureShownParams() {
        if (0 == shownParams.height) {
            shownParams.height = getHeight();
            if (colorizeCard) {
                shownParams.backgroundColor = getCardBackgroundColor().getDefaultColor();
            } else {
                shownParams.backgroundColor = getResources().getColor(R.color.zen_content_card_color);
            }
            shownParams.alpha = getItemAlpha();
        }
    }

    @Override
    protected final void onResume() {
        applyItemAlpha();
        syncExpandedState();
    }

    @Override
    public final void onRecycle() {
        if (item != null) {
            final FeedController controller = cardData;
            final FeedItem activityItem = item;
            if (!activityItem.statsSent && controller.statsTracker.isEnabled()) {
                controller.sendStat(activityItem.content.showStat.link, activityItem);
                controller.sendPixel(activityItem.content.showPixel.link, activityItem);
                activityItem.statsSent = true;
            }
        }
    }

    public final void restoreAlpha() {
        // Leaves alpha untouched when setAlphaProgress has never run.
        if (alphaController != null) {
            final AlphaController controller = alphaController;
            controller.alpha = 1f;
            controller.apply();
        }
    }

    public TextView getDomainView() {
        return domainText;
    }

    public ImageView getGradientUnderPhoto() {
        return gradientUnderImage;
    }

    public ImageView getLogoView() {
        return logoView;
    }

    public ImageView getPhotoView() {
        return photoView;
    }

    public TextView getTextView() {
        return textView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Static accessors that give the listener classes access to private fields of a given card.
     */
    public static ViewGroup getRootLayoutOf(ContentCardView view) {
        return view.rootLayout;
    }

    public static ImageView getFeedbackMoreIconOf(ContentCardView view) {
        return view.feedbackMoreIcon;
    }

    public static TextView getTextViewOf(ContentCardView view) {
        return view.textView;
    }

    public static LessAnimationParams getShownParamsOf(ContentCardView view) {
        return view.shownParams;
    }

    public static FixedAspectRatioFrameLayout getFixedLayoutOf(ContentCardView view) {
        return view.fixedLayout;
    }

    public static ImageView getFeedbackLessIconOf(ContentCardView view) {
        return view.feedbackLessIcon;
    }

    public static ImageView getLogoViewOf(ContentCardView view) {
        return view.logoView;
    }

    public static ImageView getZenLogoViewOf(ContentCardView view) {
        return view.zenLogoView;
    }

    public static ImageView getPhotoViewOf(ContentCardView view) {
        return view.photoView;
    }

    public static void onMoreClicked(ContentCardView view) {
        // The toggle is based on item.liked, not the current expanded field. The icon jumps to 1.2
        // scale and shrinks back, and moreAnimationListener receives the end.
        view.expanded = !view.item.liked;
        view.applyExpandedState(view.expanded);
        view.feedbackMoreIcon.animate().cancel();
        view.feedbackMoreIcon.setTranslationY(0f);
        view.feedbackMoreIcon.setScaleX(1.2f);
        view.feedbackMoreIcon.setScaleY(1.2f);
        view.feedbackMoreIcon.animate().scaleX(1f).scaleY(1f).setDuration(animationDuration)
                .setListener(view.moreAnimationListener).start();
    }

    public static void onLessClicked(ContentCardView view) {
        // Always clears the liked look and shows the "less" control pressed, then plays the same
        // pop animation on its icon.
        view.expanded = false;
        view.applyExpandedState(false);
        view.updateIconImage(view.feedbackLessIcon, true);
        view.updateTextColor(view.feedbackLessText, true);
        view.feedbackLessIcon.setScaleX(1.2f);
        view.feedbackLessIcon.setScaleY(1.2f);
        view.feedbackLessIcon.animate().scaleX(1f).scaleY(1f).setDuration(animationDuration)
                .setListener(view.lessAnimationListener).start();
    }

    public static void animateToLess(ContentCardView view) {
        // The shown state is captured first so the transition starts from real values;
        // expandAnimationListener is added on top of the AnimationEndListener.
        view.captureShownParams();
        view.currentAnimator = view.buildTransitionAnimator(view.shownParams, view.hiddenParams);
        view.currentAnimator.addListener(view.expandAnimationListener);
        view.currentAnimator.start();
    }

    // Fifteen quick taps copy debug info to the clipboard
    public static void countDebugTap(ContentCardView view) {
        final long now = System.currentTimeMillis();
        if (now - view.lastTapTime > longPressTimeout) {
            view.tapCount = 1;
        } else {
            view.tapCount++;
            if (view.tapCount == 15) {
                // Built from app info, device name, OS version, the formatted config id and two
                // fixed SDK values.
                final String info = view.cardContext.getString(R.string.zen_debug_multiTap_info,
                        DebugInfo.getAppInfo(view.cardContext), DeviceInfo.getDeviceName(), DeviceInfo.getOsVersion(),
                        DebugInfo.format(AdRequestBuilder.getConfig(view.cardContext).getId()),
                        "1.36.0.2-ZenKit-SDK", 1556);
                ((ClipboardManager) view.cardContext.getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText(
                                view.cardContext.getString(R.string.zen_debug_multiTap_info_label), info));
                Toast.makeText(view.cardContext, info, Toast.LENGTH_SHORT).show();
                view.tapCount = 0;
            }
        }
        view.lastTapTime = now;
    }

    @Override
    protected void onMeasure(final int width, final int height) {
        super.onMeasure(width, height);

        if (maxTextHeight > 0 && photoView != null && textBlock != null) {
            final int src = photoView.getHeight();
            if (src > 0) {
                final int diff = maxTextHeight - textBlock.getMeasuredHeight();

                if (photoGradient != null) {
                    photoGradient.setTranslationY(diff);
                }

                photoView.setPivotX(getWidth() / 2);
                photoView.setPivotY(0f);

                final float scale = (diff * 2 + (float) src) / src;
                photoView.setScaleY(scale);
                photoView.setScaleX(scale);
            }
        }
    }
}
