/*
 * Shows the feed menu as an overlay, with a card that scales over a fading background.
 * onFinishInflate inflates one main row per MenuKeys.MAIN_ITEM_KEYS entry plus five sub items and
 * wires every listener. onAttachedToWindow takes menuData from the host controller, posts
 * updateRunnable and plays the opening animation. bindMenu copies menuData and FeatureFlags into
 * those views. onDetachedFromWindow removes the image listeners and tags and may apply the
 * controller's deferred state. setHostView must be called before the view is attached, because
 * onAttachedToWindow reads hostView.
 */
package com.yandex.zenkit.feed;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yandex.zenkit.R;
import com.yandex.zenkit.config.AutoPlayMode;

import java.util.HashMap;

import zen.Analytics;
import zen.AutoplayListener;
import zen.FeedController;
import zen.ConfigConstants;
import zen.FeatureFlags;
import zen.FeedMenuData;
import zen.ImageRequest;
import zen.ImagesListener;
import zen.ItemImageCallback;
import zen.LoginClickListener;
import zen.LogoutClickListener;
import zen.MainItemClickListener;
import zen.MenuAnimatorListener;
import zen.MenuClickListener;
import zen.MenuItem2;
import zen.MenuKeyListener;
import zen.MenuKeys;
import zen.MenuToggleClickListener;
import zen.OpenLinksListener;
import zen.UpdateRunnable;
import zen.ZenListener;

public class FeedMenuView extends FrameLayout {

    /**
     * Shared by all instances: overshoot for opening in onAttachedToWindow, accelerate for closing
     * in hideMenu.
     */
    private static TimeInterpolator accelerateInterpolator;
    private static TimeInterpolator overshootInterpolator;

    /**
     * Maps each main item key to its inflated row; bindMenu and onDetachedFromWindow look rows up
     * by the same keys, so every key needs an entry.
     */
    public HashMap mainItems = new HashMap();
    public ViewGroup authBlock;
    /**
     * Null until onAttachedToWindow; bindMenu does nothing while it is null.
     */
    public FeedMenuData menuData;
    public ZenListener hostView;

    /*
     * Fields
     */

    private View background;
    private View spacingView;

    private ViewGroup card;
    private FeedListLogoHeader header;

    private ViewGroup openLinksItem;
    private ViewGroup imagesItem;
    private ViewGroup autoplayItem;

    private ViewGroup firstExtraItem;
    private ViewGroup secondExtraItem;

    /**
     * A pending offset: setHeaderOffset sets it, onLayout applies it once and then resets it to
     * null.
     */
    private Integer headerOffset;

    private Runnable updateRunnable = new UpdateRunnable(this);
    /**
     * bindMenu adds this same instance to each icon request and unbindImage removes it, so the
     * removal finds it.
     */
    private ZenListener itemImageCallback = new ItemImageCallback(this);

    /*
     * Listeners
     */
    private OnKeyListener keyListener = new MenuKeyListener(this);
    private OnClickListener clickListener = new MenuClickListener(this);
    private OnClickListener mainItemClickListener = new MainItemClickListener(this);
    private OnClickListener loginClickListener = new LoginClickListener(this);
    private OnClickListener logoutClickListener = new LogoutClickListener(this);
    private OnClickListener menuClickListener = new MenuToggleClickListener(this);

    private ZenListener openLinksListener = new OpenLinksListener(this);
    private ZenListener imagesListener = new ImagesListener(this);
    private ZenListener autoplayListener = new AutoplayListener();

    private Animator.AnimatorListener animatorListener = new MenuAnimatorListener(this);

    static {
        ConfigConstants prefs = FeedController.config;
        // Tension 1 overshoots less than the default tension of 2.
        overshootInterpolator = new OvershootInterpolator(1);
        accelerateInterpolator = new AccelerateInterpolator();
    }

    public FeedMenuView(Context context) {
        super(context);
    }

    public FeedMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static ImageView findAvatar(View view) {
        return (ImageView) view.findViewById(R.id.feed_menu_auth_avatar);
    }

    private static TextView findTitle(View view) {
        return (TextView) view.findViewById(R.id.feed_menu_item_text);
    }

    private static ZenSwitch findSwitch(View view) {
        return (ZenSwitch) view.findViewById(R.id.feed_menu_item_switch);
    }

    private void unbindImage(ImageView imageView, ImageRequest imageRequest) {
        // Removing the listener stops image callbacks from reaching a detached menu; clearing the
        // bitmap drops the view's reference to it.
        imageRequest.removeListener(this.itemImageCallback);
        imageView.setImageBitmap(null);
    }

    public static void bindMenu(FeedMenuView menu) {
        if (menu.menuData == null) {
            return;
        }

        menu.getContext();

        Analytics.getInstance();
        // The auth block is hidden here and reset to its logged-out state, though its text is
        // still filled below.
        menu.authBlock.setVisibility(GONE);
        menu.authBlock.findViewById(R.id.feed_menu_auth_loggedin).setVisibility(GONE);
        menu.authBlock.findViewById(R.id.feed_menu_auth_loggedout).setVisibility(VISIBLE);

        for (String key : MenuKeys.MAIN_ITEM_KEYS) {
            // menuData.mainItems must hold an item for every key, since menuItem and its icon are
            // used without checks.
            MenuItem2 menuItem = (MenuItem2) menu.menuData.mainItems.get(key);
            ViewGroup menuItemView = (ViewGroup) menu.mainItems.get(key);
            // The row keeps its MenuItem2 as its tag; onDetachedFromWindow clears it.
            menuItemView.setTag(menuItem);
            // TextUtils.isEmpty treats null and "" alike, so an untitled item is removed from the
            // layout.
            menuItemView.setVisibility(TextUtils.isEmpty(menuItem.title) ? GONE : VISIBLE);
            findTitle(menuItemView).setText(menuItem.title);
            ImageView imageView = findIcon(menuItemView);
            ImageRequest imageRequest = menuItem.icon;
            // Shows whatever bitmap the request holds now and registers itemImageCallback for
            // later changes.
            imageView.setImageBitmap(imageRequest.getBitmap());
            imageRequest.addListener(menu.itemImageCallback);
        }

        TextView menuUserName = (TextView) menu.authBlock.findViewById(R.id.feed_menu_auth_text);
        menuUserName.setText(menu.menuData.authItem.title);

        findTitle(menu.secondExtraItem).setText(menu.menuData.secondExtraItem.title);
        findTitle(menu.firstExtraItem).setText(menu.menuData.firstExtraItem.title);
        findTitle(menu.imagesItem).setText(R.string.zen_menu_enable_images);
        findTitle(menu.autoplayItem).setText(R.string.zen_menu_video_autoplay);
        findTitle(menu.openLinksItem).setText(R.string.zen_menu_open_links);

        findSwitch(menu.openLinksItem).setChecked(FeatureFlags.isOpenLinksEnabled());
        findSwitch(menu.imagesItem).setChecked(FeatureFlags.isImagesEnabled());
        // The autoplay switch is on only for AUTOPLAY_ALWAYS; any other mode shows it off.
        findSwitch(menu.autoplayItem).setChecked(FeatureFlags.getAutoPlayMode() == AutoPlayMode.AUTOPLAY_ALWAYS);

        menu.firstExtraItem.setTag(menu.menuData.firstExtraItem);
        menu.secondExtraItem.setTag(menu.menuData.secondExtraItem);

        boolean showExperimental = FeatureFlags.isImagesItemVisible();
        menu.imagesItem.setVisibility(showExperimental ? VISIBLE : GONE);
        // Extra items appear only when their title is non-empty.
        boolean showSecondExtra = !TextUtils.isEmpty(menu.menuData.secondExtraItem.title);
        menu.secondExtraItem.setVisibility(showSecondExtra ? VISIBLE : GONE);
        boolean showFirstExtra = !TextUtils.isEmpty(menu.menuData.firstExtraItem.title);
        menu.firstExtraItem.setVisibility(showFirstExtra ? VISIBLE : GONE);
        boolean showAutoplay = FeatureFlags.isAutoplayItemVisible();
        menu.autoplayItem.setVisibility(!showAutoplay ? GONE : VISIBLE);
    }

    public static ImageView findIcon(View view) {
        return (ImageView) view.findViewById(R.id.feed_menu_item_icon);
    }

    /**
     * Reverses the opening: background alpha goes 1 to 0 in 80 ms and card scale 1 to 0 in 150 ms;
     * only this closing animation carries animatorListener.
     */
    public final void hideMenu() {
        boolean menuShown = false;
        int fadeDuration = 80;
        this.header.animateMenu(menuShown);
        this.background.setAlpha(1);
        this.background.animate()
                .alpha(0)
                .setDuration(fadeDuration)
                .start();
        this.card.setScaleX(1);
        this.card.setScaleY(1);
        this.card.animate()
                .scaleX(0)
                .scaleY(0)
                .setInterpolator(accelerateInterpolator)
                .setListener(animatorListener)
                .setDuration(150)
                .start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        int duration = 180;
        boolean menuShown = true;
        int scaleDuration = 250;

        // hostView must already be set; the menu data is read once per attach.
        this.menuData = this.hostView.getController().menuData;
        // Posting runs updateRunnable after this callback returns; onDetachedFromWindow removes it
        // if it is still queued.
        post(updateRunnable);
        hostView.getController();
        FeedController.onMenuShown();
        // A pending offset forces a layout so that onLayout can apply it.
        if (headerOffset != null) {
            requestLayout();
        }
        this.header.animateMenu(menuShown);
        // Explicit start values make the opening always run from closed: alpha 0 to 1 in 180 ms,
        // scale 0 to 1 in 250 ms.
        this.background.setAlpha(0);
        this.background.animate()
                .alpha(1)
                .setDuration(duration)
                .start();
        this.card.setScaleX(0);
        this.card.setScaleY(0);
        this.card.animate()
                .scaleX(1)
                .scaleY(1)
                .setInterpolator(overshootInterpolator)
                .setListener(null)
                .setDuration(scaleDuration)
                .start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(updateRunnable);
        // Skipped when menuData was never fetched; otherwise every main row loses its tag and its
        // icon listener.
        if (menuData != null) {
            for (String key : MenuKeys.MAIN_ITEM_KEYS) {
                MenuItem2 menuItem = (MenuItem2) menuData.mainItems.get(key);
                ViewGroup menuItemView = (ViewGroup) mainItems.get(key);
                menuItemView.setTag(null);
                ImageView imageView = findIcon(menuItemView);
                ImageRequest imageRequest = menuItem.icon;
                unbindImage(imageView, imageRequest);
            }

            firstExtraItem.setTag(null);
            secondExtraItem.setTag(null);
            // The auth avatar's request is unbound and its image cleared as well.
            unbindImage(findAvatar(authBlock), menuData.authItem.icon);
        }
        FeedController controller = hostView.getController();
        // The deferred state is applied only when startWithAnimation was set, and the flag is
        // cleared either way, so one request applies it at most once.
        if (controller.startWithAnimation) {
            controller.applyDeferredState(controller.deferredState, controller.deferredParams);
        }
        controller.startWithAnimation = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = (FeedListLogoHeader) findViewById(R.id.feed_menu_header);
        spacingView = findViewById(R.id.feed_menu_spacing);

        background = findViewById(R.id.feed_menu_background);
        card = (ViewGroup) findViewById(R.id.feed_menu_card_view);
        authBlock = (ViewGroup) findViewById(R.id.feed_menu_auth_block);
        // This local is the container view and shadows the mainItems field; the rows go into
        // this.mainItems.
        ViewGroup mainItems = (ViewGroup) findViewById(R.id.feed_menu_main_items);
        for (String key : MenuKeys.MAIN_ITEM_KEYS) {
            ViewGroup menuItem = (ViewGroup) LayoutInflater.from(this.getContext())
                    .inflate(R.layout.yandex_zen_feed_menu_main_item, mainItems, false);
            menuItem.setOnClickListener(this.mainItemClickListener);
            this.mainItems.put(key, menuItem);
            mainItems.addView(menuItem);
        }

        ViewGroup subItemsView = (ViewGroup) findViewById(R.id.feed_menu_sub_items);
        // All five sub items share one layout; the addView order below sets their order on screen:
        // open links, images, autoplay, first extra, second extra.
        openLinksItem = (ViewGroup) LayoutInflater.from(this.getContext()).inflate(R.layout.yandex_zen_feed_menu_sub_item, subItemsView, false);
        this.imagesItem = (ViewGroup) LayoutInflater.from(this.getContext()).inflate(R.layout.yandex_zen_feed_menu_sub_item, subItemsView, false);
        this.autoplayItem = (ViewGroup) LayoutInflater.from(this.getContext()).inflate(R.layout.yandex_zen_feed_menu_sub_item, subItemsView, false);
        firstExtraItem = (ViewGroup) LayoutInflater.from(this.getContext()).inflate(R.layout.yandex_zen_feed_menu_sub_item, subItemsView, false);
        this.secondExtraItem = (ViewGroup) LayoutInflater.from(this.getContext()).inflate(R.layout.yandex_zen_feed_menu_sub_item, subItemsView, false);
        subItemsView.addView(this.openLinksItem);
        subItemsView.addView(this.imagesItem);
        subItemsView.addView(this.autoplayItem);
        subItemsView.addView(this.firstExtraItem);
        subItemsView.addView(this.secondExtraItem);
        // The extra items have no switch; clicks on them go to the same listener as the main rows.
        findSwitch(this.secondExtraItem).setVisibility(GONE);
        findSwitch(this.firstExtraItem).setVisibility(GONE);
        findSwitch(this.openLinksItem).setListener(this.openLinksListener);
        findSwitch(this.imagesItem).setListener(this.imagesListener);
        findSwitch(this.autoplayItem).setListener(this.autoplayListener);
        this.secondExtraItem.setOnClickListener(this.mainItemClickListener);
        this.firstExtraItem.setOnClickListener(this.mainItemClickListener);
        // The header's menu button, the login and logout buttons and the overlay itself each get
        // their own click listener.
        this.header.findViewById(R.id.feed_header_menu).setOnClickListener(this.menuClickListener);
        this.authBlock.findViewById(R.id.feed_menu_auth_button_login).setOnClickListener(this.loginClickListener);
        this.authBlock.findViewById(R.id.feed_menu_auth_button_logout).setOnClickListener(this.logoutClickListener);
        this.setOnClickListener(this.clickListener);
        this.setOnKeyListener(this.keyListener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (headerOffset != null) {
            // Example: spacing 0, headerOffset 120 and a header top at 40 on screen give y = 80,
            // so the spacing grows to 80. A header top at 150 gives y = -30, so the spacing clamps
            // to 0 and the header turns INVISIBLE.
            int[] headerLocation = new int[]{0, 0};
            header.getLocationOnScreen(headerLocation);
            ViewGroup.LayoutParams spacingParams = spacingView.getLayoutParams();
            int y = spacingParams.height + headerOffset - headerLocation[1];
            Object args0 = headerLocation[1];
            Object args1 = headerOffset;
            Object args2 = y;
            // The header is also hidden when FeatureFlags.isMenuHeaderVisible is false.
            boolean isVisible = FeatureFlags.isMenuHeaderVisible() && y >= 0;
            header.setVisibility(isVisible ? VISIBLE : INVISIBLE);
            spacingParams.height = Math.max(0, y);
            spacingView.setLayoutParams(spacingParams);
            // Cleared so the adjustment runs once per setHeaderOffset; later layouts keep the
            // computed spacing.
            headerOffset = null;
        }
    }

    public void setCustomLogo(Drawable d) {
        // Delegates to the header, which also clears its tint.
        header.setCustomLogo(d);
    }

    public void setHeaderOffset(int headerOffset) {
        // Only stores the value; it takes effect at the next onLayout, which onAttachedToWindow
        // requests when an offset is pending.
        this.headerOffset = headerOffset;
    }

    public void setHostView(ZenListener hostView) {
        // Must be set before attach; onAttachedToWindow and onDetachedFromWindow both call
        // getController on it.
        this.hostView = hostView;
    }
}
