/*
 * Binds an onboarding card that shows a title, a description, a grid of selectable source tiles
 * and an optional button, then reports the shown sources once the card goes idle. Each tile is
 * tagged with the IceboardSource it shows, so click listeners and updateSourceChecked can read the
 * model back from the view. bindItem depends on the views looked up in bindData. It registers the
 * card with the controller's listener hub, and onUnbind undoes that registration and clears the
 * tags. The card sends its source request at most once per item, and only for an authorized
 * account.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yandex.zenkit.R;
import com.yandex.zenkit.feed.OnboardingGridView;
import com.yandex.zenkit.feed.OnboardingSourceView;

import java.util.List;

import org.json.JSONArray;

import zen.Ad;
import zen.ButtonData;
import zen.FeedController;
import zen.FeedItem;
import zen.IceboardButtonClickListener;
import zen.IceboardSource;
import zen.IceboardSourceClickListener;

public class IceboardGridCardView extends CardViewStub implements Ad {
    private TextView titleView;

    private TextView descriptionView;

    private OnboardingGridView sourceGrid;

    /**
     * One listener instance is shared by every tile; the tile's source is read back from its tag
     * rather than being captured per tile.
     */
    private View.OnClickListener sourceClickListener = new IceboardSourceClickListener(this);

    private ViewGroup buttonRoot;

    private TextView buttonText;

    private OnClickListener buttonClickListener = new IceboardButtonClickListener(this);

    public IceboardGridCardView(Context context) {
        super(context);
    }

    public IceboardGridCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IceboardGridCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Lets code outside the view read the source a tile was bound to; it returns null for an
     * untagged view or one tagged with anything else.
     */
    public static IceboardSource getSourceItem(View v) {
        return findSourceItem(v);
    }

    private static IceboardSource findSourceItem(View v) {
        Object tag = v.getTag();
        return tag instanceof IceboardSource ? (IceboardSource) tag : null;
    }

    /**
     * Walks every tile, so if several tiles share the id, all of them are updated. Each match gets
     * its model flag changed and a selection animation; tiles with no source tag are skipped.
     */
    @Override
    public final void updateSourceChecked(String sourceId, boolean checked) {
        for (int i = 0; i < sourceGrid.getChildCount(); i++) {
            OnboardingSourceView v = (OnboardingSourceView) sourceGrid.getChildAt(i);
            IceboardSource item = findSourceItem(v);
            if (item != null && item.id.equals(sourceId)) {
                item.checked = checked;
                v.animateSelection(checked);
            }
        }
    }

    /**
     * Only caches child views here. Every later method dereferences these fields, so this must run
     * before bindItem or onUnbind.
     */
    @Override
    protected final void bindData(FeedController cardData) {
        titleView = (TextView) findViewById(R.id.card_iceboard_title);
        descriptionView = (TextView) findViewById(R.id.card_iceboard_description);
        sourceGrid = (OnboardingGridView) findViewById(R.id.card_iceboard_grid);
        buttonRoot = (ViewGroup) findViewById(R.id.card_iceboard_button_root);
        buttonText = (TextView) findViewById(R.id.card_iceboard_button_text);
    }

    @Override
    protected final void bindItem(FeedItem item) {
        titleView.setText(item.payload.title);
        descriptionView.setText(item.payload.description);

        int newCount = item.payload.sources.size();

        // Tiles are rebuilt only when the count changes. With 6 existing tiles and 8 sources, all
        // 6 are removed and 8 new ones are inflated; with 8 and 8, the existing tiles are reused
        // as they are.
        if (sourceGrid.getChildCount() != newCount) {
            sourceGrid.removeAllViews();
            // After removeAllViews the child count is 0, so this loop inflates exactly newCount
            // tiles.
            for (int i = sourceGrid.getChildCount(); i < newCount; i++) {
                OnboardingSourceView v = (OnboardingSourceView) LayoutInflater.from(getContext()).inflate(R.layout.yandex_zen_onboarding_source_view, sourceGrid, false);
                // Per-tile controller setup happens only when a tile is inflated, not on each
                // rebind of a reused tile.
                v.setupForIceboarding(cardData);
                sourceGrid.addView(v);
            }
        }

        // Tile i shows source i. Binding, tag and listener are refreshed on each bind, because
        // reused tiles still carry the previous item's source.
        for (int i = 0; i < item.payload.sources.size(); i++) {
            IceboardSource source = (IceboardSource) item.payload.sources.get(i);
            OnboardingSourceView v = (OnboardingSourceView) sourceGrid.getChildAt(i);
            v.bind(source);
            v.setTag(source);
            v.setOnClickListener(sourceClickListener);
        }

        ButtonData button = item.payload.button;

        // An empty or null button text hides the whole button area instead of showing an empty
        // button.
        if (!TextUtils.isEmpty(button.text)) {
            buttonRoot.setVisibility(View.VISIBLE);
            buttonText.setText(button.text);
            buttonText.setTag(button);
            buttonText.setOnClickListener(buttonClickListener);
            // If the background color fails to parse, the text color is not applied either, and
            // the button keeps the colors it already had.
            try {
                buttonText.setBackgroundColor(Color.parseColor(button.backgroundColor));
                buttonText.setTextColor(Color.parseColor(button.textColor));
            } catch (Exception skip) {
            }
        } else {
            buttonRoot.setVisibility(View.GONE);
        }

        // Registration is paired with the unregister call in onUnbind.
        cardData.listenerHub.register(this);
    }

    /**
     * The active flag itself is ignored: any change first runs a pending refresh with the stored
     * parameters and then clears the request.
     */
    @Override
    protected final void onActiveChanged(boolean active) {
        FeedController c = cardData;
        if (c.pendingRefresh) {
            c.refreshCard(c.cardParams, c.actionParams);
        }
        c.pendingRefresh = false;
    }

    @Override
    protected final void onUnbind() {
        cardData.listenerHub.unregister(this);

        // Clearing the tags means getSourceItem returns null for these tiles until they are bound
        // again.
        for (int i = 0; i < sourceGrid.getChildCount(); i++) {
            OnboardingSourceView v = (OnboardingSourceView) sourceGrid.getChildAt(i);
            v.unbind();
            v.setTag(null);
        }

        buttonText.setTag(null);
    }

    @Override
    public final void onIdle() {
        if (item != null) {
            FeedController cardData = this.cardData;
            FeedItem item = this.item;
            List<IceboardSource> sources = this.item.payload.sources;

            // The sent flag makes the request one-shot per item across repeated idle calls.
            if (item == null || item.sent) {
                return;
            }

            // It returns without marking the item as sent, so a later idle callback after
            // authorization still sends the request.
            if (!cardData.account.isAuthorized()) {
                return;
            }

            // Builds a JSON array of source ids in grid order, for example ["a","b"], and sends it
            // as a string with the owner's id.
            JSONArray array = new JSONArray();
            for (IceboardSource is : sources) {
                array.put(is.id);
            }
            cardData.sendSourcesRequest(item.payload.owner.id, array.toString(), null);
            item.sent = true;
        }
    }
}
