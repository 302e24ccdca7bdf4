/*
 * Robolectric tests that open the app's explore and games lists from LaunchActivity and check them
 * against the rows of a local stub backend. Each test builds LaunchActivity, triggers a menu row
 * or ActivityMain.open, and then builds the started ActivityMain from the captured intent. Lists
 * load asynchronously, so waitFor advances both the main looper and real time until the list
 * matches. Further tests check where mediated native ads land and follow a group through to its
 * chat by joining or by searching.
 */
package com.app.sample.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mopub.nativeads.MoPubRecyclerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;
import org.telegram.zapzap.zapgrupos.ZapGruposTest;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

/** The explore and games lists of the app's menu, filled from the app's server. */
@RunWith(RobolectricTestRunner.class)
public class ExploreListsTest {

    @Before
    public void setUp() {
        // the wait dialog's spots animate forever; frames run as the tests move the clock
        ShadowChoreographer.setPaused(true);
        // reset runs before every test, so each one starts from the server's reset tables whatever
        // an earlier test added.
        BackendServer.ensureStarted();
        BackendServer.reset();
        // A current user is set before any activity is built.
        TLRPC.User me = new TLRPC.User();
        me.id = 42;
        UserConfig.setCurrentUser(me);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 300 rounds, each advancing the paused main looper by 20 ms and sleeping 20 ms so
        // background loads can finish: about 6 seconds of each before the final check.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // The condition is checked once more, so a timeout fails as an assertion instead of
        // passing silently.
        assertTrue(done.call());
    }

    private RecyclerView list(Intent intent) {
        // Fails straight away if the captured intent starts some other activity.
        assertEquals(ActivityMain.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityMain.class, intent).setup().get().findViewById(R.id.recyclerView);
    }

    @Test
    public void gamesRowOfTheMenuListsTheGames() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.openMenuRow(LaunchActivity.MENU_GAMES);
        final RecyclerView games = list(shadowOf(launch).getNextStartedActivity());
        // The expected count comes from the server's own table. Waiting on getChildCount means
        // every row must also be laid out.
        final int count = BackendServer.table("jogos").size();
        waitFor(() -> games.getAdapter() != null && games.getChildCount() == count);
        String first = BackendServer.table("jogos").get(0).get("gameName");
        // Row 0 must show the first table row's gameName, so the list keeps the server's order.
        assertEquals(first, ((TextView) games.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void exploreListsTheGroupsOfTheLanguage() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ActivityMain.open(launch, false);
        final RecyclerView groups = list(shadowOf(launch).getNextStartedActivity());
        int groupsOfTheLanguage = 0;
        for (Map<String, String> group : BackendServer.where("grupos", "lang", Locale.getDefault().getLanguage()))
            if (!"1".equals(group.get("isChannel"))) groupsOfTheLanguage++;
        final int count = groupsOfTheLanguage;
        // Stops the wait from passing trivially when the server has no groups in the device's
        // language.
        assertTrue(count > 0);
        waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() == count);
    }

    @Test
    public void exploreShowsAnAdOfMoPubsMediationAtTheServersPosition() throws Exception {
        // Adds four groups in the default language, each with isChannel "0" so it is listed.
        for (int i = 1; i <= 4; i++)
            BackendServer.add("grupos", "id_app", "310" + i, "web", "Xadrez " + i, "username", "xadrez" + i, "qtd", "9",
                    "isChannel", "0", "lang", Locale.getDefault().getLanguage(), "categoria", "4");
        ZapGruposTest.mopubOverJvmTls();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ActivityMain.open(launch, false);
        final RecyclerView groups = list(shadowOf(launch).getNextStartedActivity());
        // Six items are expected once the ad is in, and position 4 must then be the ad.
        waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() == 6);
        MoPubRecyclerAdapter list = (MoPubRecyclerAdapter) groups.getAdapter();
        assertTrue(list.isAd(4));
        // The ad row is created and bound by hand, since it may not be laid out on screen.
        RecyclerView.ViewHolder ad = list.createViewHolder(groups, list.getItemViewType(4));
        list.bindViewHolder(ad, 4);
        // Tech Daily is the title the mediated stub ad is expected to carry.
        assertEquals("Tech Daily", ((TextView) ad.itemView.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void exploreShowsTheNewsAdapterInItsSecondAdRow() throws Exception {
        // Nine added groups give enough rows for a second ad slot at position 9.
        for (int i = 1; i <= 9; i++)
            BackendServer.add("grupos", "id_app", "310" + i, "web", "Xadrez " + i, "username", "xadrez" + i, "qtd", "9",
                    "isChannel", "0", "lang", Locale.getDefault().getLanguage(), "categoria", "4");
        ZapGruposTest.mopubOverJvmTls();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ActivityMain.open(launch, false);
        final RecyclerView groups = list(shadowOf(launch).getNextStartedActivity());
        waitFor(() -> { // MoPub places the list's next ad once the user comes near its position
            MoPubRecyclerAdapter ads = (MoPubRecyclerAdapter) groups.getAdapter();
            if (ads == null) return false;
            int placed = 0;
            for (int i = 0; i < ads.getItemCount(); i++) if (ads.isAd(i)) placed++;
            // Scrolls to where the next ad should go: 4 + 5 × placed, so 4 with no ads and 9 with
            // one. The clamp keeps the target inside the list; with six items and one ad it
            // scrolls to 5, not 9.
            groups.scrollToPosition(Math.max(0, Math.min(4 + 5 * placed, ads.getItemCount() - 1)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ads.getItemCount() > 9 && ads.isAd(9);
        });
        MoPubRecyclerAdapter list = (MoPubRecyclerAdapter) groups.getAdapter();
        RecyclerView.ViewHolder ad = list.createViewHolder(groups, list.getItemViewType(9));
        list.bindViewHolder(ad, 9);
        String title = ((TextView) ad.itemView.findViewById(R.id.name)).getText().toString();
        // The path is relative to the working directory. The bound title must appear verbatim as a
        // "title" entry in the stub feed.
        String feed = new String(Files.readAllBytes(Paths.get("stubs/stubs/backend/zen-feed.json")), StandardCharsets.UTF_8);
        assertTrue(title, !title.isEmpty() && feed.contains("\"title\": \"" + title + "\""));
        // The news ad's icon view must be visible.
        assertEquals(View.VISIBLE, ad.itemView.findViewById(R.id.native_icon_image_news).getVisibility());
    }

    @Test
    public void exploreJoinOpensTheChatOfTheGroup() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ActivityMain.open(launch, false);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, shadowOf(launch).getNextStartedActivity()).setup().get();
        final RecyclerView groups = main.findViewById(R.id.recyclerView);
        // The list must hold exactly one group before its row is tapped.
        waitFor(() -> groups.getAdapter() != null && groups.getChildCount() == 1);
        groups.getChildAt(0).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityRecipeDetailsZap.class.getName(), details.getComponent().getClassName());

        Robolectric.buildActivity(ActivityRecipeDetailsZap.class, details).setup().get().findViewById(R.id.bt_join).performClick();

        // Joining must push a chat fragment onto the original LaunchActivity, and the chat's
        // action bar title must name the group.
        waitFor(() -> !launch.getFragmentsStack().isEmpty());
        assertEquals("Chess Club", launch.getFragmentsStack().get(0).getActionBar().getTitle().toString());
    }

    @Test
    public void exploreSearchOpensTheChatOfTheGroupFound() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ActivityMain.open(launch, false);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, shadowOf(launch).getNextStartedActivity()).setup().get();
        final RecyclerView groups = main.findViewById(R.id.recyclerView);
        waitFor(() -> groups.getAdapter() != null);
        main.findViewById(R.id.action_search).performClick();
        ((EditText) main.findViewById(R.id.search_src_text)).setText("chess");
        // Keeps the adapter from before the search so the wait can tell when the results replace
        // it.
        final RecyclerView.Adapter before = groups.getAdapter();
        waitFor(() -> groups.getAdapter() != before && groups.getChildCount() == 1);
        groups.getChildAt(0).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        // Tapping the found row must start an intent carrying a resolve link to the group's
        // username.
        assertEquals("zap:resolve?domain=chessclub", link.getDataString());
        // Handing that link to a new LaunchActivity must open the group's chat.
        LaunchActivity chat = Robolectric.buildActivity(LaunchActivity.class, link).setup().get();
        waitFor(() -> !chat.getFragmentsStack().isEmpty());
        assertEquals("Chess Club", chat.getFragmentsStack().get(0).getActionBar().getTitle().toString());
    }
}
