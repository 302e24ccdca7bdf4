/*
 * Shows a license card with a text and an underlined link text, either of which can be missing
 * from the layout or hidden when empty. A click anywhere on the card goes to a listener built from
 * the controller, and an impression is reported each time the card goes idle.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.yandex.zenkit.R;

import zen.FeedController;
import zen.FeedItem;
import zen.LicenseCardClickListener;
import zen.TextHelper;

public class LicenseCardView extends CardViewStub {
    @Nullable
    private TextView licenseText;

    @Nullable
    private TextView licenseLinkText;

    public LicenseCardView(Context context) {
        super(context);
    }

    public LicenseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LicenseCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final void bindData(FeedController cardData) {
        // Both views are nullable: the layout may leave either one out, so each use is guarded or
        // goes through TextHelper.
        licenseText = (TextView) findViewById(R.id.zen_license_text);
        licenseLinkText = (TextView) findViewById(R.id.zen_license_link_text);

        if (licenseLinkText != null) {
            // The underline flag is ORed into the existing paint flags so other flags are kept.
            licenseLinkText.setPaintFlags(licenseLinkText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        // The whole card is clickable, not only the link text.
        setOnClickListener(new LicenseCardClickListener(this, cardData));
    }

    @Override
    protected final void bindItem(FeedItem item) {
        // Each text is set, or its view is hidden, according to the payload value.
        TextHelper.setTextOrHide(licenseText, item.payload.licenseText);
        TextHelper.setTextOrHide(licenseLinkText, item.payload.licenseLinkText);
    }

    @Override
    public final void onIdle() {
        // Unlike the other cards, no null check on item is made before reporting.
        cardData.reportImpression(item);
    }
}
