/*
 * Header bar with a logo image and a menu button image. The constructors read an optional per-view
 * tint flag. onFinishInflate then finds both images and picks the logo by locale. It tints both
 * images with the theme's filter color only when the theme boolean and that per-view flag are both
 * true. The child views stay null until onFinishInflate runs, so animateMenu, setCustomLogo and
 * setMenuVisibility need it to have run first.
 */
package com.yandex.zenkit.feed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yandex.zenkit.R;

import java.util.Locale;

import zen.AdRequestBuilder;

public class FeedListLogoHeader extends FrameLayout {

    private ImageView logoView;

    private ImageView menuView;

    /**
     * Per-view opt-out of tinting; stays true when no attribute set is given.
     */
    private boolean colorFilterEnabled = true;

    public FeedListLogoHeader(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    public FeedListLogoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public FeedListLogoHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            final TypedArray attributes = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.ZenFeedListLogoHeader,
                    defStyleAttr,
                    0);
            colorFilterEnabled = attributes.getBoolean(R.styleable.ZenFeedListLogoHeader_zen_header_set_color_filter, true);
            // The TypedArray goes back to the pool, so it must not be read afterwards.
            attributes.recycle();
        }
    }

    private static int getLogoResourceID() {

        String language = Locale.getDefault().getLanguage();
        // Only the language code counts: "ru" gets the Russian logo, and any other, such as "en",
        // gets the English one.
        if (language.equals("ru")) {
            return R.drawable.zen_header_logo_rus;
        } else {
            return R.drawable.zen_header_logo_eng;
        }
    }

    public final void animateMenu(boolean isMenuShown) {
        float destinationScale = isMenuShown ? 1 : 0;
        float startingScale = isMenuShown ? 0 : 1;
        // The start scale is set explicitly so each call runs the full 0 to 1 or 1 to 0 range over
        // 250 ms, even if a previous animation stopped midway.
        menuView.setScaleX(startingScale);
        menuView.setScaleY(startingScale);
        menuView.animate()
                .setDuration(250)
                .scaleX(destinationScale)
                .scaleY(destinationScale)
                .start();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        logoView = (ImageView) findViewById(R.id.feed_header_logo);
        menuView = (ImageView) findViewById(R.id.feed_header_menu);
        logoView.setImageResource(getLogoResourceID());

        Context context = getContext();
        int setColorFilterAttr = R.attr.zen_set_color_filter;
        TypedValue value = AdRequestBuilder.resolveAttribute(context, setColorFilterAttr);
        // The theme attribute must resolve to a boolean; anything else throws instead of being
        // guessed.
        if (value.type != TypedValue.TYPE_INT_BOOLEAN) {
            throw new Resources.NotFoundException("Attr [id=" + setColorFilterAttr + "] type is not boolean");
        }
        // Only a data value of -1 counts as enabled; 0 leaves both images untinted.
        boolean enableColorFilter = value.data == -1;
        if (enableColorFilter && colorFilterEnabled) {
            int color = AdRequestBuilder.resolveColor(getContext(), R.attr.zen_color_filter_color);
            logoView.setColorFilter(color);
            menuView.setColorFilter(color);
        }
    }

    public void setCustomLogo(Drawable d) {
        // View.findViewById returns the view itself when its own id matches, so this resolves to
        // the logo view.
        ImageView logoView = (ImageView) this.logoView.findViewById(R.id.feed_header_logo);
        logoView.setImageDrawable(d);
        // Clearing the filter shows the custom drawable in its own colors.
        logoView.setColorFilter(null);
    }

    public void setMenuVisibility(boolean show) {
        menuView.setVisibility(show ? VISIBLE : GONE);
    }
}
