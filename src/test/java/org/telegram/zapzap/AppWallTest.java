/*
 * Robolectric test of the ad wall: opened for chat 7 while signed in as user 42, it must list two
 * ads, lay out an unrated row correctly, report one impression per row and report a click on the
 * first. Outcomes are read from the backend's "persona_reports" rows, reached by driving the main
 * looper's clock in waitFor.
 */
package org.telegram.zapzap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelbenix.zapzap.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

/** The ad wall: the Persona SDK's native ads listed, their impressions and a click reported. */
@RunWith(RobolectricTestRunner.class)
public class AppWallTest {

    @Before
    public void setUp() {
        // the wait dialog's spots animate forever; frames run as the tests move the clock
        ShadowChoreographer.setPaused(true);
        // ensureStarted then reset gives every test the same seeded rows, whatever earlier tests
        // wrote.
        BackendServer.ensureStarted();
        BackendServer.reset();
        // User id 42 together with the intent's chat_id 7 is what forms the expected click id
        // "42-7".
        TLRPC.User me = new TLRPC.User();
        me.id = 42;
        UserConfig.setCurrentUser(me);
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 300 rounds, each moving the looper clock 20 ms and sleeping 20 ms, so roughly 6 s
        // of both; moving the clock is what lets the paused choreographer's frames and delayed
        // posts run.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A condition still false after the last round fails here as an assertion.
        assertTrue(done.call());
    }

    @Test
    public void wallShowsTheAdsAndReportsAClick() throws Exception {
        AppWall wall = Robolectric.buildActivity(AppWall.class, new Intent().putExtra("chat_id", "7")).setup().get();
        final RecyclerView list = wall.findViewById(org.telegram.messenger.R.id.recyclerView);
        // Two children means both ads have been bound into rows.
        waitFor(() -> list.getChildCount() == 2);
        View first = list.getChildAt(0);
        assertEquals("Puzzle Quest", ((TextView) first.findViewById(R.id.label)).getText().toString());
        // an app without ratings: its rating bar is gone, and its title stays in the row, above the description
        View unrated = list.getChildAt(1);
        assertEquals(View.GONE, unrated.findViewById(R.id.ads_rat).getVisibility());
        // A positive height shows layout has run, so the position check below compares real
        // coordinates.
        assertTrue(unrated.findViewById(R.id.label).getHeight() > 0);
        assertTrue(unrated.findViewById(R.id.label).getBottom() <= unrated.findViewById(R.id.desc).getTop());
        waitFor(() -> BackendServer.where("persona_reports", "event", "impression").size() == 2);

        first.findViewById(R.id.anuncio).performClick();
        waitFor(() -> BackendServer.find("persona_reports", "event", "click") != null);
        Map<String, String> click = BackendServer.find("persona_reports", "event", "click");
        // The click row's "impression" value names its impression row, and that row's ad "p1" ties
        // the click to the first ad.
        Map<String, String> served = BackendServer.find("persona_reports", "impression", click.get("impression"));
        assertEquals("p1", served.get("ad"));
        assertEquals("42-7", click.get("clickId"));
    }
}
