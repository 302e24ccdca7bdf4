/*
 * Binds a related-content card: domain, title, an optional photo loaded through the controller's
 * image loader, and optional payload-driven colors. The item is stored as the view's tag, and the
 * controller's click listener is attached, alongside a long-click listener. A dimmed item lowers
 * the alpha of the card root. This is applied on each bind and on resume. onUnbind cancels and
 * releases the image request and clears the photo so a recycled view does not show a stale image.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yandex.zenkit.R;

import zen.AdRequestBuilder;
import zen.CardColors;
import zen.FeedController;
import zen.FeedItem;
import zen.ImageLoader;
import zen.ImageRequest;
import zen.MirrorTransform;
import zen.ResourceMirrorTransform;
import zen.SimilarCardListener;
import zen.SimilarLongClickListener;
import zen.TextHelper;
import zen.Ad;

public class SimilarCardView extends CardViewStub {
    public Context context;
    private MirrorTransform mirrorTransform = null;
    private TextView titleText;
    private ImageView photoView;
    private TextView domainText;
    private ImageLoader imageLoader;
    private boolean colorizeCard;
    private ViewGroup cardRoot;
    private ImageView photoGradient;

    private Ad bitmapCallback = new SimilarCardListener(this);
    private View.OnLongClickListener longClickListener = new SimilarLongClickListener(this);
    private ImageRequest imageHolder = new ImageRequest(false);

    public SimilarCardView(Context context) {
        this(context, null);
    }

    public SimilarCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so the style attributes are always read. A mirror
     * transform exists only when the mirroring attribute is set; otherwise null is passed to the
     * loader.
     */
    public SimilarCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZenCardView,
                defStyleAttr, 0);
        colorizeCard = a.getBoolean(R.styleable.ZenCardView_zen_colorize_card, false);
        if (a.getBoolean(R.styleable.ZenCardView_zen_mirroring_photo, false)) {
            mirrorTransform = new ResourceMirrorTransform(getResources());
        }
        a.recycle();
    }

    public static ImageView getPhotoView(SimilarCardView cd) {
        return cd.photoView;
    }

    /**
     * A dimmed item shows at 0.2 alpha; any other item, or no item, shows fully opaque.
     */
    private float getItemAlpha() {
        if (item != null && item.dimmed) {
            return 0.2f;
        }

        return 1.0f;
    }

    private void stopVisibilityTracking() {
        cardRoot.setAlpha(getItemAlpha());
    }

    @Override
    protected final void bindData(FeedController cardData) {
        // Loader and context come from the controller, so bindItem and onUnbind rely on this
        // having run first.
        context = cardData.context;
        imageLoader = cardData.imageLoader;
        titleText = (TextView) findViewById(R.id.card_title);
        photoView = (ImageView) findViewById(R.id.card_photo);
        domainText = (TextView) findViewById(R.id.card_domain_text);
        cardRoot = (ViewGroup) findViewById(R.id.zen_card_root);
        photoGradient = (ImageView) findViewById(R.id.card_photo_gradient);

        setOnClickListener(cardData.clickListener);
        setOnLongClickListener(longClickListener);
    }

    @Override
    protected final void bindItem(FeedItem item) {
        // The tag exposes the bound item to code that holds only the view, and onUnbind clears it.
        setTag(item);
        domainText.setText(item.payload.domain);
        titleText.setText(item.payload.title);
        boolean hasImage = photoView != null;

        String image = null;
        if (hasImage) {
            // The payload URL is used unless it is empty or the literal text "null".
            image = !AdRequestBuilder.isEmpty(item.payload.imageUrl) && !"null".equals(item.payload.imageUrl)
                    ? item.payload.imageUrl
                    : null;
            // A tag on the photo view acts as a key into the payload's image map. For example, a
            // tag "wide" picks images.get("wide"), and that URL replaces the default when it is
            // not empty.
            Object key = photoView.getTag();
            if (key != null) {
                String imageUrl = (String) item.payload.images.get(String.valueOf(key));
                if (!AdRequestBuilder.isEmpty(imageUrl)) {
                    image = imageUrl;
                }
            }
        }

        // The photo view is hidden when no usable URL remains.
        TextHelper.setVisibility(photoView, image != null ? View.VISIBLE : View.GONE);

        if (photoView != null) {
            if (image != null) {
                // Whatever bitmap the request already holds is shown at once, and the callback is
                // attached afterwards.
                imageLoader.load(image, imageHolder, mirrorTransform);
                photoView.setImageBitmap(imageHolder.getBitmap());
                imageHolder.setCallback(bitmapCallback);
            }
        }
        // The alpha is reapplied on every bind because a recycled view may carry the previous
        // item's dimming.
        stopVisibilityTracking();

        if (colorizeCard) {
            CardColors colors = item.payload.colors;
            // Each branch sets the background, the title color and line limit, the domain color
            // and the gradient visibility, so a reused view does not keep the previous item's
            // look.
            if (colors != CardColors.NONE) {
                setCardBackgroundColor(colors.backgroundColor);
                TextHelper.setColor(titleText, colors.textColor);
                TextHelper.setMaxLines(titleText, 3);
                TextHelper.setVisibility(photoGradient, View.VISIBLE);
                TextHelper.setColor(photoGradient, colors.backgroundColor);
                TextHelper.setColor(domainText, colors.textColor);
            } else {
                // Without payload colors, default colors are applied and the title line limit is
                // removed.
                setCardBackgroundColor(getContext().getResources().getColor(R.color.zen_card_text_bcg));
                TextHelper.setVisibility(photoGradient, View.GONE);
                TextHelper.setColor(titleText, Color.BLACK);
                TextHelper.setMaxLines(titleText, Integer.MAX_VALUE);
                TextHelper.setColor(domainText, Color.BLACK);
            }
        }
    }

    @Override
    protected final void onUnbind() {
        setTag(null);
        // The pending load is cancelled and the callback removed before release, so a late result
        // does not reach this recycled view.
        imageLoader.cancel(imageHolder);
        imageHolder.removeCallback(bitmapCallback);
        imageHolder.release();
        if (photoView != null) {
            photoView.setImageBitmap(null);
        }
    }

    @Override
    public final void onIdle() {
        if (item != null) {
            cardData.reportImpression(item);
        }
    }

    /**
     * On resume the alpha is reapplied in case the item's dimmed flag changed meanwhile.
     */
    @Override
    protected final void onResume() {
        stopVisibilityTracking();
    }
}
