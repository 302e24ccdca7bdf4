/*
 * Hosts the feed list and a floating new-posts button, wiring them to a FeedController through
 * listener objects that each take this view. onFinishInflate inflates the list from a stub, adds
 * the headers and an optional footer, attaches the scroll, overscroll and recycler listeners and
 * applies the insets. updateState turns the controller's load state into a button state, syncs the
 * header menu and hint, and detects a finished refresh. Window insets plus extra insets become the
 * list padding, and the window insets also set the button margins. unsubscribe removes the
 * listener objects from the controller and stops the button animations.
 */
package com.yandex.zenkit.feed;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.yandex.zenkit.R;
import com.yandex.zenkit.feed.feedlistview.FeedListView;

import javax.annotation.Nullable;

import zen.ZenListener;
import zen.TimingTrace;
import zen.Logger2;
import zen.ZenThemeManager;
import zen.FeedMenuData;
import zen.FeedController;
import zen.HeaderHintHelper;
import zen.NewPostsState;
import zen.FeedLoadState;
import zen.RecyclerCallback;
import zen.CloseCallback;
import zen.NewPostsCallback;
import zen.ErrorCallback;
import zen.MenuDismissListener;
import zen.FeedCardAnimationHost;
import zen.MenuAnimatorListener;
import zen.MenuCallback;
import zen.LoadCallback;
import zen.FinishBroadcastCallback;
import zen.ScrollCallback;
import zen.MenuClickListener;
import zen.CardAnimationHost;
import zen.FeedAdapter;
import zen.OverscrollListener;

public class FeedView extends FrameLayout implements ZenListener {
    private static final Logger2 logger = FeedController.logger;

    public FeedListView listView;
    FeedController controller;
    private Drawable customLogo;
    private View customHeader;
    private FeedListLogoHeader logoHeader;

    /**
     * Starts as the shared empty rect; the static field is set at class initialization, before any
     * instance exists, so this is never null.
     */
    @NonNull
    private Rect insets = emptyRect;

    private static final Rect emptyRect = new Rect();

    private FeedNewPostsButton newPostsButton;
    private float threshold;

    @NonNull
    private Rect extraInsets = emptyRect;

    private AbsListView.RecyclerListener recyclerListener = new RecyclerCallback(this);
    private PopupWindow menuPopup;
    private FeedMenuView menuView;

    /**
     * While true, the static show and hide helpers leave the new-posts button alone; scrollToTop
     * and a finished refresh set it.
     */
    public boolean suppressHint;
    private boolean waiting;
    private boolean newPostsShown;
    HeaderHintHelper headerHint;
    private View menuHeaderView;
    /**
     * Set while a LOADING_NEW state is seen, so that a LOADED_NEW arriving directly after it can
     * be recognized as a finished refresh.
     */
    private boolean loadSeen;
    private View swipeHint;

    public FeedView(Context context) {
        super(context);
    }

    public FeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The custom header always comes before the logo header; setCustomHeader relies on this order
     * by removing both before re-adding them.
     */
    private void addHeaders() {
        if (customHeader != null) {
            listView.addHeaderView(customHeader);
        }
        if (ZenThemeManager.isLogoHeaderEnabled()) {
            listView.addHeaderView(getFeedListLogoHeader());
        }
    }

    /**
     * Insets and extra insets add up per side, e.g. top inset 24 and extra top 56 give a top
     * padding of 80; the null check covers calls made before the list exists.
     */
    private void applyPadding() {
        if (listView != null) {
            listView.setPadding(
                    insets.left + extraInsets.left,
                    insets.top + extraInsets.top,
                    insets.right + extraInsets.right,
                    insets.bottom + extraInsets.bottom
            );
        }
    }

    /**
     * Takes the first getHeaderViewsCount() children of the list as the headers and puts the swipe
     * hint just below their total height, e.g. headers of 100 and 48 px give a top margin of 148.
     */
    public static void updateContentMargin(FeedView view) {
        int initialOffest = 0;

        for (int i = 0; i < view.listView.getHeaderViewsCount(); i++) {
            initialOffest += view.listView.getChildAt(i).getHeight();
        }

        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.swipeHint.getLayoutParams();

        params.topMargin = initialOffest;

        view.swipeHint.setLayoutParams(params);
    }

    public static void hideNewPostsIfNeeded(FeedView view) {
        if (!view.suppressHint) {
            view.newPostsButton.hideIfNewPosts();
        }
    }

    /**
     * Acts only from Hidden, so a loading or error message already on screen is not replaced by
     * NewPosts.
     */
    public static void showNewPostsIfNeeded(FeedView view) {
        if (!view.suppressHint) {
            final FeedNewPostsButton button = view.newPostsButton;
            if (button.state == NewPostsState.Hidden) {
                button.show(NewPostsState.NewPosts);
            }
        }
    }

    private View getFeedListFooter() {
        return LayoutInflater.from(getContext()).inflate(R.layout.yandex_zen_feed_footer, null);
    }

    /**
     * Inflated once and cached; the menu click listener is attached only on that first inflation.
     */
    private View getFeedListLogoHeader() {
        if (logoHeader == null) {
            logoHeader = (FeedListLogoHeader) LayoutInflater.from(getContext()).inflate(R.layout.yandex_zen_feed_header_logo, null);
            logoHeader.findViewById(R.id.feed_header_menu).setOnClickListener(menuClickListener);
        }
        return logoHeader;
    }

    /**
     * Undoes the controller registrations and cancels the button's morph, emerge and bounce
     * animators; its up-button width animator is not touched here.
     */
    public final void unsubscribe() {
        controller.closeListeners.remove(closeListener);
        controller.errorListeners.remove(errorListener);
        controller.removeCardAnimationHost(cardAnimationHost);
        controller.finishListeners.remove(finishBroadcast);
        controller.loadListeners.remove(loadListener);
        controller.removeMenuListener(menuListener);
        
        newPostsButton.cancelAnimator(newPostsButton.morphAnimator);
        newPostsButton.cancelAnimator(newPostsButton.emergeAnimator);
        newPostsButton.cancelAnimator(newPostsButton.bounceAnimator);

        if (headerHint != null) {
            headerHint.listener = null;
        }
    }

    private ZenListener scrollListener;
    ZenListener finishBroadcast = new FinishBroadcastCallback(this);
    private final ZenListener scrollCallback = new ScrollCallback(this);
    private View.OnClickListener menuClickListener = new MenuClickListener(this);
    ZenListener closeListener = new CloseCallback(this);
    private ZenListener newPostsListener = new NewPostsCallback(this);
    ZenListener errorListener = new ErrorCallback(this);

    /**
     * Must run after the controller is set, as it reads loadState, menuData and errorMessage from
     * it.
     */
    public final void updateState() {
        final int state = controller.loadState;

        if (state == FeedLoadState.ERROR) {
            newPostsButton.show(NewPostsState.Error);
        } else if (state == FeedLoadState.ERROR_NEW) {
            newPostsButton.show(NewPostsState.Error);
        } else if (state == FeedLoadState.ERROR_MESSAGE) {
            // Copied before show because show reads errorMessage while setting the ErrorMsg text.
            newPostsButton.errorMessage = controller.errorMessage;
            newPostsButton.show(NewPostsState.ErrorMsg);
        } else if (state == FeedLoadState.ERROR_NEXT) {
            newPostsButton.show(NewPostsState.Error);
        } else if (state == FeedLoadState.NO_NET) {
            newPostsButton.show(NewPostsState.NoNet);
        } else if (state == FeedLoadState.NO_NET_NEW) {
            newPostsButton.show(NewPostsState.NoNet);
        } else if (state == FeedLoadState.NO_NET_NEXT) {
            newPostsButton.show(NewPostsState.NoNet);
        } else if (state == FeedLoadState.LOADING_NEW) {
            newPostsButton.show(NewPostsState.Loading);
        } else if (state == FeedLoadState.LOADING_INITIAL) {
            newPostsButton.show(NewPostsState.Loading);
        } else if (state == FeedLoadState.LOADING_NEXT) {
            newPostsButton.show(NewPostsState.Loading);
        } else {
            newPostsButton.hide();
        }

        if (logoHeader != null) {
            final FeedMenuData menuData = controller.menuData;
            // headerHint is created in onFinishInflate only when the logo header and its menu view
            // exist, and this branch uses it whenever menuData is present.
            final boolean menuVisible = menuData != null;
            logoHeader.setMenuVisibility(menuVisible);
            if (menuVisible) {
                headerHint.hint = menuData.hint;
                headerHint.update();
            }
        }

        // A finish fires only when LOADED_NEW directly follows LOADING_NEW. Example: LOADING_NEW
        // sets loadSeen; ERROR_NEW then clears it, so a later LOADED_NEW does not fire.
        if (state == FeedLoadState.LOADING_NEW) {
            loadSeen = true;
        } else {
            if (loadSeen && state == FeedLoadState.LOADED_NEW) {
                // Set before the broadcast, so the new-posts helpers stay inert from the moment
                // the finish is reported.
                suppressHint = true;
                finishBroadcast.onLoadFinished();
            }
            loadSeen = false;
        }
    }

    public final void showMenu(int anchorY) {
        // The menu view and its popup are built on first use and reused; the custom logo is
        // applied here if it was set before inflation.
        if (menuView == null) {
            menuView = (FeedMenuView) LayoutInflater.from(getContext()).inflate(R.layout.yandex_zen_feed_menu, null);
            menuView.setHostView(this);
            if (customLogo != null) {
                menuView.setCustomLogo(customLogo);
            }
        }

        if (menuPopup == null) {
            // A focusable full-size popup; from API 22 it is not attached in the decor.
            menuPopup = new PopupWindow(menuView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
            if (Build.VERSION.SDK_INT >= 22) {
                menuPopup.setAttachedInDecor(false);
            }
        }

        // anchorY is passed on so the menu header lines up with the tapped header.
        menuView.setHeaderOffset(anchorY);


        menuView.setFocusableInTouchMode(true);
        menuPopup.setOnDismissListener(dismissListener);
        menuPopup.showAtLocation(this, Gravity.CENTER, 0, 0);
    }

    ZenListener menuListener = new MenuCallback(this);
    private AnimatorListenerAdapter menuAnimatorListener = new MenuAnimatorListener(this);

    private PopupWindow.OnDismissListener dismissListener = new MenuDismissListener(this);

    @Override
    public FeedController getController() {
        return this.controller;
    }

    @Override
    public View getHostView() {
        return this;
    }

    public int getScrollFromTop() {
        return listView.getScrollFromTop();
    }

    @Override
    public final void scrollToTop() {
        // Set before jumping, so the new-posts helpers are inert while the list moves.
        suppressHint = true;
        listView.jumpToTop();
    }

    @Override
    public final void closeMenu() {
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach state is forwarded so the header hint can follow the window lifecycle.
        if (headerHint != null) {
            headerHint.setAttached(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (headerHint != null) {
            headerHint.setAttached(false);
        }
    }

    @Override
    protected void onFinishInflate() {
        final TimingTrace timer = new TimingTrace("FeedView.OnFinishInflate", logger);
        timer.start();
        super.onFinishInflate();

        timer.step("10");
        // The stub is inflated with the one-column list layout, and the list is then looked up by
        // the feed_list_view id.
        final ViewStub listViewStub = (ViewStub) findViewById(R.id.feed_list_view);
        listViewStub.setLayoutResource(R.layout.yandex_zen_feed_one_column_list);
        listViewStub.inflate();

        listView = (FeedListView) findViewById(R.id.feed_list_view);
        swipeHint = findViewById(R.id.feed_swipe_hint);

        timer.step("20");
        newPostsButton = (FeedNewPostsButton) findViewById(R.id.feed_new_posts_button);
        newPostsButton.setListener(newPostsListener);

        timer.step("30");
        // Headers go in before the footer and before listeners are set, so the list starts out
        // complete.
        addHeaders();

        if (ZenThemeManager.isFooterEnabled()) {
            listView.addFooterView(getFeedListFooter());
        }

        timer.step("40");
        listView.setScrollListener(scrollCallback);
        listView.setOverscrollListener(overscrollListener);
        listView.setRecyclerListener(recyclerListener);

        timer.step("50");
        // Runs after newPostsButton is assigned so the button margins are applied as well as the
        // padding.
        setInsets(insets);

        threshold = getResources().getDimension(R.dimen.zen_more_card_threshold);

        // headerHint exists only if the logo header was added above and contains the menu view;
        // every later use checks it for null.
        if (this.logoHeader != null) {
            menuHeaderView = logoHeader.findViewById(R.id.feed_header_menu);
            if (menuHeaderView != null) {
                headerHint = new HeaderHintHelper(menuHeaderView);
            }
        }
        timer.finish();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (this.headerHint != null) {
            final HeaderHintHelper headerHintHelper = headerHint;
            // The hint counts as measured once the menu view has a nonzero size; update runs only
            // when that flag changes, not on every measure pass.
            final boolean attached = menuHeaderView.getMeasuredWidth() != 0 && menuHeaderView.getMeasuredHeight() != 0;
            if (headerHintHelper.measured != attached) {
                headerHintHelper.measured = attached;
                headerHintHelper.update();
            }
        }
    }

    OverscrollListener overscrollListener = new OverscrollListener(this);

    /**
     * Both headers are removed and then re-added so the new custom header ends up before the logo;
     * it needs the list, so it must be called after inflation.
     */
    public void setCustomHeader(View header) {
        if (logoHeader != null) {
            listView.removeHeaderView(logoHeader);
        }
        if (customHeader != null) {
            listView.removeHeaderView(customHeader);
        }
        this.customHeader = header;
        addHeaders();
    }

    /**
     * Kept so a menu inflated later gets the logo too, and pushed at once to any header or menu
     * that already exists.
     */
    public void setCustomLogo(Drawable drawable) {
        this.customLogo = drawable;
        if (logoHeader != null) {
            logoHeader.setCustomLogo(drawable);
        }
        if (menuView != null) {
            menuView.setCustomLogo(drawable);
        }
    }

    /**
     * null means no extra insets; the given rect is stored as-is, not copied.
     */
    public void setFeedExtraInsets(@Nullable Rect rect) {
        if (rect == null) {
            rect = emptyRect;
        }
        extraInsets = rect;
        applyPadding();
    }

    public void setFeedTranslationY(float y) {
        listView.setTranslationY(y);
    }

    /**
     * Besides the padding, the button margins become the dimension plus the inset, e.g. top margin
     * 8 with a 24 px top inset gives 32; FeedNewPostsButton.setEmerge uses these margins for its
     * off-screen distance.
     */
    public void setInsets(Rect rect) {
        if (rect == null) {
            rect = emptyRect;
        }
        insets = rect;
        applyPadding();

        if (newPostsButton != null) {
            final int topMargin = (int) getResources().getDimension(R.dimen.zen_new_posts_top_margin);
            final int bottomMargin = (int) getResources().getDimension(R.dimen.zen_new_posts_bot_margin);
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) newPostsButton.getLayoutParams();
            params.setMargins(params.leftMargin, topMargin + insets.top, params.rightMargin, bottomMargin + insets.bottom);
            newPostsButton.setLayoutParams(params);
        }
    }

    /**
     * Forwarded as the button's base offset, which setOffset reapplies with the current emerge.
     */
    public void setNewPostsButtonTranslationY(float y) {
        newPostsButton.setOffset(y);
    }

    FeedAdapter adapter = FeedAdapter.DEFAULT;

    CardAnimationHost cardAnimationHost = new FeedCardAnimationHost(this);

    ZenListener loadListener = new LoadCallback(this);

    public void setScrollListener(ZenListener listener) {
        scrollListener = listener;
    }
}
