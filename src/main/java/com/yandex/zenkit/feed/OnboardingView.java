/*
 * A frame layout that hosts the onboarding screen. It holds a scroll-aware list with an inflated
 * header and footer, an action button, and a select label whose texts come from counter formats.
 * onFinishInflate finds the views, sets the click listeners, and links the scroll listener to an
 * insets helper. updateCounters reads the package-visible controller, data and position fields
 * that other code fills in. Static accessors let the helper listener classes reach those fields.
 * As a ZenListener it reports its controller and host view, and its dismiss closes the popup
 * window if one is open.
 */
package com.yandex.zenkit.feed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yandex.zenkit.R;
import com.yandex.zenkit.feed.feedlistview.ScrollAwareListView;

import javax.annotation.CheckForNull;

import zen.ZenListener;
import zen.Logger2;
import zen.ZenThemeManager;
import zen.OnboardingData;
import zen.OnboardingSourceData;
import zen.FeedController;
import zen.CardAnimationHost;
import zen.InsetsHelper;
import zen.ItemListener;
import zen.InfoClickListener;
import zen.SelectClickListener;
import zen.ActionClickListener;
import zen.MenuClickListener;
import zen.CloseClickListener;
import zen.PopupDismissListener;
import zen.FeedScrollListener;
import zen.CounterHelper;

public class OnboardingView extends FrameLayout implements ZenListener {

    private static final Logger2 logger = FeedController.logger;
    
    ScrollAwareListView listView;
    FeedController feedController;
    OnboardingData itemsProvider;
    CounterHelper counterHelper;
    @CheckForNull
    private ZenListener scrollListener;
    private FeedScrollListener scrollHelper;
    private InsetsHelper insetsHelper;
    private View backgroundView;
    public Drawable logo;
    FeedListLogoHeader logoHeader;
    View headerSeparator;
    TextView headerView;
    public PopupWindow popupWindow;
    TextView titleView;
    TextView descriptionView;
    TextView licenseView;
    private TextView actionButton;
    TextView selectView;
    TextView previewTitleView;
    TextView previewDescriptionView;
    /**
     * The item count the user is asked to reach. updateCounters compares it with the controller's
     * item count.
     */
    int position;
    public FeedMenuView menuView;
    /**
     * The code here only removes this listener from the controller (in unsubscribe).
     */
    CardAnimationHost itemListener = new ItemListener(this);
    View.OnClickListener infoClickListener = new InfoClickListener(this);
    private OnClickListener selectClickListener = new SelectClickListener();
    private OnClickListener actionClickListener = new ActionClickListener(this);
    private View.OnClickListener menuClickListener = new MenuClickListener(this);

    // Accessors used by the helper classes
    public static int getPosition(OnboardingView view) {
        return view.position;
    }

    public static FeedListLogoHeader getLogoHeader(OnboardingView view) {
        return view.logoHeader;
    }

    public static OnboardingData getItemsProvider(OnboardingView view) {
        return view.itemsProvider;
    }

    public static FeedController getFeedController(OnboardingView view) {
        return view.feedController;
    }

    public static void refreshCounters(OnboardingView view) {
        view.updateCounters();
    }

    /**
     * Empty or null text hides the view with GONE, so it takes no layout space. Returns whether
     * the view is shown.
     */
    static boolean setTextOrHide(@NonNull TextView view, @Nullable CharSequence charSequence) {
        boolean z = !TextUtils.isEmpty(charSequence);
        view.setText(charSequence);
        view.setVisibility(z ? View.VISIBLE : View.GONE);
        return z;
    }

    /**
     * Returns null when the view has no tag or its tag is not an OnboardingSourceData.
     */
    public static OnboardingSourceData getTagItem(View view) {
        Object tag = view.getTag();
        return tag instanceof OnboardingSourceData ? (OnboardingSourceData) tag : null;
    }

    public final void unsubscribe() {
        this.feedController.unsubscribe(this.itemListener);
    }

    /**
     * Example: position 5 and count 3 give i = 2. The select label shows counterFormats.get(3)
     * formatted with 2, and the button is hidden. Once count reaches 5 or more, i <= 0, so the
     * button shows counterFormats.get(5) and the label is hidden. counterFormats therefore needs
     * entries up to index position.
     */
    final void updateCounters() {
        int count = this.feedController.getItemCount();
        int i = this.position - count;
        boolean z = i <= 0;
        this.actionButton.setVisibility(z ? View.VISIBLE : View.GONE);
        this.selectView.setVisibility(z ? View.GONE : View.VISIBLE);
        // A position of 0 leaves the button text empty.
        this.actionButton.setText(this.position > 0 ? itemsProvider.counterFormats.get(this.position) : "");
        // count < position is the same test as i > 0, so the label only gets text while it is
        // visible.
        this.selectView.setText(count < this.position ? String.format(itemsProvider.counterFormats.get(count), new Object[]{Integer.valueOf(i)}) : "");
    }

    @Override
    public FeedController getController() {
        return this.feedController;
    }

    public View getBackgroundView() {
        return backgroundView;
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

    public ScrollAwareListView getListView() {
        return listView;
    }

    public View getLogoHeaderView() {
        return logoHeader;
    }

    public TextView getPreviewDescriptionView() {
        return previewDescriptionView;
    }

    public TextView getPreviewTitleView() {
        return previewTitleView;
    }

    public int getScrollFromTop() {
        return listView.getScrollFromTop();
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public final void dismiss() {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
    }

    final View.OnClickListener closeClickListener = new CloseClickListener(this);

    public PopupWindow.OnDismissListener popupDismissListener = new PopupDismissListener(this);

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.listView = (ScrollAwareListView) findViewById(R.id.zen_onboarding_list_view);
        // Header and footer are inflated with the list as parent, so they get list layout params,
        // but they are not attached. They are added through addHeaderView and addFooterView below.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.yandex_zen_onboarding_list_header, this.listView, false);
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.yandex_zen_onboarding_list_footer, this.listView, false);
        this.backgroundView = findViewById(R.id.zen_onboarding_background);
        // Most text views live in the inflated header, so they are looked up there. The button and
        // the select label are looked up in this layout.
        this.headerView = (TextView) headerView.findViewById(R.id.zen_onboarding_view_header);
        this.headerSeparator = headerView.findViewById(R.id.zen_onboarding_view_separator);
        this.titleView = (TextView) headerView.findViewById(R.id.zen_onboarding_view_title);
        this.descriptionView = (TextView) headerView.findViewById(R.id.zen_onboarding_view_desc);
        this.licenseView = (TextView) headerView.findViewById(R.id.zen_onboarding_view_license);
        this.actionButton = (TextView) findViewById(R.id.zen_onboarding_view_button);
        this.selectView = (TextView) findViewById(R.id.zen_onboarding_view_select);
        this.previewTitleView = (TextView) headerView.findViewById(R.id.zen_onboarding_view_preview_title);
        this.previewDescriptionView = (TextView) headerView.findViewById(R.id.zen_onboarding_view_preview_desc);
        this.listView.addHeaderView(headerView);
        this.listView.addFooterView(footerView);
        this.selectView.setOnClickListener(this.selectClickListener);
        this.actionButton.setOnClickListener(this.actionClickListener);
        
        // The scroll listener must exist before the InsetsHelper, which is given it.
        this.scrollHelper = new FeedScrollListener(this.listView);
        this.listView.setOnScrollListener(this.scrollHelper);
        this.insetsHelper = new InsetsHelper(this.listView, scrollHelper, backgroundView);
        // The menu header exists only when the feed menu is enabled. Otherwise logoHeader stays
        // null, which setCustomLogo checks for.
        if (ZenThemeManager.isFeedMenuEnabled()) {
            ((ViewStub) headerView.findViewById(R.id.feed_menu_header_stub)).inflate();
            this.logoHeader = (FeedListLogoHeader) headerView.findViewById(R.id.feed_menu_header);
            this.logoHeader.findViewById(R.id.feed_header_menu).setOnClickListener(menuClickListener);
        }
    }

    /**
     * The drawable is stored in logo and applied only to the header and menu that exist when this
     * is called.
     */
    public void setCustomLogo(Drawable image) {
        this.logo = image;
        if (this.logoHeader != null) {
            logoHeader.setCustomLogo(image);
        }
        
        if (this.menuView != null) {
            menuView.setCustomLogo(image);
        }
    }

    /**
     * The padded view gets its base padding plus the extra inset on each side; for example, a base
     * top of 16 and an extra top of 24 give 40. The margin view takes only the left and right
     * insets as margins. update runs after both have changed.
     */
    public void setExtraInsets(Rect rect) {
        InsetsHelper insetsHelper = this.insetsHelper;
        insetsHelper.extraInsets = rect;
        insetsHelper.paddedView.setPadding(rect.left + insetsHelper.basePadding.left, rect.top + insetsHelper.basePadding.top, rect.right + insetsHelper.basePadding.right, rect.bottom + insetsHelper.basePadding.bottom);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) insetsHelper.marginView.getLayoutParams();
        layoutParams.leftMargin = rect.left;
        layoutParams.rightMargin = rect.right;
        insetsHelper.marginView.setLayoutParams(layoutParams);
        insetsHelper.update();
    }

    /**
     * Moves this whole view, not just the list inside it.
     */
    public void setListTranslationY(float f) {
        setTranslationY(f);
    }

    /**
     * Null removes the listener stored by the previous call from the scroll helper. A non-null
     * listener is added to it. Either way, the argument becomes the stored listener.
     */
    public void setScrollListener(ZenListener zenListener) {
        if (zenListener == null) {
            scrollHelper.listeners.remove(this.scrollListener);
        } else {
            scrollHelper.addListener(zenListener);
        }
        this.scrollListener = zenListener;
    }

    @Override
    public View getHostView() {
        return this;
    }

    public OnboardingView(Context context) {
        super(context);
    }

    public OnboardingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public OnboardingView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }
}
