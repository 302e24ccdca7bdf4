/*
 * Runs the group and channel directory screens end to end under Robolectric against the local
 * backend. Each test seeds or edits backend tables, opens an activity the way the app's menu or a
 * link would, and then polls with waitFor while the main looper and the background requests
 * progress. It then checks list rows, started intents, toasts and backend records. The nome, count
 * and button helpers read the UI without depending on what is laid out on screen. adRow and
 * groupsWithMoPub drive MoPub's recycler adapter until it places the ad row a test asks for.
 */
package org.telegram.zapzap.zapgrupos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.network.MoPubRequestQueue;
import com.mopub.network.Networking;
import com.mopub.network.RequestQueueHttpStack;
import com.mopub.volley.Cache;
import com.mopub.volley.Network;
import com.mopub.volley.toolbox.BasicNetwork;
import com.mopub.volley.toolbox.NoCache;
import com.pelbenix.zapzap.R;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;
import org.telegram.zapzap.GruposPublicos4;
import org.telegram.zapzap.GruposPublicosMenu;
import org.telegram.zapzap.TimelineDotCard;
import org.telegram.zchat.SearchToolbarLight;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ZapGruposTest {

    /**
     * Runs before every test. Tests add rows (groups, reports, comments) and later assertions
     * count rows exactly, so the backend is reset each time.
     */
    @Before
    public void backend() {
        BackendServer.ensureStarted();
        BackendServer.reset();
        // User 7, "Ana", is what later assertions expect as a report's user_id and as the name on
        // a newly posted comment.
        TLRPC.User me = new TLRPC.User();
        me.id = 7;
        me.first_name = "Ana";
        UserConfig.setCurrentUser(me);
    }

    /**
     * Checks the condition first, so an already true condition returns at once without idling.
     * Otherwise it runs the main looper's queued tasks and sleeps 20 ms so background threads can
     * finish and post results. It fails with "timed out" after 10 s of wall-clock time.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Results that background work posts to the main looper only run when the test idles
            // it.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The name shown in row i of a list of group cards. */
    static String nome(RecyclerView list, int i) {
        RecyclerView.Adapter a = list.getAdapter();
        // A fresh holder is built and bound for row i instead of reading a laid-out child, so this
        // also works for rows that are off screen; the row's layout must hold a TextView with id
        // nome.
        RecyclerView.ViewHolder holder = a.createViewHolder(list, a.getItemViewType(i));
        a.bindViewHolder(holder, i);
        return ((TextView) holder.itemView.findViewById(R.id.nome)).getText().toString();
    }

    /** The screen that a row of the app's menu starts. */
    static Intent fromMenu(int row, Class<? extends Activity> screen) {
        // setup takes LaunchActivity through its whole start, so the menu exists before the row is
        // tapped.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.openMenuRow(row);
        // Takes the recorded start intent. The caller builds the real screen from it, so any
        // extras the menu adds reach that screen.
        Intent intent = shadowOf(launch).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * MoPub's own request queue over the JVM's TLS: the android.net.SSLCertificateSocketFactory that
     * MoPub's queue makes its sockets with can't make them under Robolectric.
     */
    public static void mopubOverJvmTls() throws Exception {
        // The queue's constructor is not public, hence the reflective lookup and setAccessible.
        Constructor<MoPubRequestQueue> queue = MoPubRequestQueue.class.getDeclaredConstructor(Cache.class, Network.class);
        queue.setAccessible(true);
        // NoCache makes every ad request go to the network instead of being answered from a cached
        // response.
        Networking.setRequestQueueForTesting(queue.newInstance(new NoCache(), new BasicNetwork(
                new RequestQueueHttpStack(Networking.getUserAgent(RuntimeEnvironment.getApplication())))));
        // A Volley queue dispatches nothing until it is started, so without this call ad requests
        // would wait forever.
        Networking.getRequestQueue().start();
        // the manifest's install-time permission, which MoPub checks before each ad request
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    static int count(RecyclerView list) {
        // The value -1 for "no adapter yet" keeps a wait for an empty list (0) from passing before
        // the screen has set its adapter.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /**
     * Depth-first search over the view tree for the first Button whose text equals text; it
     * returns null when none matches.
     */
    static Button button(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
            // A match inside a nested group is returned; otherwise the scan moves on to the next
            // sibling.
            if (v instanceof ViewGroup && button((ViewGroup) v, text) != null) return button((ViewGroup) v, text);
        }
        return null;
    }

    @Test
    public void groupsDirectoryListsTheGroupsOfTheTappedCategory() {
        // Category 1 is the one the "Amizades" tab is expected to show, so this group becomes that
        // tab's only row.
        BackendServer.add("grupos", "id_app", "3001", "web", "Amigos Online", "username", "amigos", "qtd", "90",
                "isChannel", "0", "lang", "en", "categoria", "1");
        TabsRound tabs = Robolectric.buildActivity(TabsRound.class, fromMenu(LaunchActivity.MENU_GROUPS, TabsRound.class)).setup().get();
        RecyclerView top = tabs.findViewById(R.id.recyclerVotados);
        // The most voted list is expected to hold two groups at first, with Chess Club ranked
        // first.
        waitFor(() -> count(top) == 2);
        assertEquals("Chess Club", nome(top, 0));
        Map<String, String> ad = BackendServer.find("anuncios", "id", "3");
        // Showing the banner is expected to make the backend count one impression for ad 3.
        waitFor(() -> "1".equals(ad.get("imp")));
        assertEquals("Join Chess Club", ((TextView) tabs.findViewById(R.id.dest_text)).getText().toString());
        // Tapping the banner's image opens the ad's link and is then expected to be counted as a
        // click.
        tabs.findViewById(R.id.dest_img).performClick();
        assertEquals(Uri.parse("https://t.me/chessclub"), shadowOf(tabs).getNextStartedActivity().getData());
        waitFor(() -> "1".equals(ad.get("click")));

        // Switching tabs sets a new adapter. Waiting for a different adapter as well as the count
        // makes sure the rows checked belong to the new category.
        RecyclerView.Adapter before = top.getAdapter();
        button((ViewGroup) tabs.getWindow().getDecorView(), "Amizades").performClick();
        waitFor(() -> top.getAdapter() != before && count(top) == 1);
        assertEquals("Amigos Online", nome(top, 0));
        assertEquals("Amizades", tabs.getSupportActionBar().getTitle());

        RecyclerView.Adapter amizades = top.getAdapter();
        button((ViewGroup) tabs.getWindow().getDecorView(), "Games").performClick();
        // No seeded group is in the Games category, so its list ends up empty, which is 0 rather
        // than the -1 of a missing adapter.
        waitFor(() -> top.getAdapter() != amizades && count(top) == 0);
    }

    @Test
    public void groupsDirectoryShowsAnAdOfMoPubsMediationBetweenTheGroups() throws Exception {
        assertEquals("Tech Daily", text(adRow(0), R.id.nome_aa));
    }

    @Test
    public void newsAdapterRowShowsATeaserOfTheFeed() throws Exception {
        View ad = adRow(1);
        // The path is relative to the test's working directory. The assertion message is the row's
        // title, so a failure shows which title was missing from the feed.
        String feed = new String(Files.readAllBytes(Paths.get("stubs/stubs/backend/zen-feed.json")), StandardCharsets.UTF_8);
        assertTrue(text(ad, R.id.nome_aa), feed.contains("\"title\": \"" + text(ad, R.id.nome_aa) + "\""));
        assertEquals(View.VISIBLE, ad.findViewById(R.id.native_icon_image_news).getVisibility());
    }

    @Test
    public void mapAdapterRowShowsThePlaceNearestToTheUser() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-23.5631);
        here.setLongitude(-46.6541);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        assertEquals(BackendServer.table("anuncios_mapa").get(0).get("point_name"), text(adRow(2), R.id.nome_aa));
    }

    @Test
    public void garlenoAdapterRowShowsItsAd() throws Exception {
        assertEquals("Fitness Coach", text(adRow(3), R.id.nome_aa));
    }

    @Test
    public void appnextAdapterRowShowsOneOfItsAds() throws Exception {
        // The Appnext key must be set before the directory builds its ad row.
        ApplicationLoader.getInstance().setKeyAppnext("appnext-key-1");
        String title = text(adRow(4), R.id.nome_aa);
        // Either served ad may fill the row, so both titles are accepted.
        assertTrue(title, title.matches("Photo Editor|Word Game"));
    }

    @Test
    public void appnextChannelAdapterRowShowsItsAd() throws Exception {
        ApplicationLoader.getInstance().setKeyAppnext("appnext-key-1");
        // The channel variant is expected to fill only once a CVID preference is set; it then
        // shows a single known title.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("CVID", "7").commit();
        assertEquals("Photo Editor", text(adRow(5), R.id.nome_aa));
    }

    @Test
    public void personaAdapterRowShowsItsAd() throws Exception {
        assertEquals("Puzzle Quest", text(adRow(6), R.id.nome_aa));
    }

    /** The k-th ad row (0: the first) of the groups directory's most voted list, scrolled to as a user does. */
    private View adRow(int k) throws Exception {
        // The list gets 5k+5 groups, enough for k earlier ads plus this one. The tests expect slot
        // 0 to be MoPub's mediation ad, 1 the news ad, 2 the map ad, 3 Garleno, 4 Appnext, 5 the
        // Appnext channel ad and 6 Persona.
        RecyclerView top = groupsWithMoPub(5 * k + 5);
        int position = 4 + 5 * k; // an ad after every four groups
        // MoPub asks again a second later when its first ad request came before the SDK had started
        waitFor(() -> { // MoPub places the list's next ad once the user comes near its position
            // Counts the ads already placed and scrolls to where the next one goes, 4+5*ads, kept
            // within 0 and count-1. For example, with one ad placed it scrolls to position 9.
            int ads = 0;
            for (int i = 0; i < count(top); i++) if (((MoPubRecyclerAdapter) top.getAdapter()).isAd(i)) ads++;
            top.scrollToPosition(Math.max(0, Math.min(4 + 5 * ads, count(top) - 1)));
            // Each poll moves the looper clock ahead 100 ms, so MoPub's retry after one second
            // comes due after about ten polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // For example, with k=2 the loop ends once position 14 exists and holds an ad, after
            // ads at 4 and 9 have been placed.
            return count(top) > position && ((MoPubRecyclerAdapter) top.getAdapter()).isAd(position);
        });
        MoPubRecyclerAdapter list = (MoPubRecyclerAdapter) top.getAdapter();
        // Binds the ad row directly, as nome does for group rows, so its views hold the ad's
        // texts.
        RecyclerView.ViewHolder ad = list.createViewHolder(top, list.getItemViewType(position));
        list.bindViewHolder(ad, position);
        return ad.itemView;
    }

    private static String text(View row, int id) {
        // The row must hold a TextView with that id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void groupsDirectoryWithoutAnAdToFillShowsOnlyTheGroups() throws Exception {
        // The edits are made under the backend's lock, so requests served while they happen don't
        // see the ad tables half changed.
        synchronized (BackendServer.lock()) {
            // Removes the directory's own banner ads (tipo "zap"), leaving nothing to fill an ad
            // slot.
            BackendServer.table("anuncios").removeIf(ad -> "zap".equals(ad.get("tipo")));
            BackendServer.add("sdk_ads_seeded", "v", "1"); // the ad SDKs' servers hold no ads
        }
        // the news ads are turned off; without the user's place and a channel the map and Appnext ads don't fill
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("optGruposCanais", false).commit();
        RecyclerView top = groupsWithMoPub(5);
        // 5 rows are the four added groups plus the one already in the most voted list.
        waitFor(() -> count(top) == 5);
        // MoPub's ad requests (the retry a second later included) run their course
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Still exactly 5 rows means no ad row was inserted between the groups.
        assertEquals(5, count(top));
        assertEquals("Chess Club", nome(top, 0));
    }

    /** The most voted list of the groups directory, with n groups, opened as the menu opens it. */
    private static RecyclerView groupsWithMoPub(int n) throws Exception {
        // Adds n-1 groups (ids 3101 onward, category 4). With the one group already in the list,
        // that makes n rows.
        for (int i = 1; i < n; i++)
            BackendServer.add("grupos", "id_app", String.valueOf(3100 + i), "web", "Xadrez " + i, "username", "xadrez" + i, "qtd", "9",
                    "isChannel", "0", "lang", "en", "categoria", "4");
        // The request queue is replaced before the activity is built, so MoPub's first ad request
        // already uses it.
        mopubOverJvmTls();
        TabsRound tabs = Robolectric.buildActivity(TabsRound.class, fromMenu(LaunchActivity.MENU_GROUPS, TabsRound.class)).setup().get();
        return tabs.findViewById(R.id.recyclerVotados);
    }

    @Test
    public void channelsDirectoryListsOnlyChannelsAndOpensTheirDetail() {
        TabsRoundCanais canais = Robolectric.buildActivity(TabsRoundCanais.class, fromMenu(LaunchActivity.MENU_CHANNELS, TabsRoundCanais.class)).setup().get();
        RecyclerView top = canais.findViewById(R.id.recyclerVotados);
        // Only one row is expected, although the group directory shows Chess Club, because this
        // list holds channels only.
        waitFor(() -> count(top) == 1);
        assertEquals("Tech Daily", nome(top, 0));

        // Lays out the list. Until then findViewHolderForAdapterPosition has no holder to return
        // for row 0.
        shadowOf(Looper.getMainLooper()).idle();
        top.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(canais).getNextStartedActivity();
        assertEquals(DescZapGrupos.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the channel's id, 2002, as chat_id.
        assertEquals(2002, detail.getIntExtra("chat_id", 0));
    }

    @Test
    public void detailShowsTheGroupReportsItAndJoinsThroughItsLink() {
        DescZapGrupos desc = Robolectric.buildActivity(DescZapGrupos.class,
                new Intent().putExtra("chat_id", 1001)).setup().get();
        // Waits for both the group's data and its comment count, since either may arrive first.
        waitFor(() -> "Futebol Brasil".equals(((TextView) desc.findViewById(R.id.web)).getText().toString())
                && ((TextView) desc.findViewById(R.id.num_comentarios)).length() > 0);
        assertEquals("1520", ((TextView) desc.findViewById(R.id.num_membros)).getText().toString());
        assertEquals("2", ((TextView) desc.findViewById(R.id.num_comentarios)).getText().toString());

        desc.findViewById(R.id.denunciar).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The report is stored under the chat id, 1001, with the current user's id from the
        // @Before step.
        Map<String, String> report = BackendServer.find("denuncias", "id", "1001");
        assertEquals("7", report.get("user_id"));

        desc.findViewById(R.id.entrar).performClick();
        Intent join = shadowOf(desc).getNextStartedActivity();
        assertEquals(Uri.parse("zap://resolve?domain=futebolbr"), join.getData());
        assertTrue(desc.isFinishing());
        // The same link is then handed to LaunchActivity, to check that it opens the chat and
        // shows its title.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, join).setup().get();
        waitFor(() -> !launch.getFragmentsStack().isEmpty());
        assertEquals("Futebol Brasil", ((BaseFragment) top(launch)).getActionBar().getTitle().toString());
    }

    @Test
    public void detailOfAGroupTheServerLacksStaysEmpty() {
        DescZapGrupos desc = Robolectric.buildActivity(DescZapGrupos.class,
                new Intent().putExtra("chat_id", 999)).setup().get();
        // The backend has no group 999, so only the comment count ever gets text; the test waits
        // on it and then expects an empty name.
        waitFor(() -> ((TextView) desc.findViewById(R.id.num_comentarios)).length() > 0);
        assertEquals("0", ((TextView) desc.findViewById(R.id.num_comentarios)).getText().toString());
        assertEquals("", ((TextView) desc.findViewById(R.id.web)).getText().toString());
    }

    @Test
    public void commentsOfAGroupAreListedAndPosted() {
        DescZapGrupos desc = Robolectric.buildActivity(DescZapGrupos.class,
                new Intent().putExtra("chat_id", 1001)).setup().get();
        waitFor(() -> ((TextView) desc.findViewById(R.id.web)).length() > 0);
        // Comments open TimelineDotCard with a msgID of the form "<chat_id>-GRUPO".
        desc.findViewById(R.id.comentar).performClick();
        Intent open = shadowOf(desc).getNextStartedActivity();
        assertEquals("1001-GRUPO", open.getStringExtra("msgID"));

        TimelineDotCard card = Robolectric.buildActivity(TimelineDotCard.class, open).setup().get();
        ListView list = card.findViewById(R.id.comentarios);
        // Group 1001 is expected to start with two comments.
        waitFor(() -> list.getAdapter().getCount() == 2);
        ((EditText) card.findViewById(R.id.comentario)).setText("Quero participar");
        // Posting appends the comment as a third row under the current user's name and stores it,
        // giving the backend three rows for that msgID.
        card.findViewById(R.id.enviar).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Ana", ((Map<?, ?>) list.getAdapter().getItem(2)).get("nome"));
        assertEquals("Quero participar", ((Map<?, ?>) list.getAdapter().getItem(2)).get("comentario"));
        assertEquals(3, BackendServer.where("comentarios", "msgid", "1001-GRUPO").size());
    }

    @Test
    public void commentOnAGroupTheServerLacksIsRefused() {
        // Opened directly for chat 999, which the backend has no group for.
        TimelineDotCard card = Robolectric.buildActivity(TimelineDotCard.class, new Intent()
                .putExtra("msgID", "999-GRUPO").putExtra("chat_id", 999).putExtra("tipo", "grupo")).setup().get();
        ((EditText) card.findViewById(R.id.comentario)).setText("Oi");
        card.findViewById(R.id.enviar).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The refusal shows the generic error toast, and nothing is stored for that msgID.
        assertEquals(card.getString(R.string.Z_OcorreuErro), ShadowToast.getTextOfLatestToast());
        assertTrue(BackendServer.where("comentarios", "msgid", "999-GRUPO").isEmpty());
    }

    @Test
    public void searchFindsGroupsOrChannelsByName() {
        // isGroup "1" searches groups and "0" searches channels; onEditorAction with
        // IME_ACTION_SEARCH acts as the keyboard's search key.
        SearchToolbarLight grupos = Robolectric.buildActivity(SearchToolbarLight.class,
                new Intent().putExtra("isGroup", "1")).setup().get();
        RecyclerView results = grupos.findViewById(R.id.resultados);
        EditText busca = grupos.findViewById(R.id.busca);
        busca.setText("chess");
        busca.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> count(results) == 1);
        assertEquals("Chess Club", nome(results, 0));

        busca.setText("tech");
        busca.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "tech" only matches the channel Tech Daily, so the group search finds nothing and shows
        // the empty view.
        waitFor(() -> count(results) == 0);
        assertEquals(View.VISIBLE, grupos.findViewById(R.id.vazio).getVisibility());

        SearchToolbarLight canais = Robolectric.buildActivity(SearchToolbarLight.class,
                new Intent().putExtra("isGroup", "0")).setup().get();
        RecyclerView found = canais.findViewById(R.id.resultados);
        ((EditText) canais.findViewById(R.id.busca)).setText("tech");
        ((EditText) canais.findViewById(R.id.busca)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> count(found) == 1);
        assertEquals("Tech Daily", nome(found, 0));
    }

    @Test
    public void groupsLinkAsksTheCountryThenListsACategoryOfIt() {
        // Android creates the SDK's init provider at start; Robolectric only on demand.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // A Brazilian group in category 2, the row that is tapped later, so that list should hold
        // exactly this one group.
        BackendServer.add("grupos", "id_app", "3002", "web", "Cidade Maravilhosa", "username", "cidade", "qtd", "50",
                "isChannel", "0", "lang", "br", "categoria", "2");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zapgroup://0"));
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, link).setup();
        LaunchActivity launch = controller.get();
        // The first open of the link shows GruposPublicosMenu and a dialog asking for the country.
        assertTrue(top(launch) instanceof GruposPublicosMenu);

        ListView paises = ShadowDialog.getLatestDialog().findViewById(R.id.dlg_priority_lvw);
        int br = 0;
        while (!"BR".equals(((Map<?, ?>) paises.getAdapter().getItem(br)).get("list_priority_value"))) br++;
        paises.performItemClick(null, br, br);
        // Choosing the country leaves the fragment stack empty.
        assertTrue(launch.getFragmentsStack().isEmpty());

        // Delivering the link again as a new intent opens the category menu, now that a country is
        // chosen.
        controller.newIntent(link);
        GruposPublicosMenu menu = (GruposPublicosMenu) top(launch);
        ListView categorias = menu.getFragmentView().findViewById(R.id.listView2);
        categorias.performItemClick(null, 18, 18); // the adults' row asks for the age first
        assertTrue(top(launch) == menu && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Row 2 opens GruposPublicos4, which lists the Brazilian groups of that category.
        categorias.performItemClick(null, 2, 2);
        GruposPublicos4 lista = (GruposPublicos4) top(launch);
        ListView grupos = lista.getFragmentView().findViewById(R.id.listView2);
        waitFor(() -> grupos.getAdapter().getCount() == 1);
        grupos.performItemClick(null, 0, 0);
        Intent detail = shadowOf(launch).getNextStartedActivity();
        // Tapping the group starts its detail screen with its id, 3002.
        assertEquals(3002, detail.getIntExtra("chat_id", 0));
    }

    /**
     * Returns the fragment on top of LaunchActivity's stack. An empty stack makes get throw an
     * IndexOutOfBoundsException.
     */
    static Object top(LaunchActivity launch) {
        assertNotNull(launch.getFragmentsStack());
        return launch.getFragmentsStack().get(launch.getFragmentsStack().size() - 1);
    }
}
