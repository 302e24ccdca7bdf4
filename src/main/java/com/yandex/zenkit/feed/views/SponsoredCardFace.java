/*
 * Serves as the base for the faces of a sponsored card. It reads layout flags for colorizing,
 * photo mirroring, face type, adaptive margins and title fitting, and leaves the actual binding to
 * subclasses through bindFace. The call order is setup, which stores the controller's loaders and
 * the parent card, then bind, which records the card position and offset, binds the face and
 * optionally recolors the views the subclass exposes. reset clears them again. A finger lift
 * inside the face reports a click to the parent with the stored position and offset.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yandex.zenkit.R;

import zen.AdaptiveMargins;
import zen.Ad;
import zen.CardColors;
import zen.FeedController;
import zen.ColoredViews;
import zen.ConfigConstants;
import zen.ImageLoader;
import zen.ImageRequest;
import zen.TextHelper;

public abstract class SponsoredCardFace extends FrameLayout {
    static {
        ConfigConstants constants = FeedController.config;
    }

    /**
     * Both image requests are created in initialize, so they exist before any setup or bind.
     */
    public ImageRequest imageHolder;
    public ImageRequest secondaryImageHolder;
    public ImageLoader imageLoader;
    public ImageLoader extraData;
    public boolean mirroringPhoto;
    SponsoredCardView parentCard;
    protected String faceType;
    protected boolean adaptiveTextMargins;
    protected AdaptiveMargins adaptiveMargins;
    public Context context;
    private boolean colorizeCard;
    private boolean fitTitleText;

    /**
     * Both values are set by bind and zeroed by reset, and are passed to the parent when a click
     * is reported.
     */
    int cardPosition = 0;
    int cardOffset = 0;

    public SponsoredCardFace(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public SponsoredCardFace(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public SponsoredCardFace(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr);
    }

    /**
     * Three separate attribute sets are read. Each TypedArray is recycled right after use.
     */
    private void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        imageHolder = new ImageRequest(false);
        secondaryImageHolder = new ImageRequest(false);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZenCardView,
                defStyleAttr, 0);
        colorizeCard = a.getBoolean(R.styleable.ZenCardView_zen_colorize_card, false);
        mirroringPhoto = a.getBoolean(R.styleable.ZenCardView_zen_mirroring_photo, false);
        a.recycle();

        TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.ZenSponsoredCardFace,
                defStyleAttr, 0);
        faceType = b.getString(R.styleable.ZenSponsoredCardFace_ad_card_face_type);
        adaptiveTextMargins = b.getBoolean(R.styleable.ZenSponsoredCardFace_ad_card_face_adaptive_text_margins, false);
        b.recycle();

        TypedArray c = context.obtainStyledAttributes(attrs, R.styleable.ZenStyleCardContent,
                defStyleAttr, 0);
        fitTitleText = c.getBoolean(R.styleable.ZenStyleCardContent_zen_fit_title_text, false);
        c.recycle();

        // adaptiveMargins is created only when the flag is set and stays null otherwise.
        if (adaptiveTextMargins) {
            adaptiveMargins = new AdaptiveMargins(context);
        }
    }

    /**
     * Returning null from this makes bind skip all recoloring.
     */
    protected abstract CardColors getColorStyle(Ad r);

    protected abstract ColoredViews getColoredViews();

    protected abstract void resetFace();

    /**
     * Titles longer than 50 characters are shrunk to 75 percent: a 60-character title at 40 px
     * becomes 30 px. Shorter titles are set to exactly textSize, which undoes an earlier shrink on
     * a reused view. Nothing changes unless the fitting flag is set.
     */
    public final void fitTitleText(TextView titleView, CharSequence text, float textSize) {
        float scale = 1.0f;
        if (text != null && text.length() > 50) {
            scale = 0.75f;
        }

        if (fitTitleText && titleView != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * textSize);
        }
    }

    protected abstract void bindFace(Ad ad);

    public final void bind(Ad ad, int cardPosition, int cardOffset) {
        this.cardPosition = cardPosition;
        this.cardOffset = cardOffset;

        bindFace(ad);

        // Recoloring runs after bindFace so it overrides colors the face set, and only when the
        // colorize flag, the colored views and the style are all present.
        if (colorizeCard) {
            ColoredViews views = getColoredViews();
            if (views != null) {
                CardColors style = getColorStyle(ad);
                if (style != null) {
                    TextHelper.setBackground(views.container, style.backgroundColor);
                    TextHelper.setColor(views.titleView, style.textColor);
                    TextHelper.setColor(views.subtitleView, style.textColor);
                    TextHelper.setColor(views.domainView, style.textColor);

                    // The accent is applied as a tint over the existing background shape; the text
                    // color is changed only when there is a background.
                    if (views.primaryButton != null) {
                        Drawable bg = views.primaryButton.getBackground();
                        if (bg != null) {
                            bg.setColorFilter(style.accentColor, PorterDuff.Mode.SRC_ATOP);
                            views.primaryButton.setTextColor(style.buttonTextColor);
                        }
                    }

                    // A plain or missing background is replaced by the accent color. A state list
                    // is rebuilt so the pressed state layers a pressed tint over the accent while
                    // other states show plain accent. Any other drawable is tinted.
                    if (views.secondaryButton != null) {
                        Drawable bg = views.secondaryButton.getBackground();
                        if (bg == null
                                || bg instanceof ColorDrawable) {
                            views.secondaryButton.setBackgroundColor(style.accentColor);
                        } else if (bg instanceof StateListDrawable) {
                            Drawable[] d = {
                                    new ColorDrawable(style.accentColor),
                                    new ColorDrawable(views.secondaryButton.getResources().getColor(R.color.zen_button_pressed_tint_color))
                            };

                            LayerDrawable l = new LayerDrawable(d);

                            StateListDrawable sel = new StateListDrawable();
                            sel.addState(new int[]{android.R.attr.state_pressed}, l);
                            sel.addState(StateSet.WILD_CARD, new ColorDrawable(style.accentColor));
                            views.secondaryButton.setBackgroundDrawable(sel);
                        } else {
                            bg.setColorFilter(style.accentColor, PorterDuff.Mode.SRC_ATOP);
                        }

                        views.secondaryButton.setTextColor(style.buttonTextColor);
                    }

                    TextHelper.setColor(views.ratingView, style.textColor);

                    TextHelper.setColor(views.warningView, style.textColor);

                    if (views.footerView != null) {
                        // Black text gets a light footer shade and any other text color a darker
                        // one. Both alphas are two hex digits, so the string is a valid #AARRGGBB
                        // value, such as #19000000.
                        int alpha = style.textColor == Color.BLACK ? 0x19 : 0x59;
                        int tintColor = Color.parseColor("#" + Integer.toHexString(alpha) + "000000");
                        Drawable d = views.footerView.getBackground();
                        // A shaped background is tinted to keep its shape, while a plain or
                        // missing one is replaced by the tint color.
                        if (d != null && !(d instanceof ColorDrawable)) {
                            d.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                        } else {
                            views.footerView.setBackgroundColor(tintColor);
                        }
                        TextHelper.setColor(views.footerView, style.textColor);
                    }
                }
            }
        }
    }

    /**
     * Until this runs, parentCard is null and touches report no clicks.
     */
    public void setup(FeedController cardData, SponsoredCardView cardView) {
        this.context = cardData.context;
        this.imageLoader = cardData.imageLoader;
        this.extraData = cardData.extraData;

        this.parentCard = cardView;
    }

    /**
     * The face is reset before the position values are cleared.
     */
    public final void reset() {
        resetFace();
        this.cardPosition = 0;
        this.cardOffset = 0;
    }

    /**
     * Returning false never steals the gesture from the children. The click report is only a side
     * effect observed on ACTION_UP.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (parentCard != null && e.getAction() == MotionEvent.ACTION_UP) {
            parentCard.reportClick(cardPosition, cardOffset);
        }
        return false;
    }
}
