/*
 * Hosts the Zen feed as a FrameLayout that shows at most one visible screen at a time, chosen by a
 * ViewMode. The screens are the feed list, a welcome screen that also serves the waiting, offline
 * and error states, a WebView page for onboarding or browsing, and a native onboarding list.
 * setMode tears down the old mode's child view and builds the new one. setModeFromFeedController
 * turns the FeedController's state, readiness and network availability into a mode. The controller
 * is created in the constructor, tied to the view on attach and released on detach. Insets, pullup
 * progress, logos and the custom header are kept in fields so they can be reapplied whenever a
 * child view is recreated.
 */
package com.yandex.zenkit.feed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yandex.zenkit.R;
import com.yandex.zenkit.Zen;
import com.yandex.zenkit.ZenFeedMenuItem;
import com.yandex.zenkit.ZenTeasers;
import com.yandex.zenkit.ZenTeasersListener;
import com.yandex.zenkit.config.IZenThemeListener;
import com.yandex.zenkit.config.ZenTheme;

import java.util.HashMap;

import zen.AdRequestBuilder;
import zen.ZenListener;
import zen.TimingTrace;
import zen.Logger2;
import zen.FeedListenerSet;
import zen.TextHelper;
import zen.Analytics;
import zen.ZenThemeManager;
import zen.OnboardingData;
import zen.WelcomeData;
import zen.FeedController;
import zen.ClickAnimationHelper;
import zen.HeaderHintHelper;
import zen.FeedState;
import zen.CardAnimationHost;
import zen.OnboardingAdapter;
import zen.VisibilityHelper;
import zen.VisibilityState;
import zen.ViewMode;
import zen.FeedViewParams;
import zen.ThemeListener;
import zen.CardAnimationHostImpl;
import zen.AdsListenerImpl;
import zen.FeedListenerImpl;
import zen.SourceListenerImpl;
import zen.PreDrawListener;
import zen.StartClickListener;
import zen.EulaClickListener;
import zen.LoginClickListener;
import zen.OfflineClickListener;
import zen.ErrorClickListener;
import zen.BrowsingCallback;
import zen.OnboardingWebViewClient;
import zen.OnboardingCallback;
import zen.CounterHelper;
import zen.CounterHelperImpl;
import zen.FeedTrace;
import zen.ZenThemedContext;
import zen.ViewUtils;
import zen.WebParams;

public class ZenTopView extends FrameLayout {
    public static final Logger2 logger = FeedController.logger;
    /**
     * Handler bound to the thread that constructs the view, normally the main thread. The
     * JavaScript bridge posts its tasks here, and onDetachedFromWindow drops any tasks still
     * pending.
     */
    public final Handler mainHandler = new Handler();
    private final android.view.View.OnClickListener startClickListener = new StartClickListener(this);
    private final android.view.View.OnClickListener eulaClickListener = new EulaClickListener(this);
    private final android.view.View.OnClickListener loginClickListener = new LoginClickListener(this);
    private final android.view.View.OnClickListener offlineClickListener = new OfflineClickListener(this);
    private final android.view.View.OnClickListener errorClickListener = new ErrorClickListener(this);
    protected FeedView feedView;
    /**
     * Holds insets, extra insets and pullup progress between child views; a pullup progress of -1
     * means it was never set.
     */
    protected final FeedViewParams feedViewParams = new FeedViewParams();
    protected OnboardingView nativeOnboardingView;
    private final ZenListener adsListener = new AdsListenerImpl(this);
    private final ZenListener feedListener = new FeedListenerImpl(this);
    private final ZenListener sourceListener = new SourceListenerImpl(this);
    private IZenThemeListener themeListener = new ThemeListener(this);
    private CardAnimationHost feedStateListener = new CardAnimationHostImpl(this);
    /**
     * Starts at NONE. Every branch of the constructor's first setModeFromFeedController call picks
     * some other mode, so that first setMode always counts as a change and builds a child.
     */
    public ViewMode mode = ViewMode.NONE;
    /**
     * When set, a controller state that is neither ONBOARDING nor LOADING switches to FEED and
     * clears the flag. The native-onboarding rule checked before it in setModeFromFeedController
     * can still fire first.
     */
    public boolean feedPending = false;
    /**
     * Once true, welcome data no longer forces the WELCOME screen during onboarding. WELCOME is
     * still chosen when the onboarding data is null.
     */
    public boolean welcomeShown = false;
    /**
     * Last system-window insets from fitSystemWindows; used only when feedViewParams holds no
     * explicit insets.
     */
    private Rect insets;
    /**
     * Together with welcomeOpened, makes the zen_opened and welcome_opened events fire at most
     * once per view instance.
     */
    private boolean opened = false;
    private boolean welcomeOpened = false;
    public WebView onboardingWebView;
    private WelcomeView welcomeView;
    public FeedController feedController;
    public WelcomeData welcomeData;
    public OnboardingData onboardingData;
    /**
     * Listeners added through addZenFeedListener, which are also registered on the controller.
     */
    private FeedListenerSet feedListeners = new FeedListenerSet();
    /**
     * Set through the JavaScript bridge while a page is shown. It is reset to false each time a
     * web page is opened and handed to the controller when BROWSING ends.
     */
    boolean pageLoaded = false;
    private Drawable welcomeLogo;
    private View customHeader;
    private Drawable headerLogo;

    /**
     * Records the first opening of the view. zen_opened is tracked once; if a welcome-style screen
     * (welcome, waiting, offline, error) is showing at that moment, welcome_opened is tracked too.
     * Later calls do nothing because opened stays true.
     */
    public final void markOpened() {
        if (!this.opened) {
            this.opened = true;
            AdRequestBuilder.trackEvent("zen_opened");
            switch (this.mode) {
                case WELCOME:
                case WAITING:
                case OFFLINE:
                case ERROR:
                    AdRequestBuilder.trackEvent("welcome_opened");
                    this.welcomeOpened = true;
                    return;
                default:
                    return;
            }
        }
    }

    public ZenTopView(Context context) {
        this(context, null);
    }

    public ZenTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The trace section begun in createThemedContext ends only after the controller exists and the
     * first mode is chosen, so it spans the whole construction.
     */
    public ZenTopView(Context context, AttributeSet attrs, int defStyle) {
        super(createThemedContext(context), attrs, defStyle);
        String str = "init : ";
        String valueOf = String.valueOf(toString());
        getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));
        ZenThemeManager.addThemeListener(this.themeListener);
        Context context2 = getContext();
        ViewUtils.initTheme();
        // Forces the one-column feed style onto the theme before any child is inflated; force =
        // true overrides attributes the theme already sets.
        context2.getTheme().applyStyle(R.style.ZenFeedMode_OneColumn, true);
        // The controller must exist and have its listener before setModeFromFeedController reads
        // its state and builds the first child view.
        this.feedController = FeedController.create();
        this.feedController.setListener(this.feedListener);
        setModeFromFeedController(this.feedController);
        Analytics.flush();
        FeedTrace.endSection("ZenTopView");
        FeedTrace.mark("ZenTopView-afterInit");
    }

    // Tracing and the initialization check have to run before the view itself is constructed.
    private static Context createThemedContext(Context context) {
        FeedTrace.event("after init");
        FeedTrace.beginSection("ZenTopView");
        Zen.checkInitialized();
        return new ZenThemedContext(ViewUtils.resolveContext(context), ZenThemeManager.currentTheme());
    }

    @Deprecated
    public void setWebBrowserWindowFlags(int flags, int mask) {
        this.feedController.setWindowFlags(flags, mask);
    }

    @Deprecated
    public ZenTeasers addTeasersListener(ZenTeasersListener teasersListener) {
        return this.feedController.addTeasers(teasersListener);
    }

    @Deprecated
    public void removeTeasersListener(ZenTeasersListener teasersListener) {
        this.feedController.removeTeasers(teasersListener);
    }

    /**
     * Ad listeners go straight onto the controller's list; unlike feed listeners, this view keeps
     * no copy of them.
     */
    @Deprecated
    public void addZenAdsListener(ZenListener adsListener) {
        this.feedController.adsListeners.add(adsListener);
    }

    @Deprecated
    public void removeZenAdsListener(ZenListener adsListener) {
        this.feedController.adsListeners.remove(adsListener);
    }

    /**
     * Feed listeners are kept both in this view's set and in the controller's, so removal needs
     * the same instance to clear both.
     */
    public void addZenFeedListener(ZenListener feedListener) {
        this.feedListeners.add(feedListener);
        this.feedController.feedListeners.add(feedListener);
    }

    public void removeZenFeedListener(ZenListener feedListener) {
        this.feedListeners.remove(feedListener);
        this.feedController.feedListeners.remove(feedListener);
    }

    /**
     * Switches screens in two phases. First the old mode's child is removed and unsubscribed;
     * going from FEED to BROWSING it is only hidden. Then mode is updated and the new mode's child
     * is built, and setting the current mode again does nothing. Example: FEED to BROWSING hides
     * feedView and loads onboardingData.url in a new WebView; returning to FEED finds feedView
     * still present and only makes it visible again.
     */
    public void setMode(ViewMode mode) {
        Object[] objArr = new Object[3];
        objArr[0] = toString();
        objArr[1] = this.mode;
        objArr[2] = mode;
        if (mode != this.mode) {
            switch (this.mode) {
                case FEED:
                    // Only a switch to BROWSING keeps the feed view alive; every other target
                    // unsubscribes and drops it.
                    if (mode != ViewMode.BROWSING) {
                        if (this.feedView != null) {
                            this.feedView.unsubscribe();
                            removeView(this.feedView);
                            this.feedView = null;
                            break;
                        }
                    } else if (this.feedView != null) {
                        // 8 is View.GONE.
                        this.feedView.setVisibility(8);
                        break;
                    }
                    break;
                case WELCOME:
                case WAITING:
                case OFFLINE:
                case ERROR:
                    if (this.welcomeView != null) {
                        removeView(this.welcomeView);
                        this.welcomeView = null;
                        break;
                    }
                    break;
                case WEBVIEWONBOARDING:
                case BROWSING:
                    if (this.onboardingWebView != null) {
                        // The WebView sits inside an inflated container, so the container is what
                        // gets removed from this layout.
                        removeView((View) this.onboardingWebView.getParent());
                        // The bridge and the client are detached before destroy, so the page can
                        // no longer call back into this view.
                        this.onboardingWebView.removeJavascriptInterface("ZENKIT");
                        this.onboardingWebView.setWebViewClient(null);
                        this.onboardingWebView.destroy();
                        this.onboardingWebView = null;
                    }
                    // this.mode still holds the old mode here, so this fires only when leaving
                    // BROWSING, and the page's loaded flag is handed to the controller.
                    if (this.mode == ViewMode.BROWSING && this.feedController != null) {
                        this.feedController.setPageLoaded(this.pageLoaded);
                    }
                    break;
                case NATIVEONBOARDING:
                    if (this.nativeOnboardingView != null) {
                        this.nativeOnboardingView.unsubscribe();
                        removeView(this.nativeOnboardingView);
                        this.nativeOnboardingView = null;
                        break;
                    }
                    break;
                default:
                    break;
            }
            // Mode is assigned before building, so the builders below and any nested setMode see
            // the new mode.
            this.mode = mode;
            switch (this.mode) {
                case FEED:
                    // Entering FEED drops the welcome data, so back() cannot return to WELCOME
                    // until setModeFromFeedController stores new data during ONBOARDING.
                    this.welcomeData = null;
                    // A feed view kept hidden during BROWSING is simply shown again (0 is
                    // View.VISIBLE); otherwise a new one is built.
                    if (this.feedView != null) {
                        if (this.feedView != null) {
                            this.feedView.setVisibility(0);
                            break;
                        }
                    }
                    createFeedView();
                    break;
                case WELCOME:
                case WAITING:
                case OFFLINE:
                case ERROR:
                    // Moving between two welcome-style modes goes through the teardown above
                    // first, so the welcome view is always rebuilt from scratch.
                    if (this.welcomeView != null) {
                        throw new IllegalStateException("Welcome view already exists");
                    }
                    // Inflated with attachToRoot false and then added with match-parent params so
                    // it fills this layout.
                    this.welcomeView = (WelcomeView) ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.yandex_zen_welcome, this, false);
                    addView(this.welcomeView, createMatchParams());
                    this.welcomeView.setVisibility(0);
                    TextView mainText = (TextView) this.welcomeView.findViewById(R.id.welcome_main);
                    TextView secondText = (TextView) this.welcomeView.findViewById(R.id.welcome_second);
                    TextView offlineText = (TextView) this.welcomeView.findViewById(R.id.welcome_offline);
                    TextView errorText = (TextView) this.welcomeView.findViewById(R.id.welcome_error);
                    TextView start = (TextView) this.welcomeView.findViewById(R.id.welcome_start);
                    TextView login = (TextView) this.welcomeView.findViewById(R.id.welcome_login);
                    TextView eula = (TextView) this.welcomeView.findViewById(R.id.welcome_eula);
                    start.setOnClickListener(this.startClickListener);
                    offlineText.setOnClickListener(this.offlineClickListener);
                    errorText.setOnClickListener(this.errorClickListener);
                    login.setOnClickListener(this.loginClickListener);
                    Analytics.flush();
                    // 4 is View.INVISIBLE: the login button keeps its space but is not shown from
                    // here.
                    login.setVisibility(4);
                    eula.setOnClickListener(this.eulaClickListener);
                    // The EULA link is visible (0) only when welcome data has both non-blank HTML
                    // and a non-blank URL; otherwise it is INVISIBLE (4).
                    eula.setVisibility(((this.welcomeData == null || AdRequestBuilder.isBlank(this.welcomeData.eulaHtml) || AdRequestBuilder.isBlank(this.welcomeData.eulaUrl)) ? 1 : 0) != 0 ? 4 : 0);
                    if (this.welcomeData != null) {
                        mainText.setText(this.welcomeData.title);
                        secondText.setText(this.welcomeData.subtitle);
                        eula.setText(Html.fromHtml(this.welcomeData.eulaHtml));
                        start.setText(this.welcomeData.buttonText);
                    }
                    CharSequence text = mainText.getText();
                    // Titles longer than 40 characters are drawn at 80% of the inflated size, in
                    // pixels (unit 0). A null or shorter title keeps factor 1.0. Example: a
                    // 45-character title at 20px becomes 16px.
                    mainText.setTextSize(0, mainText.getTextSize() * ((((text == null ? 0 : text.length()) > 40 ? 1 : 0) == 0 ? 1 : null) != null ? 1.0f : 0.8f));
                    // Only the footer matching the current welcome-style mode is shown; the other
                    // three are GONE (8).
                    findViewById(R.id.welcome_footer_active).setVisibility(this.mode == ViewMode.WELCOME ? 0 : 8);
                    findViewById(R.id.welcome_footer_offline).setVisibility(this.mode == ViewMode.OFFLINE ? 0 : 8);
                    findViewById(R.id.welcome_footer_waiting).setVisibility(this.mode == ViewMode.WAITING ? 0 : 8);
                    findViewById(R.id.welcome_footer_error).setVisibility(this.mode == ViewMode.ERROR ? 0 : 8);
                    // Detailed error text from the controller is used only in the ERROR_DETAILS
                    // state; other states show the generic string resource.
                    if (this.feedController.state == FeedState.ERROR_DETAILS) {
                        errorText.setText(this.feedController.errorText);
                    } else {
                        errorText.setText(R.string.zeninit_header_error);
                    }
                    // Reapplies a logo that was set before this welcome view existed.
                    if (this.welcomeLogo != null) {
                        this.welcomeView.setCustomLogo(this.welcomeLogo);
                    }
                    if (this.feedListeners.isNotEmpty()) {
                        for (Object listener : this.feedListeners) {
                        }
                    }
                    // Covers a view opened before the welcome screen appeared, when markOpened
                    // could not count it; welcomeOpened keeps the event from firing twice.
                    if (this.mode == ViewMode.WELCOME && this.opened && !this.welcomeOpened) {
                        this.welcomeOpened = true;
                        AdRequestBuilder.trackEvent("welcome_opened");
                    }
                    break;
                case WEBVIEWONBOARDING:
                case BROWSING:
                    // Request headers for the page are built from the context and then filled in
                    // further before loading.
                    HashMap<String, String> headers = WebParams.headers(getContext());
                    getContext();
                    WebParams.fill(headers);
                    // BROWSING and web onboarding share the WebView but hand the page different
                    // bridge callbacks. If the page cannot be set up, a nested setMode(FEED) tears
                    // this mode down again and shows the feed instead.
                    if (!showOnboardingView(this.onboardingData.url, headers, this.mode == ViewMode.BROWSING ? new BrowsingCallback(this, (byte) 0) : new OnboardingCallback(this, (byte) 0))) {
                        setMode(ViewMode.FEED);
                        break;
                    }
                    if (this.feedListeners.isNotEmpty()) {
                        for (Object listener : this.feedListeners) {
                        }
                    }
                    // Cleared only after the page is set up; the bridge sets it again as the page
                    // reports its status.
                    this.pageLoaded = false;
                    break;
                case NATIVEONBOARDING:
                    // Builds and fills the native onboarding list before asking the controller to
                    // refresh onboarding content.
                    createNativeOnboardingView();
                    if (this.feedListeners.isNotEmpty()) {
                        for (Object listener : this.feedListeners) {
                        }
                    }
                    if (this.feedController != null) {
                        this.feedController.refreshOnboarding();
                        break;
                    }
                    break;
            }
            return;
        }
    }

    /**
     * Ignored until the feed view exists and the controller has an adapter.
     */
    public void showFeedMenu(int topOffset) {
        if (this.feedView != null && this.feedController != null && this.feedController.adapter != null) {
            this.feedView.showMenu(topOffset);
        }
    }

    /**
     * Returns true when the back press was consumed. From either onboarding screen it goes back to
     * WELCOME only if welcome data is present. From BROWSING it always re-derives the mode from
     * the controller. Any other mode leaves the press to the caller.
     */
    public boolean back() {
        boolean backHandled = false;
        if (this.mode == ViewMode.WEBVIEWONBOARDING && this.welcomeData != null) {
            setMode(ViewMode.WELCOME);
            backHandled = true;
        }
        if (this.mode == ViewMode.NATIVEONBOARDING && this.welcomeData != null) {
            setMode(ViewMode.WELCOME);
            backHandled = true;
        }
        if (this.mode == ViewMode.BROWSING) {
            setModeFromFeedController(this.feedController);
            return true;
        }
        return backHandled;
    }

    /**
     * -1 is MATCH_PARENT in both directions.
     */
    private static ViewGroup.LayoutParams createMatchParams() {
        return new ViewGroup.LayoutParams(-1, -1);
    }

    public void onFeedMenuItemClicked(ZenFeedMenuItem item) {
        this.feedController.handleMenuItem(item);
    }

    /**
     * Inflates the web container, adds it, enables JavaScript and DOM storage, exposes the given
     * object to the page as ZENKIT and loads the URL with the headers. Any exception yields false,
     * which setMode treats as the cue to fall back to FEED. A WebView already present also ends up
     * as false through the thrown IllegalStateException.
     */
    protected boolean showOnboardingView(String url, HashMap<String, String> headers, ZenListener javascriptInterface) {
        try {
            if (this.onboardingWebView != null) {
                throw new IllegalStateException("Onboarding view already exists");
            }
            View yandexOnboardingView = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.yandex_zen_onboarding, this, false);
            this.onboardingWebView = (WebView) yandexOnboardingView.findViewById(R.id.zen_web_view);
            addView(yandexOnboardingView, createMatchParams());
            // Top and bottom insets become padding so the page stays clear of the system bars;
            // left and right stay zero.
            Rect insets = getInsets();
            if (insets != null) {
                yandexOnboardingView.setPadding(0, insets.top, 0, insets.bottom);
            }
            yandexOnboardingView.setVisibility(0);
            this.onboardingWebView.setVerticalScrollBarEnabled(false);
            this.onboardingWebView.setHorizontalScrollBarEnabled(false);
            // A transparent background lets this layout show through until the page paints.
            this.onboardingWebView.setBackgroundColor(0);
            this.onboardingWebView.setWebViewClient(new OnboardingWebViewClient(this, (byte) 0));
            this.onboardingWebView.addJavascriptInterface(javascriptInterface, "ZENKIT");
            WebSettings settings = this.onboardingWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setMinimumFontSize(2);
            settings.setTextZoom(100);
            this.onboardingWebView.loadUrl(url, headers);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Rebuilds the current screen under a new theme. Switching to NONE tears the child down, the
     * themed context takes the theme, and restoring the saved mode inflates a fresh child with it.
     * This relies on getContext() being the ZenThemedContext made in the constructor.
     */
    public final void setTheme(ZenTheme theme) {
        ViewMode backupMode = this.mode;
        setMode(ViewMode.NONE);
        ((ZenThemedContext) getContext()).applyTheme(theme);
        setMode(backupMode);
    }

    /**
     * Maps controller state to a screen, checking rules in order. Leaving ONBOARDING while in
     * native onboarding goes to FEED. During ONBOARDING the welcome and onboarding data choose
     * between native, web and welcome screens. A pending feed shows once loading ends. When not
     * ready and the network is up, OFFLINE, ERROR or ERROR_DETAILS get their screens and LOADING
     * or WAITING gives WAITING. Example: not ready, network up, state LOADING, nothing pending
     * gives WAITING.
     */
    public void setModeFromFeedController(FeedController controller) {
        int feedState = controller.state;
        boolean ready = controller.ready;
        boolean network = ZenThemeManager.isNetworkAvailable();
        if (feedState != FeedState.ONBOARDING && this.mode == ViewMode.NATIVEONBOARDING) {
            setMode(ViewMode.FEED);
        } else if (feedState == FeedState.ONBOARDING) {
            // setMode reads these fields when it builds the welcome or web onboarding screen.
            this.welcomeData = controller.welcomeData;
            this.onboardingData = controller.onboardingData;
            if ((this.welcomeData == null || this.welcomeShown) && isOnboardingEmpty(this.onboardingData)) {
                setMode(ViewMode.NATIVEONBOARDING);
            } else if ((this.welcomeData == null || this.welcomeShown) && hasOnboardingUrl(this.onboardingData)) {
                setMode(ViewMode.WEBVIEWONBOARDING);
            } else {
                setMode(ViewMode.WELCOME);
            }
        } else if (feedState != FeedState.LOADING && this.feedPending) {
            this.feedPending = false;
            setMode(ViewMode.FEED);
        } else if (!ready && network && feedState == FeedState.OFFLINE) {
            setMode(ViewMode.OFFLINE);
        } else if (!ready && network && (feedState == FeedState.ERROR || feedState == FeedState.ERROR_DETAILS)) {
            setMode(ViewMode.ERROR);
        } else if (ready || !network || !(feedState == FeedState.LOADING || feedState == FeedState.WAITING)) {
            if (ready && (this.mode == ViewMode.WAITING || this.mode == ViewMode.OFFLINE || this.mode == ViewMode.ERROR || this.mode == ViewMode.NONE)) {
                setMode(ViewMode.FEED);
            } else {
                setMode(ViewMode.FEED);
            }
        } else {
            setMode(ViewMode.WAITING);
        }
    }

    /**
     * True only for non-null data without a URL, which selects native onboarding. Null data gives
     * false here and in hasOnboardingUrl, so setModeFromFeedController falls back to WELCOME.
     */
    public static boolean isOnboardingEmpty(OnboardingData onboardingData) {
        return onboardingData != null && TextUtils.isEmpty(onboardingData.url);
    }

    public static boolean hasOnboardingUrl(OnboardingData onboardingData) {
        return (onboardingData == null || TextUtils.isEmpty(onboardingData.url)) ? false : true;
    }

    /**
     * Inflates the native onboarding list, applies stored pullup progress and extra insets, adds
     * it, wires it to the controller and fills its texts and page counter from onboardingData.
     * Throws if one already exists, so the old view must be removed first, as setMode's teardown
     * does.
     */
    protected void createNativeOnboardingView() {
        if (this.nativeOnboardingView != null) {
            throw new IllegalStateException("Native onboarding view already exists");
        }
        this.nativeOnboardingView = (OnboardingView) ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.yandex_zen_onboarding_view, this, false);
        // Skipped while the progress is still the unset marker -1. Otherwise the counter helper is
        // created on demand and updated only when the value changes.
        if (feedViewParams.pullupProgress != -1.0f) {
            OnboardingView pullupView = this.nativeOnboardingView;
            float pullupProgress = feedViewParams.pullupProgress;
            if (pullupView.counterHelper == null) {
                pullupView.counterHelper = new CounterHelperImpl(pullupView);
            }
            CounterHelper counterHelper = pullupView.counterHelper;
            if (counterHelper.progress != pullupProgress) {
                counterHelper.progress = pullupProgress;
                counterHelper.update();
            }
        }
        if (feedViewParams.extraInsets != null) {
            this.nativeOnboardingView.setExtraInsets(feedViewParams.extraInsets);
        }
        this.nativeOnboardingView.setListTranslationY(0.0f);
        addView(this.nativeOnboardingView, createMatchParams());
        FeedController onboardingController = this.feedController;
        OnboardingView onboardingView = this.nativeOnboardingView;
        // The controller and onboarding data go both to the view and to its new adapter, and the
        // same itemListener is registered with the controller and passed to the adapter.
        onboardingView.feedController = onboardingController;
        onboardingController.addListener(onboardingView.itemListener);
        OnboardingData onboardingData = this.onboardingData;
        onboardingView.itemsProvider = onboardingData;
        onboardingView.listView.setAdapter(new OnboardingAdapter(onboardingView.getContext(), onboardingController, onboardingData, onboardingView.itemListener));
        // Each setTextOrHide result is used below to decide whether the separator under the header
        // is needed.
        boolean hasHeader = OnboardingView.setTextOrHide(onboardingView.headerView, onboardingView.itemsProvider.header);
        boolean hasTitle = OnboardingView.setTextOrHide(onboardingView.titleView, onboardingView.itemsProvider.title);
        boolean hasDescription = OnboardingView.setTextOrHide(onboardingView.descriptionView, onboardingView.itemsProvider.description);
        boolean hasLicense;
        // License text is HTML. API 24 and later use the flags overload of Html.fromHtml with 0,
        // the legacy mode; older versions only have the one-argument form.
        if (TextUtils.isEmpty(onboardingView.itemsProvider.license)) {
            hasLicense = OnboardingView.setTextOrHide(onboardingView.licenseView, null);
        } else if (android.os.Build.VERSION.SDK_INT >= 24) {
            hasLicense = OnboardingView.setTextOrHide(onboardingView.licenseView, Html.fromHtml(onboardingView.itemsProvider.license, 0));
        } else {
            hasLicense = OnboardingView.setTextOrHide(onboardingView.licenseView, Html.fromHtml(onboardingView.itemsProvider.license));
        }
        // The license is clickable only when a license URL exists.
        onboardingView.licenseView.setOnClickListener(TextUtils.isEmpty(onboardingView.itemsProvider.licenseUrl) ? null : onboardingView.infoClickListener);
        // The separator shows only when a header is followed by at least one other visible text
        // block.
        if (hasHeader && (hasTitle || hasDescription || hasLicense)) {
            onboardingView.headerSeparator.setVisibility(0);
        } else {
            onboardingView.headerSeparator.setVisibility(8);
        }
        // Preview texts are set only when present, so empty values leave the inflated defaults;
        // the title is upper-cased.
        if (!TextUtils.isEmpty(onboardingData.previewTitle)) {
            onboardingView.previewTitleView.setText(onboardingData.previewTitle.toUpperCase());
        }
        if (!TextUtils.isEmpty(onboardingData.previewDescription)) {
            onboardingView.previewDescriptionView.setText(onboardingData.previewDescription);
        }
        // Starts at the last page; with no pages the index clamps to 0 instead of -1.
        onboardingView.position = Math.max(0, onboardingData.pages.size() - 1);
        onboardingView.updateCounters();
        // The select view stays GONE (8) until the controller has an adapter.
        TextHelper.setVisibility(onboardingView.selectView, onboardingController.adapter == null ? 8 : 0);
        if (this.headerLogo != null) {
            this.nativeOnboardingView.setCustomLogo(this.headerLogo);
        }
    }

    /**
     * Explicit insets stored in feedViewParams take priority over those from fitSystemWindows.
     */
    public void setInsets(Rect insets) {
        this.feedViewParams.insets = insets;
        applyFeedViewParams();
    }

    /**
     * Falls back to the system insets only when no explicit ones were set.
     */
    private Rect getInsets() {
        return (this.feedViewParams == null || this.feedViewParams.insets == null) ? this.insets : this.feedViewParams.insets;
    }

    /**
     * Stored so native onboarding and feed views built later get them; views that already exist
     * are updated now.
     */
    protected void setFeedExtraInsets(Rect insets) {
        this.feedViewParams.extraInsets = insets;
        if (this.nativeOnboardingView != null) {
            this.nativeOnboardingView.setExtraInsets(insets);
        }
        applyFeedViewParams();
    }

    private Rect getFeedExtraInsets() {
        return this.feedViewParams == null ? this.insets : this.feedViewParams.extraInsets;
    }

    /**
     * Registers the view and its ads, source and animation listeners with the controller.
     * onDetachedFromWindow undoes each step in reverse order, so attach and detach must stay
     * paired.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.feedController.attachView(this);
        this.feedController.addStateListener(this.adsListener);
        this.feedController.sourceListeners.add(this.sourceListener);
        this.feedController.setAnimationHost(this.feedStateListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending bridge tasks are dropped first, so none runs against a view already detached
        // from the controller.
        this.mainHandler.removeCallbacksAndMessages(null);
        this.feedController.removeAnimationHost(this.feedStateListener);
        this.feedController.sourceListeners.remove(this.sourceListener);
        this.feedController.stateListeners.remove(this.adsListener);
        this.feedController.attachView(null);
        this.feedController.onDetached();
        Analytics.flush();
        // The theme listener is added in the constructor, not on attach, so a view re-attached
        // after this no longer receives theme changes.
        ZenThemeManager.removeThemeListener(this.themeListener);
        super.onDetachedFromWindow();
    }

    /**
     * Keeps the system insets and forwards them to the feed view only when no explicit insets
     * override them.
     */
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        this.insets = insets;
        // getInsets returns this same object when no explicit insets are stored, so the identity
        // check tells whether the system insets are in effect.
        if (this.feedView != null && getInsets() == this.insets) {
            this.feedView.setInsets(this.insets);
        }
        return super.fitSystemWindows(insets);
    }

    public void openTeaser(String url) {
        this.feedController.setFeedOpened(false);
    }

    public void enableAnimationOnClick() {
        ClickAnimationHelper.setEnabled(this.feedController.clickAnimation, true);
    }

    public void disableAnimationOnClick() {
        ClickAnimationHelper.setEnabled(this.feedController.clickAnimation, false);
    }

    protected ViewMode getMode() {
        return this.mode;
    }

    /**
     * Resets the feed view's vertical translation and pushes the stored insets, extra insets and
     * pullup progress into it. With no feed view the values stay in feedViewParams until
     * createFeedView calls this.
     */
    protected void applyFeedViewParams() {
        if (this.feedView != null) {
            this.feedView.setFeedTranslationY(0.0f);
            this.feedView.setInsets(getInsets());
            this.feedView.setFeedExtraInsets(getFeedExtraInsets());
            if (this.feedViewParams.pullupProgress != -1.0f) {
                if (this.feedView.listView != null) {
                    this.feedView.listView.applyPullupProgress(this.feedViewParams.pullupProgress);
                }
            }
            this.feedView.listView.setOverscrollListener(this.feedView.overscrollListener);
        }
    }

    /**
     * Inflates and adds the feed view, binds it to the controller by building its adapter and
     * registering its listeners, and syncs the header hint. Then it applies stored params, logo
     * and custom header. Each stage is timed as a split of one TimingTrace, and the method throws
     * if a feed view already exists.
     */
    protected void createFeedView() {
        int i = 0;
        FeedTrace.mark("createFeedView");
        TimingTrace feedTracing = new TimingTrace("createFeedView", 0L);
        feedTracing.start();
        if (this.feedView != null) {
            throw new IllegalStateException("Feed view already exists");
        }
        this.feedView = (FeedView) ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.yandex_zen_feed, this, false);
        feedTracing.addSplit("Inflate yandex_zen_feed");
        addView(this.feedView, createMatchParams());
        FeedView feedView = this.feedView;
        if (this.feedView == null) {
            i = 8;
        }
        feedView.setVisibility(i);
        feedTracing.addSplit("addView");
        FeedController feedController = this.feedController;
        feedView.controller = feedController;
        feedView.adapter = feedView.listView.createAndSetAdapter(feedView.getContext(), feedController);
        // The feed view's listeners go where FeedView.unsubscribe removes them from.
        feedController.closeListeners.add(feedView.closeListener);
        feedController.errorListeners.add(feedView.errorListener);
        feedController.addHostListener(feedView.cardAnimationHost);
        feedController.finishListeners.add(feedView.finishBroadcast);
        feedController.loadListeners.add(feedView.loadListener);
        feedController.addMenuListener(feedView.menuListener);
        if (feedView.headerHint != null) {
            HeaderHintHelper headerHint = feedView.headerHint;
            // The hint is updated only when its controller actually changes.
            if (headerHint.controller != feedController) {
                headerHint.controller = feedController;
                headerHint.update();
            }
        }
        feedView.updateState();
        feedTracing.addSplit("feedView.init");
        // This has to run after the view is wired up and added, because it reads feedView.listView
        // and the stored params.
        applyFeedViewParams();
        feedTracing.addSplit("applyFeedViewParams");
        if (this.headerLogo != null) {
            this.feedView.setCustomLogo(this.headerLogo);
        }
        // The custom header is passed even when null, so a cleared header stays cleared on the new
        // view.
        if (this.feedView != null) {
            this.feedView.setCustomHeader(this.customHeader);
        }
        FeedTrace.event("createFeedView");
        feedTracing.stop();
    }

    /**
     * True when the visible list is scrolled to its top. Screens without a list (welcome, web,
     * NONE) always count as at the top, while a missing feed or onboarding view counts as not at
     * the top.
     */
    public boolean isOnTopOfFeed() {
        if (this.mode == ViewMode.FEED) {
            return this.feedView != null && this.feedView.listView.scrolledToTop();
        } else {
            if (this.mode == ViewMode.NATIVEONBOARDING) {
                return this.nativeOnboardingView != null && this.nativeOnboardingView.listView.getScrollFromTop() == 0;
            } else {
                return true;
            }
        }
    }

    public boolean isLoaded() {
        return this.feedController.state == FeedState.LOADED;
    }

    /**
     * Tells the controller the view is shown, then records the first opening through markOpened
     * using the mode current at that moment.
     */
    @CallSuper
    public void show() {
        String str = "show : ";
        String valueOf = String.valueOf(toString());
        this.feedController.onShow();
        markOpened();
    }

    /**
     * Hides the controller's overlay and sets its visibility state to HIDDEN. The controller is
     * notified only if that changed the visibility, so repeated calls notify once.
     */
    @CallSuper
    public void hide() {
        String str = "hide : ";
        String valueOf = String.valueOf(toString());
        FeedController feedController = this.feedController;
        FeedController.traceLogger.log("feed controller hide");
        feedController.overlay.hide();
        VisibilityHelper visibility = feedController.visibility;
        boolean wasVisible = visibility.isVisible();
        visibility.state = VisibilityState.HIDDEN;
        if (wasVisible != visibility.isVisible()) {
            feedController.onVisibilityChanged();
        }
    }

    @Deprecated
    @CallSuper
    public void resume() {
        String str = "resume : ";
        String valueOf = String.valueOf(toString());
        this.feedController.onResume();
    }

    @Deprecated
    @CallSuper
    public void pause() {
        String str = "pause : ";
        String valueOf = String.valueOf(toString());
        this.feedController.onPause();
    }

    /**
     * Removes the feed listener added in the constructor and unsubscribes the feed and native
     * onboarding views. The views stay in the layout and the controller stays attached;
     * onDetachedFromWindow releases the controller.
     */
    @CallSuper
    public void destroy() {
        this.feedController.removeListener(this.feedListener);
        if (this.feedView != null) {
            this.feedView.unsubscribe();
        }
        if (this.nativeOnboardingView != null) {
            this.nativeOnboardingView.unsubscribe();
        }
    }

    /**
     * Stored so a feed view created later gets it too.
     */
    public void setCustomHeader(View customHeader) {
        this.customHeader = customHeader;
        if (this.feedView != null) {
            this.feedView.setCustomHeader(customHeader);
        }
    }

    /**
     * One drawable serves both the feed and onboarding header and the welcome screen.
     */
    public void setCustomLogo(Drawable logo) {
        setHeaderLogo(logo);
        setWelcomeLogo(logo);
    }

    public void setHeaderLogo(Drawable headerLogo) {
        this.headerLogo = headerLogo;
        if (this.feedView != null) {
            this.feedView.setCustomLogo(headerLogo);
        }
        if (this.nativeOnboardingView != null) {
            this.nativeOnboardingView.setCustomLogo(headerLogo);
        }
    }

    public void setWelcomeLogo(Drawable welcomeLogo) {
        this.welcomeLogo = welcomeLogo;
        if (this.welcomeView != null) {
            this.welcomeView.setCustomLogo(welcomeLogo);
        }
    }

}
