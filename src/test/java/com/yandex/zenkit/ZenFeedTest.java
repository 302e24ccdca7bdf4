package com.yandex.zenkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebIconDatabase;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yandex.zenkit.config.ZenConfigBuilder;
import com.yandex.zenkit.feed.ZenTopView;
import com.yandex.zenkit.feed.views.ContentCardView;
import com.yandex.zenkit.webBrowser.ItemBrowserActivity;
import com.yandex.zensample.app.ZenActivity;

import org.junit.After;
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

import stubs.backend.ZenFeedServer;
import zen.FeedController;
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

    private ZenFeedServer server;
    private String feedUrl;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new ZenFeedServer();
        feedUrl = server.start(0);
        app = RuntimeEnvironment.getApplication();
        FeedController.reset();
        initialize(feedUrl);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void initialize(String url) {
        ZenConfigBuilder builder = new ZenConfigBuilder();
        builder.setContext(app);
        builder.setOpenTeaserAsCard(true);
        builder.setTeasersCount(3);
        builder.setZenUrl(url);
        Zen.initialize(app, builder.build());
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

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
        assertNull(Zen.addTeasersListener(received::add));
        await(() -> !received.isEmpty());
        ZenTeasers teasers = received.get(0);
        assertEquals(3, teasers.getSize());
        assertEquals("City opens a new riverside park", teasers.getTeaser(0).getTitle());
        assertEquals("citynews.example", teasers.getTeaser(0).getDomain());
        assertTrue(teasers.getUniqueID().length() > 0);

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
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(feedUrl + "page/n1", page.getDataString());

        ItemBrowserActivity browser = Robolectric.buildActivity(ItemBrowserActivity.class, page).setup().get();
        assertEquals(feedUrl + "page/n1", shadowOf(browser.webView).getLastLoadedUrl());
        assertEquals("City opens a new riverside park", ((TextView) browser.findViewById(R.id.title)).getText().toString());
        await(() -> server.getStats().contains("event=click&id=n1"));
    }

    @Test
    public void failedOrEmptyFeedShowsTheErrorScreenAndRetries() throws Exception {
        FeedController.reset();
        initialize(feedUrl.replace("/zen/", "/gone/"));
        final ZenActivity failed = Robolectric.buildActivity(ZenActivity.class).setup().get();
        final ZenTopView top = failed.findViewById(com.pelbenix.zapzap.R.id.zen_top_view);
        await(() -> top.mode == ViewMode.ERROR);
        TextView error = top.findViewById(R.id.welcome_error);
        assertEquals(app.getString(R.string.zeninit_header_error), error.getText().toString());

        FeedController.reset();
        initialize(feedUrl);
        server.load("{\"items\": []}");
        final ZenActivity empty = Robolectric.buildActivity(ZenActivity.class).setup().get();
        final ZenTopView emptyTop = empty.findViewById(com.pelbenix.zapzap.R.id.zen_top_view);
        await(() -> emptyTop.mode == ViewMode.ERROR);

        // With items on the server again, tapping the error text loads the feed.
        server.load("{\"items\": [{\"id\": \"x1\", \"type\": \"card\", \"title\": \"Back again\"}]}");
        emptyTop.findViewById(R.id.welcome_error).performClick();
        await(() -> emptyTop.mode == ViewMode.FEED);
        assertEquals(2, server.getFeedCalls());
    }
}
