/*
 * Shows one Zen teaser as a feed-style card. The constructor wraps the context in a themed context
 * and inflates the card layout. update stores a teaser and binds its domain, logo, title, text and
 * image into the cached child views. While attached, the view listens for teaser updates and theme
 * changes: a teaser update rebinds only when it contains the same teaser instance, and a theme
 * change rebuilds every child view and binds again.
 */
package com.yandex.zenkit.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yandex.zenkit.R;
import com.yandex.zenkit.Zen;
import com.yandex.zenkit.ZenTeaser;
import com.yandex.zenkit.ZenTeasers;
import com.yandex.zenkit.ZenTeasersListener;
import com.yandex.zenkit.config.IZenThemeListener;
import com.yandex.zenkit.config.ZenTheme;

import zen.FeatureFlags;
import zen.TextHelper;
import zen.ViewUtils;
import zen.ZenThemedContext;

public class ZenTeaserView extends FrameLayout implements ZenTeasersListener, IZenThemeListener {
    private TextView domainText;
    private ImageView domainLogo;
    private TextView titleText;
    private float titleTextSize;
    private TextView bodyText;
    private ImageView photoView;
    private ZenTeaser teaser;

    public ZenTeaserView(Context context) {
        this(context, null);
    }

    public ZenTeaserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZenTeaserView(Context context, AttributeSet attrs, int defStyle) {
        // The themed wrapper is required, because onZenThemeChange casts getContext() back to
        // ZenThemedContext and reapplies the theme to it.
        super(new ZenThemedContext(ViewUtils.unwrapContext(context), FeatureFlags.getCurrentTheme()), attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.res_yandex_zen_feed_card_content_teaser, this, true);

        domainText = (TextView) findViewById(R.id.card_domain_text);
        domainLogo = (ImageView) findViewById(R.id.card_domain_logo);
        titleText = (TextView) findViewById(R.id.card_title);
        bodyText = (TextView) findViewById(R.id.card_text);
        photoView = (ImageView) findViewById(R.id.card_photo);

        // The baseline title size is captured from the freshly inflated layout. bindTeaser always
        // scales from this value, so repeated binds never shrink the title further.
        titleTextSize = titleText.getTextSize();

        // The shared card layout includes four feedback controls, and all of them are hidden on
        // every inflate, including the one after a theme change.
        TextHelper.setVisibility(findViewById(R.id.card_feedback_more), GONE);
        TextHelper.setVisibility(findViewById(R.id.card_feedback_less), GONE);
        TextHelper.setVisibility(findViewById(R.id.card_feedback_more_text), GONE);
        TextHelper.setVisibility(findViewById(R.id.card_feedback_less_text), GONE);
    }

    private void bindTeaser() {
        // With no teaser yet, the inflated views keep their layout defaults.
        if (teaser == null) {
            return;
        }

        // The logo replaces the domain text only when the layout has a logo view and the teaser
        // supplies a logo; otherwise the text is shown.
        boolean useLogo = domainLogo != null && teaser.hasLogo();
        boolean useImage = photoView != null && teaser.hasImage();

        TextHelper.setVisibility(domainText, useLogo ? GONE : VISIBLE);
        TextHelper.setVisibility(domainLogo, useLogo ? VISIBLE : GONE);
        TextHelper.setVisibility(photoView, useImage ? VISIBLE : GONE);

        setTag(teaser);

        TextHelper.setText(domainText, teaser.getDomain());
        TextHelper.setText(titleText, teaser.getTitle());
        TextHelper.setText(bodyText, teaser.getText());

        // Long titles shrink: with a 40px baseline, an 80-character title is set to 32px, while a
        // 70-character title stays at 40px.
        float titleMultiplier = teaser.getTitle().length() > 70 ? 0.8F : 1.0F;
        TextHelper.setTextSize(titleText, this.titleTextSize * titleMultiplier);

        if (useLogo) {
            TextHelper.setImage(domainLogo, teaser.getLogo());
        }

        if (useImage) {
            TextHelper.setImage(photoView, teaser.getImage());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FeatureFlags.addThemeListener(this);
        Zen.addTeasersListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        FeatureFlags.removeThemeListener(this);
        Zen.removeTeasersListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onTeasersChanged(ZenTeasers teasers) {
        for (int index = 0; index < teasers.getSize(); ++index) {
            ZenTeaser teaser = teasers.getTeaser(index);

            // This is a reference comparison, so only an update that carries this exact teaser
            // object triggers a rebind.
            if (this.teaser == teaser) {
                bindTeaser();
                break;
            }
        }
    }

    @Override
    public void onZenThemeChange(ZenTheme theme) {
        // Order matters: the theme is applied to the context before initViews inflates, so the new
        // views take the new theme. The current teaser is then bound to them.
        removeAllViews();

        ZenThemedContext ctx = (ZenThemedContext) getContext();
        ctx.applyZenTheme(theme);
        initViews();
        bindTeaser();
    }

    public void update(ZenTeaser teaser) {
        this.teaser = teaser;
        bindTeaser();
    }
}
