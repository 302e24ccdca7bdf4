/*
 * Runs the feed for every view through one process-wide instance from create(). reload() or
 * loadNext() queues a GET on a single background thread. The parsed result is posted back to the
 * main looper, where onLoaded() updates the item list and setState() notifies the listener sets
 * and the adapter. Teasers take the same path through loadTeasers(), and their pictures are
 * fetched on the worker before the set is handed to teaser listeners. Background tasks never write
 * the shared fields themselves: their results reach the fields only through mainHandler posts.
 * Stats GETs queue on the same executor, so all requests run in submission order.
 */
package zen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.yandex.zenkit.Zen;
import com.yandex.zenkit.ZenFeedMenuItem;
import com.yandex.zenkit.ZenTeasers;
import com.yandex.zenkit.ZenTeasersListener;
import com.yandex.zenkit.config.ZenConfig;
import com.yandex.zenkit.feed.VideoController;
import com.yandex.zenkit.feed.ZenTopView;
import com.yandex.zenkit.feed.anim.CardOpenAnim$Callback;
import com.yandex.zenkit.feed.views.CardOpenAnimStarter;
import com.yandex.zenkit.webBrowser.ItemBrowserActivity;
import com.yandex.zenkit.webBrowser.MenuBrowserActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The feed engine, which the cards also see as their context: loads the feed and the teasers from
 * the feed server, keeps the items and the feed's state, tells the views of each change, opens a
 * clicked card in the kit's browser and sends the stats URLs the server hands out.
 * <p>
 * The server is the config's zen URL, else the backend setting {@code zapzap.backend} under
 * "/zen/": {@code feed} answers {"items": [...], "next": url}, {@code teasers} answers
 * {"id": set id, "items": [...]}; the items' links, images and stats URLs may be relative to it.
 */
public class FeedController {
    /**
     * Gets teaser load failures and failed stats requests; TraceLogger forwards to it.
     */
    public static final Logger2 logger = Logger2.get("FeedController");
    public static final ConfigConstants config = ConfigConstants.create("CardContext");
    public static final TraceLogger traceLogger = new TraceLogger();

    /**
     * Created lazily by create(), under the class lock.
     */
    private static FeedController instance;
    /**
     * A single worker thread, so feed pages, teasers and stats GETs wait behind each other: a slow
     * stats request delays the next page.
     */
    private static final ExecutorService network = Executors.newSingleThreadExecutor();

    public final Context context;
    /**
     * Brings worker results back to the main thread, so items, state and listeners change only
     * there.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // The feed's state, as ZenTopView and FeedView read it.
    public int state = FeedState.WAITING;
    /**
     * Changes together with state in setState(). It says which load runs, or how the last one
     * ended.
     */
    public int loadState;
    /**
     * True after the first successful page. It stays true after later failures, and those failures
     * then keep the current state instead of showing the error screen.
     */
    public boolean ready;
    public String errorText;
    /**
     * The exception message of the last failed load. It is null when the first page simply came
     * back empty.
     */
    public String errorMessage;
    public WelcomeData welcomeData;
    public OnboardingData onboardingData;
    public FeedMenuData menuData;
    /**
     * Untyped. setState() calls notifyDataSetChanged() only when it holds a BaseAdapter.
     */
    public Object adapter;
    public Object clickAnimation;

    /**
     * Cleared by a successful fresh load and appended to by a next page. It is only changed inside
     * onLoaded().
     */
    private final List<FeedItem> items = new ArrayList<>();
    /**
     * The absolute URL of the next page. It is null before any load, and again once the server
     * sends no "next".
     */
    private String nextUrl;
    /**
     * Set by load() before its request is queued and cleared in onLoaded(). It keeps onShow() and
     * loadNext() from starting a second overlapping load.
     */
    private boolean loading;
    private Teasers teasers;
    /**
     * Keeps addTeasers() from queuing a second teaser request while one is in flight.
     */
    private boolean teasersLoading;
    private final FeedListenerSet teaserListeners = new FeedListenerSet();
    /**
     * Only a ZenTopView is kept. open() looks up that view's Activity to launch the browser from.
     */
    private ZenTopView attachedView;
    private boolean feedOpened;
    private boolean pageLoaded;

    // Listener sets the views register in.
    public final FeedListenerSet listeners = new FeedListenerSet();
    public final FeedListenerSet adsListeners = new FeedListenerSet();
    public final FeedListenerSet closeListeners = new FeedListenerSet();
    public final FeedListenerSet errorListeners = new FeedListenerSet();
    public final FeedListenerSet feedListeners = new FeedListenerSet();
    public final FeedListenerSet finishListeners = new FeedListenerSet();
    public final FeedListenerSet loadListeners = new FeedListenerSet();
    public final FeedListenerSet sourceListeners = new FeedListenerSet();
    public final FeedListenerSet stateListeners = new FeedListenerSet();
    public final FeedListenerSet listenerHub = new FeedListenerSet();
    /**
     * Two add aliases and three remove aliases all work on this one set; Overlay.hide() walks it.
     */
    private final FeedListenerSet hostListeners = new FeedListenerSet();
    private final FeedListenerSet menuListeners = new FeedListenerSet();
    private CardAnimationHost animationHost;

    // What the cards use.
    public final ImageLoader imageLoader = new ImageLoader();
    /**
     * iconLoader and extraData are the very same object as imageLoader.
     */
    public final ImageLoader iconLoader = imageLoader;
    public final ImageLoader extraData = imageLoader;
    public final ReportHolder stats = new ReportHolder(this);
    public final AdProvider adProvider = new AdProvider();
    /**
     * Stopped on detach, on pause, and whenever the feed stops being visible.
     */
    public final VideoController videoController = new VideoController(this);
    public final VisibilityHelper visibility = new VisibilityHelper();
    public final Overlay overlay = new Overlay();
    /**
     * Flag offers no way to change its value, so all three flags stay true; track() therefore
     * never skips a request because of statsReporting.
     */
    public final Flag visibilityTracking = new Flag(true);
    public final Flag statsTracker = new Flag(true);
    public final Flag statsReporting = new Flag(true);
    public final Account account = new Account();
    /**
     * A view without a FeedItem tag is ignored. With ClickAnimationHelper.enabled, the item opens
     * only after the animation, when CardOpenAnimStarter calls openCallback.openItem. Otherwise it
     * opens at once, with no bundle.
     */
    public final View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof FeedItem && ClickAnimationHelper.enabled) {
                CardOpenAnimStarter.startAnim((FeedItem) tag, view, openCallback);
            } else if (tag instanceof FeedItem) {
                open((FeedItem) tag, null);
            }
        }
    };
    /**
     * clickListener and fallbackClickListener are the same listener as cardClickListener.
     */
    public final View.OnClickListener clickListener = cardClickListener;
    public final View.OnClickListener fallbackClickListener = cardClickListener;

    // A state change that waits for the menu's animation, and a card refresh that waits for the card.
    public boolean startWithAnimation;
    /**
     * Both deferred fields are cleared by applyDeferredState(); cardParams and actionParams are
     * cleared by refreshCard().
     */
    public Object deferredState;
    public Object deferredParams;
    public boolean pendingRefresh;
    public Object cardParams;
    public Object actionParams;

    /**
     * finished() does nothing. openItem() forwards the animation's bundle to open() as its
     * translated view parameters.
     */
    private final CardOpenAnim$Callback openCallback = new CardOpenAnim$Callback() {
        @Override
        public void finished(CardAnimationHost host) {
        }

        @Override
        public void openItem(FeedItem item, Bundle bundle) {
            open(item, bundle);
        }
    };

    /**
     * Set only by open(). A teaser launched in an outside app never becomes the target of feedback
     * broadcasts.
     */
    private FeedItem openedItem;

    /**
     * The kit's browser and video screens send the reader's feedback on the item they show as the
     * broadcast "zen.web.card.like_dislike" (EXTRA_UID: 10/14 liked, 11/15 not liked, 12/16 less
     * like this, 13 not less, 17 block the source); it applies to the item opened last.
     */
    private final BroadcastReceiver feedbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Feedback that arrives before any item was opened is dropped.
            FeedItem item = openedItem;
            if (item == null) {
                return;
            }
            // A missing extra reads as 0. Like any unlisted code, it changes nothing on the item,
            // but it is still reported and still triggers a refresh.
            int code = intent.getIntExtra(Intent.EXTRA_UID, 0);
            if (code == 10 || code == 14) {
                item.liked = true;
            } else if (code == 11 || code == 15) {
                item.liked = false;
            } else if (code == 12 || code == 16) {
                item.liked = false;
                item.dimmed = true;
            } else if (code == 13) {
                item.dimmed = false;
            } else if (code == 17) {
                item.state = CardState.BLOCKED;
            }
            // Example: code 16 sets liked to false and dimmed to true, then reports the event
            // "feedback_16".
            reportEvent("feedback_" + code, item);
            // Re-sends the unchanged state, so the listeners and the adapter redraw the changed
            // item.
            setState(state, loadState);
        }
    };

    private FeedController(Context context) {
        this.context = context;
        // Registered in the private constructor, so the single instance receives feedback for the
        // whole process.
        context.registerReceiver(feedbackReceiver, new IntentFilter("zen.web.card.like_dislike"));
    }

    /** The process's one controller: the feed and the teasers are shared by every view. */
    public static synchronized FeedController create() {
        if (instance == null) {
            // Zen must be initialized before its context is read; the check runs only on the first
            // call.
            Zen.checkInitialized();
            instance = new FeedController(Zen.getContext());
        }
        return instance;
    }

    private static ZenConfig zenConfig() {
        return Zen.getConfig();
    }

    /** The feed server's base URL, ending in '/'. */
    public static String getBaseUrl() {
        String url = zenConfig() == null ? null : zenConfig().getZenUrl();
        if (TextUtils.isEmpty(url)) {
            url = "http://" + System.getProperty("zapzap.backend") + "/zen/";
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Every parameter starts with '&', so the result is joined straight after "feed?" or after the
     * count. Example: clid "abc", an empty country and uuid "u 1" give "&clid=abc&uuid=u+1".
     */
    private static String query() {
        ZenConfig c = zenConfig();
        StringBuilder b = new StringBuilder();
        append(b, "clid", c.getZenClid());
        append(b, "country", c.getZenCountry());
        append(b, "uuid", c.getZenUUID());
        return b.toString();
    }

    private static void append(StringBuilder b, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                // The checked exception only satisfies the compiler: UTF-8 is always available to
                // URLEncoder.
                b.append('&').append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public int getItemCount() {
        return items.size();
    }

    public FeedItem getItem(int position) {
        // An out-of-range position throws from the list itself.
        return items.get(position);
    }

    // ---- loading ----

    /** Loads the feed when it has nothing yet and no load runs. */
    public void onShow() {
        VisibilityHelper v = visibility;
        boolean wasVisible = v.isVisible();
        v.state = VisibilityState.FULL;
        // onVisibilityChanged() runs only when isVisible() flips, not on every show.
        if (wasVisible != v.isVisible()) {
            onVisibilityChanged();
        }
        // A feed that is already loaded is not reloaded. A failed first load leaves ready false,
        // so the next onShow() retries.
        if (!ready && !loading) {
            reload();
        }
    }

    /** Loads the first page again, dropping what was shown. */
    public void reload() {
        // When offline, nothing is queued and loading stays false, so a later onShow() or reload()
        // can try again.
        if (!ZenThemeManager.isNetworkAvailable()) {
            setState(FeedState.OFFLINE, FeedLoadState.NO_NET);
            return;
        }
        load(getBaseUrl() + "feed?" + query(), false);
    }

    /** Loads the next page, if the server named one. */
    public void loadNext() {
        // Ignored while any load runs, including a reload, and after the last page.
        if (nextUrl != null && !loading) {
            load(nextUrl, true);
        }
    }

    private void load(final String url, final boolean next) {
        loading = true;
        // Before the first success: state LOADING, load state LOADING_INITIAL. After it: state
        // kept, with LOADING_NEXT or LOADING_NEW, so the shown items stay on screen.
        setState(ready ? state : FeedState.LOADING, next ? FeedLoadState.LOADING_NEXT : (ready ? FeedLoadState.LOADING_NEW : FeedLoadState.LOADING_INITIAL));
        network.execute(new Runnable() {
            @Override
            public void run() {
                List<FeedItem> loaded = null;
                String more = null;
                String error = null;
                try {
                    // Any exception (connection, non-2xx, bad JSON, a bad colour in an item)
                    // leaves loaded null, and the whole page fails.
                    JSONObject json = new JSONObject(get(url));
                    loaded = parseItems(json.optJSONArray("items"), url);
                    more = json.isNull("next") ? null : resolve(url, json.optString("next", null));
                } catch (Exception e) {
                    error = e.getMessage();
                }
                final List<FeedItem> result = loaded;
                final String nextPage = more;
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(result, nextPage, message, next);
                    }
                });
            }
        });
    }

    final void onLoaded(List<FeedItem> loaded, String next, String error, boolean appended) {
        loading = false;
        // A failure leaves loaded null. An empty fresh page counts as failed too, with a null
        // message. An empty next page is accepted: it appends nothing and stores the new next URL.
        if (loaded == null || (loaded.isEmpty() && !appended)) {
            // A failed or empty first page leaves nothing to show: the error screen offers a retry.
            errorMessage = error;
            if (ready) {
                setState(state, appended ? FeedLoadState.ERROR_NEXT : FeedLoadState.ERROR_NEW);
            } else {
                setState(FeedState.ERROR, FeedLoadState.ERROR);
            }
            // Error listeners hear of the failure after setState() has already notified the load
            // listeners.
            for (Object l : errorListeners) {
                ((ZenListener) l).onLoadStateChanged();
            }
            return;
        }
        if (!appended) {
            // Items are cleared only after a successful response, so a failed reload keeps the old
            // cards.
            items.clear();
        }
        for (FeedItem item : loaded) {
            // Adoption lets the item's teaser callbacks reach this controller.
            item.controller = this;
            items.add(item);
        }
        // Replaced even with null, which stops loadNext().
        nextUrl = next;
        ready = true;
        setState(FeedState.LOADED, appended ? 0 : FeedLoadState.LOADED_NEW);
    }

    /**
     * Notifies every time, even when nothing changed; several callers use it purely as a redraw.
     */
    private void setState(int newState, int newLoadState) {
        state = newState;
        loadState = newLoadState;
        for (Object l : listeners) {
            ((ZenListener) l).onFeedStateChanged();
        }
        for (Object l : loadListeners) {
            ((ZenListener) l).onLoadStateChanged();
        }
        if (adapter instanceof android.widget.BaseAdapter) {
            ((android.widget.BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    static List<FeedItem> parseItems(JSONArray array, String base) throws Exception {
        List<FeedItem> list = new ArrayList<>();
        // A null array gives an empty list. One malformed element throws, and the whole page with
        // it.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(FeedItem.fromJson(array.getJSONObject(i), base));
        }
        return list;
    }

    static String resolve(String base, String link) {
        // A null or empty link becomes null. A malformed base or link is returned unchanged, since
        // MalformedURLException is an IOException.
        if (TextUtils.isEmpty(link)) {
            return null;
        }
        try {
            return new URL(new URL(base), link).toString();
        } catch (IOException e) {
            return link;
        }
    }

    /** A GET of the URL's body; anything but a 2xx answer is an error. */
    static String get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading may each take up to 10 s, on top of one another.
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        try {
            int code = c.getResponseCode();
            // Integer division accepts 200–299. Example: 204 passes, while 304 throws.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = c.getInputStream();
            // The body is buffered in memory in 8 KB chunks and decoded as UTF-8, whatever charset
            // the server declares.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            // Runs on the error paths too, including the non-2xx throw.
            c.disconnect();
        }
    }

    // ---- teasers ----

    /** Registers the listener and returns the teasers loaded so far, or null; the first listener starts their load. */
    public ZenTeasers addTeasers(ZenTeasersListener listener) {
        teaserListeners.add(listener);
        // Every call, not only the first, starts a load when none is stored and none runs. A
        // failed load is therefore retried by the next listener that registers.
        if (teasers == null && !teasersLoading) {
            loadTeasers();
        }
        return teasers;
    }

    public void removeTeasers(ZenTeasersListener listener) {
        teaserListeners.remove(listener);
    }

    private void loadTeasers() {
        teasersLoading = true;
        // Example: a count of 5 gives "…/teasers?count=5&clid=…".
        final String url = getBaseUrl() + "teasers?count=" + zenConfig().getTeasersCount() + query();
        network.execute(new Runnable() {
            @Override
            public void run() {
                Teasers loaded = null;
                try {
                    JSONObject json = new JSONObject(get(url));
                    // A missing "id" throws, and the whole set is dropped.
                    loaded = new Teasers(json.getString("id"), parseItems(json.optJSONArray("items"), url));
                    // A teaser comes with its picture, as its users show it at once.
                    for (FeedItem item : loaded.items) {
                        // Pictures load on the worker thread before the set is posted, so
                        // listeners get items with their bitmaps in place.
                        item.content.image = ImageLoader.fetch(item.content.imageUrl);
                    }
                } catch (Exception e) {
                    // On failure, teasers stay null and listeners hear nothing; only
                    // teasersLoading is reset.
                    logger.log("teasers: " + e);
                }
                final Teasers result = loaded;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        teasersLoading = false;
                        if (result != null) {
                            for (FeedItem item : result.items) {
                                item.controller = FeedController.this;
                            }
                            teasers = result;
                            // Listeners registered later do not get this call; they receive the
                            // stored set as addTeasers()' return value instead.
                            for (Object l : teaserListeners) {
                                ((ZenTeasersListener) l).onTeasersChanged(result);
                            }
                        }
                    }
                });
            }
        });
    }

    /** One loaded set of teasers. */
    static final class Teasers implements ZenTeasers {
        /**
         * The server's set id, returned as getUniqueID().
         */
        final String id;
        final List<FeedItem> items;

        Teasers(String id, List<FeedItem> items) {
            this.id = id;
            this.items = items;
        }

        @Override
        public int getSize() {
            return items.size();
        }

        @Override
        public FeedItem getTeaser(int index) {
            return items.get(index);
        }

        @Override
        public String getUniqueID() {
            return id;
        }
    }

    // ---- opening items ----

    /** Opens the item's page in the kit's browser and marks it read. */
    public void open(FeedItem item, Bundle translatedViewParams) {
        // An item without a link is not opened and not marked read.
        if (item.data.link == null) {
            return;
        }
        item.read = true;
        openedItem = item;
        // The click stat is queued before the browser starts.
        track(item.content.links.clickUrl, null);
        Context from = attachedView == null ? null : ViewUtils.findActivity(attachedView);
        from = from == null ? context : from;
        // The launch context is the attached view's Activity, falling back to the controller's
        // context. The boolean flag argument is true exactly when that context is not an Activity.
        ItemBrowserActivity.open(from, item, WebParams.headers(context), 0, 0, false, !(from instanceof Activity), translatedViewParams);
        setFeedOpened(true);
    }

    /** Opens a teaser: as a card in the kit's browser, or in the app that handles its link. */
    void openTeaser(FeedItem item) {
        // In card mode, a teaser goes through open(), so it is marked read, tracked and remembered
        // for feedback.
        if (zenConfig().getOpenTeaserAsCard()) {
            open(item, null);
        } else if (item.data.link != null) {
            item.read = true;
            track(item.content.links.clickUrl, null);
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.data.link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void openUrl(View view, String url) {
        // Uses the view's own context and adds no task flag.
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** A source picked on the onboarding page opens in the menu browser. */
    public void openSource(String url, boolean sameWindow) {
        if (!TextUtils.isEmpty(url)) {
            // The new-window argument is the inverse of sameWindow.
            MenuBrowserActivity.launch(context, url, WebParams.headers(context), 0, 0, !sameWindow);
        }
    }

    public void handleMenuItem(ZenFeedMenuItem item) {
        if (item != null && !TextUtils.isEmpty(item.url)) {
            MenuBrowserActivity.launch(context, item.url, WebParams.headers(context), 0, 0, false);
        }
    }

    public void setFeedOpened(boolean opened) {
        feedOpened = opened;
    }

    public void setPageLoaded(boolean loaded) {
        pageLoaded = loaded;
    }

    // ---- stats ----

    /** Sends a stats URL the server handed out; position and offset fill its placeholders. */
    public static String buildUrl(Object url, int position, int offset) {
        // Every occurrence of both placeholders is replaced. Example: "s?p={pos}&o={offset}" with
        // 3 and 40 gives "s?p=3&o=40"; a null URL gives null.
        return url == null ? null : url.toString().replace("{pos}", String.valueOf(position)).replace("{offset}", String.valueOf(offset));
    }

    public static String buildUrl(Object url, int position) {
        return buildUrl(url, position, 0);
    }

    public void track(Object url, Object extra) {
        // Null or empty URLs are skipped. A failed GET is only logged and never retried.
        if (url == null || TextUtils.isEmpty(url.toString()) || !statsReporting.isEnabled()) {
            return;
        }
        final String link = url.toString();
        network.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    get(link);
                } catch (IOException e) {
                    logger.log("stat " + link + ": " + e);
                }
            }
        });
    }

    public void track(Object url, String extra, Ad ad) {
        // This overload and the three below all follow the same path as track(url, null).
        track(url, extra);
    }

    public void sendStat(Object url, FeedItem item) {
        track(url, null);
    }

    public void sendPixel(Object url, FeedItem item) {
        track(url, null);
    }

    public void reportStat(Object url, FeedItem item) {
        track(url, null);
    }

    public void reportEvent(Object event, FeedItem item) {
        // A null event is skipped; anything else goes to AdRequestBuilder.trackEvent() as text.
        if (event != null) {
            AdRequestBuilder.trackEvent(event.toString());
        }
    }

    /** A card's item was on screen. */
    public void reportShown(FeedItem item) {
        item.shown = true;
        // Also setting viewed means a later reportImpression() on this item sends no show stat.
        item.viewed = true;
    }

    /** A teaser was shown: its show stats go out once. */
    public void reportImpression(FeedItem item) {
        // viewed is the once-guard. With skipShowStats set, the item is still marked viewed but
        // sends nothing.
        if (!item.viewed) {
            item.viewed = true;
            if (!item.skipShowStats) {
                track(item.content.showStat.link, null);
            }
        }
    }

    public void onCardIdle(FeedItem item) {
        reportShown(item);
    }

    public void sendSourcesRequest(Object ownerId, String sourceIds, Object extra) {
        // The owner id goes in unencoded. The ids are escaped with Uri.encode, so "a,b" becomes
        // "a%2Cb".
        track(getBaseUrl() + "stat?event=sources&owner=" + ownerId + "&ids=" + Uri.encode(sourceIds), null);
    }

    // ---- views ----

    public void setListener(ZenListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ZenListener listener) {
        listeners.remove(listener);
    }

    public void addStateListener(ZenListener listener) {
        stateListeners.add(listener);
    }

    public void addHostListener(CardAnimationHost host) {
        hostListeners.add(host);
    }

    public void addListener(CardAnimationHost host) {
        // Same as addHostListener(); the set holds each host once.
        hostListeners.add(host);
    }

    public void removeHostListener(CardAnimationHost host) {
        hostListeners.remove(host);
    }

    public void removeCardAnimationHost(CardAnimationHost host) {
        hostListeners.remove(host);
    }

    public void unsubscribe(CardAnimationHost host) {
        hostListeners.remove(host);
    }

    public void setAnimationHost(CardAnimationHost host) {
        animationHost = host;
    }

    public void removeAnimationHost(CardAnimationHost host) {
        // Clears only the current host, so a stale host that detaches late cannot drop a newer
        // one.
        if (animationHost == host) {
            animationHost = null;
        }
    }

    public void addMenuListener(ZenListener listener) {
        menuListeners.add(listener);
    }

    public void removeMenuListener(ZenListener listener) {
        menuListeners.remove(listener);
    }

    public void attachView(Object view) {
        // Anything other than a ZenTopView, null included, clears the view, and open() then
        // launches from the controller's context.
        attachedView = view instanceof ZenTopView ? (ZenTopView) view : null;
    }

    public void onDetached() {
        videoController.stop();
    }

    public void onPause() {
        videoController.stop();
    }

    public void onResume() {
    }

    public void onVisibilityChanged() {
        // Stops video only when the feed becomes invisible; becoming visible does not restart it.
        if (!visibility.isVisible()) {
            videoController.stop();
        }
    }

    public boolean isFullMode() {
        return false;
    }

    public void refreshOnboarding() {
    }

    /** Applies a state change that waited; the feed then shows its items again. */
    public void applyDeferredState(Object deferred, Object params) {
        // Clears both pending fields and re-notifies with the current state; the arguments are not
        // read.
        deferredState = null;
        deferredParams = null;
        setState(state, loadState);
    }

    /** Refreshes the cards once the one that asked is active again. */
    public void refreshCard(Object params, Object action) {
        // Clears both card fields and re-notifies with the current state; the arguments are not
        // read.
        cardParams = null;
        actionParams = null;
        setState(state, loadState);
    }

    public void setWindowFlags(int flags, int mask) {
    }

    public void updatePlayback() {
    }

    public static void onMenuShown() {
        AdRequestBuilder.trackEvent("menu_shown");
    }

    /** An on/off switch the cards read. */
    public static final class Flag {
        /**
         * Fixed at construction.
         */
        private boolean enabled;

        Flag(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /** The reader's account: this kit has no sign-in, so nobody is authorized. */
    public static final class Account {
        public boolean isAuthorized() {
            // Always false.
            return false;
        }
    }

    /** Whatever covers the feed (an open card's animation) and goes away when it hides. */
    public final class Overlay {
        /**
         * An inner class, so it can reach hostListeners. Only hosts that are CardAnimation
         * instances are hidden; other hosts are skipped.
         */
        public void hide() {
            for (Object host : hostListeners) {
                if (host instanceof CardAnimation) {
                    ((CardAnimation) host).hide();
                }
            }
        }
    }

    public static final class TraceLogger {
        /**
         * Writes through the shared FeedController logger.
         */
        public void log(String message) {
            logger.log(message);
        }
    }
}
