/*
 * A linear layout with a welcome logo. When inflated it picks a Russian or English drawable from
 * the default locale's language, and setCustomLogo can replace that image with any drawable.
 */
package com.yandex.zenkit.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yandex.zenkit.R;

import java.util.Locale;

import zen.Logger2;
import zen.FeedController;

public class WelcomeView extends LinearLayout {
    static final Logger2 logger = FeedController.logger;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((ImageView) findViewById(R.id.welcome_logo)).setImageResource(getLogoResourceID());
    }

    /**
     * Only the language code "ru" selects the Russian logo; every other language gets the English
     * one. The locale is read when the view is inflated.
     */
    private static int getLogoResourceID() {
        return Locale.getDefault().getLanguage().equals("ru") ? R.drawable.zen_header_logo_rus : R.drawable.zen_header_logo_eng;
    }

    public void setCustomLogo(Drawable image) {
        ((ImageView) findViewById(R.id.welcome_logo)).setImageDrawable(image);
    }

    public WelcomeView(Context context) {
        super(context);
    }

    public WelcomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WelcomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
