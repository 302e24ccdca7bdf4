/*
 * Exercises the zenkit news feed against the backend's zen endpoints: teasers through a listener,
 * cards in ZenActivity, a card's page in ItemBrowserActivity, pull to refresh and the error
 * screen. setUp resets ZenEndpoints, clears the feed controller's static instance and initializes
 * Zen with three teasers that open as cards, so every test starts with no feed loaded. await polls
 * a condition while running the main looper and fails after 10 s. cards collects the card views of
 * a view tree, and openFeed starts ZenActivity and waits until cards are shown.
 */
package com.yandex.zenkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebIconDatabase;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yandex.zenkit.config.ZenConfigBuilder;
import com.yandex.zenkit.feed.ZenTopView;
import com.yandex.zenkit.feed.views.ContentCardView;
import com.yandex.zenkit.webBrowser.ItemBrowserActivity;
import com.yandex.zensample.app.ZenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;
import stubs.backend.ZenEndpoints;
import zen.FeedController;
import zen.FeedLoadState;
import zen.ViewMode;

/** The news feed: teasers, the feed screen, a card's page, and the error screen, against the feed server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZenFeedTest.ShadowWebIconDatabase.class)
public class ZenFeedTest {
    /** Robolectric has no web view provider behind the icon database the browser screen opens. */
    @Implements(WebIconDatabase.class)
    public static class ShadowWebIconDatabase {
        @Implementation
        protected static WebIconDatabase getInstance() {
            // Every method is empty, so the browser screen's calls into the icon database have no
            // effect.
            return new WebIconDatabase() {
                public void open(String path) { }
                public void close() { }
                public void removeAllIcons() { }
                public void requestIconForPageUrl(String url, IconListener listener) { }
                public void bulkRequestIconForPageUrl(android.content.ContentResolver cr, String where, IconListener listener) { }
                public void retainIconForPageUrl(String url) { }
                public void releaseIconForPageUrl(String url) { }
            };
        }
    }

    private final String feedUrl = "http://" + System.getProperty("zapzap.backend") + "/zen/";
    private Application app;

    @Before
    public void setUp() throws Exception {
        BackendServer.ensureStarted();
        ZenEndpoints.reset();
        app = RuntimeEnvironment.getApplication();
        // the process's one controller starts from nothing in each test
        java.lang.reflect.Field controller = FeedController.class.getDeclaredField("instance");
        controller.setAccessible(true);
        controller.set(null, null);
        // Three teasers match the getSize() assertion below, and opening teasers as cards is what
        // makes a teaser click start ItemBrowserActivity.
        ZenConfigBuilder builder = new ZenConfigBuilder();
        builder.setContext(app);
        builder.setOpenTeaserAsCard(true);
        builder.setTeasersCount(3);
        Zen.initialize(app, builder.build());
    }

    /**
     * The condition is checked before each pass, so one that already holds returns at once.
     * Otherwise each pass runs the main looper's due tasks and sleeps 10 ms of real time. After 10
     * s of real time the test fails with "timed out".
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * Collects in depth-first child order, so get(0) is the first card in the tree. It does not
     * descend into a ContentCardView, so card views inside a card are not collected.
     */
    private static List<ContentCardView> cards(View root) {
        List<ContentCardView> out = new ArrayList<>();
        if (root instanceof ContentCardView) {
            out.add((ContentCardView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(cards(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Layout is requested on every poll so views added for the loaded feed are measured and
     * attached before the tree is searched again.
     */
    private ZenActivity openFeed() throws Exception {
        ActivityController<ZenActivity> controller = Robolectric.buildActivity(ZenActivity.class).setup();
        final ZenActivity activity = controller.get();
        await(() -> {
            activity.getWindow().getDecorView().requestLayout();
            return !cards(activity.getWindow().getDecorView()).isEmpty();
        });
        return activity;
    }

    @Test
    public void teasersReachTheListenerAndOpenAsCards() throws Exception {
        final List<ZenTeasers> received = new ArrayList<>();
        // The call itself returns null; the teasers arrive later through the listener.
        assertNull(Zen.addTeasersListener(received::add));
        await(() -> !received.isEmpty());
        ZenTeasers teasers = received.get(0);
        assertEquals(3, teasers.getSize());
        assertEquals("City opens a new riverside park", teasers.getTeaser(0).getTitle());
        assertEquals("citynews.example", teasers.getTeaser(0).getDomain());
        assertTrue(teasers.getUniqueID().length() > 0);
        assertTrue(teasers.getTeaser(0).hasImage());

        // Teaser index 1 is the second item, whose page is page/n2, just as the first card's page
        // below is page/n1.
        teasers.getTeaser(1).onTeaserClicked();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(ItemBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(feedUrl + "page/n2", page.getDataString());
    }

    @Test
    public void feedShowsCardsFromTheServerAndACardOpensItsPage() throws Exception {
        ZenActivity activity = openFeed();
        ContentCardView first = cards(activity.getWindow().getDecorView()).get(0);
        assertEquals("City opens a new riverside park", ((TextView) first.findViewById(R.id.card_title)).getText().toString());
        assertEquals("citynews.example", ((TextView) first.findViewById(R.id.card_domain_text)).getText().toString());

        first.performClick();
        // Two seconds of simulated time let delayed main-looper tasks from the click run before
        // the started activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(feedUrl + "page/n1", page.getDataString());

        // The browser is built from the started intent; its web view must have loaded that same
        // URL, and its title must be the card's.
        ItemBrowserActivity browser = Robolectric.buildActivity(ItemBrowserActivity.class, page).setup().get();
        assertEquals(feedUrl + "page/n1", shadowOf(browser.webView).getLastLoadedUrl());
        assertEquals("City opens a new riverside park", ((TextView) browser.findViewById(R.id.title)).getText().toString());
        await(() -> ZenEndpoints.stats().contains("event=click&id=n1"));

        // The reader's "like" on the page reaches the card's item in the feed.
        browser.findViewById(R.id.card_feedback_more).performClick();
        ShadowLooper.idleMainLooper();
        // A like on the page's feedback button must show on item 0 of the feed controller.
        assertTrue(FeedController.create().getItem(0).liked);
    }

    @Test
    public void pullingTheFeedPastItsTopLoadsItAgain() throws Exception {
        ZenActivity activity = openFeed();
        View list = (View) cards(activity.getWindow().getDecorView()).get(0).getParent();
        long t = SystemClock.uptimeMillis();
        // Down at y=50, then 19 moves from y=100 to 1000 in 50 px steps, 50 ms apart in event
        // time, then up at 1000: a 950 px drag downward on the list.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 100; y <= 1000; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1000, 0));
        // Right after the release, before the looper runs, the controller is already loading a new
        // feed; the await then waits for that load to finish.
        assertEquals(FeedLoadState.LOADING_NEW, FeedController.create().loadState);
        await(() -> FeedController.create().loadState == FeedLoadState.LOADED_NEW);
    }

    @Test
    public void failedOrEmptyFeedShowsTheErrorScreenAndRetries() throws Exception {
        // From here on, the feed request is answered with HTTP 500, so the first load fails.
        ZenEndpoints.fail(500);
        final ZenActivity failed = Robolectric.buildActivity(ZenActivity.class).setup().get();
        final ZenTopView top = failed.findViewById(com.pelbenix.zapzap.R.id.zen_top_view);
        await(() -> top.mode == ViewMode.ERROR);
        TextView error = top.findViewById(R.id.welcome_error);
        assertEquals(app.getString(R.string.zeninit_header_error), error.getText().toString());

        ZenEndpoints.fail(0);
        ZenEndpoints.load("{\"items\": []}");
        error.performClick();
        // An empty feed is an error too (one without the server's failure message).
        await(() -> ZenEndpoints.feedCalls() == 1 && FeedController.create().errorMessage == null);
        assertEquals(ViewMode.ERROR, top.mode);

        // With items on the server again, tapping the error text loads the feed.
        ZenEndpoints.load("{\"items\": [{\"id\": \"x1\", \"type\": \"card\", \"title\": \"Back again\"}]}");
        // A second tap, now with one item on the server, switches the screen to FEED with exactly
        // that item.
        top.findViewById(R.id.welcome_error).performClick();
        await(() -> top.mode == ViewMode.FEED);
        assertEquals(1, FeedController.create().getItemCount());
    }
}
