/*
 * Robolectric tests for the wall: posting with a photo, and refusing an empty post. start makes
 * sure the backend runs, sets user 501 (Rita) as current user and builds LaunchActivity. Each test
 * opens the wall from the menu, goes to the post screen with action-bar item 1, and sends with
 * R.id.Button01. waitFor drives the main looper until a condition holds. The photo test fakes an
 * ACTION_GET_CONTENT result, then checks the 'mural' and 'fotos' tables, the 'cleartext' log and
 * the first item of the wall's list.
 */
package org.telegram.zapzap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ZapMuralTest {

    private LaunchActivity activity;

    @Before
    public void start() {
        BackendServer.ensureStarted();
        TLRPC.User me = new TLRPC.User();
        me.id = 501;
        me.first_name = "Rita";
        me.username = "rita";
        // Posts must carry this user: the photo test expects id_usuario "501" and the name Rita on
        // the shown post.
        UserConfig.setCurrentUser(me);
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    private BaseFragment top() {
        return activity.getFragmentsStack().get(activity.getFragmentsStack().size() - 1);
    }

    /**
     * Polls for up to 20 seconds of wall time. Each round sleeps 20 ms so background threads can
     * run, then idles the paused main looper for 100 ms of fake time so posted callbacks and
     * delays fire. The final assertTrue fails the test if the deadline came first.
     */
    private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.call());
    }

    @Test
    public void postWithAPhotoReachesTheServerAndShowsOnTheWall() throws Exception {
        activity.openMenuRow(LaunchActivity.MENU_WALL);
        assertTrue(top() instanceof ZapMuralNovo4);
        top().getActionBar().getMenu().getItem(1).performClick();
        final BaseFragment postar = top();
        assertTrue(postar instanceof ZapMuralPostar);

        File photo = new File(activity.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(photo);
        // The file goes in the app's cache dir so the Uri from Uri.fromFile points at a file the
        // app can read.
        out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGP4z8DwHwAFAAH/iZk9HQAAAABJRU5ErkJggg=="));
        out.close();
        postar.getFragmentView().findViewById(R.id.ZGaleria).performClick();
        // The gallery button must have started a pick request; receiveResult answers it with the
        // photo's file Uri, as a picker would.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        final TextView caminho = postar.getFragmentView().findViewById(R.id.caminhoImagem);
        // caminhoImagem reads "0" until an image path is set, so any other text means the picked
        // photo was taken in.
        waitFor(() -> !caminho.getText().toString().equals("0"));

        ((EditText) postar.getFragmentView().findViewById(R.id.postagem)).setText("Sunset at the beach");
        postar.getFragmentView().findViewById(R.id.Button01).performClick();
        // Sending must end with the wall back on top and its list holding at least one item.
        waitFor(() -> top() instanceof ZapMuralNovo4 && ((ListView) top().getFragmentView().findViewById(R.id.mural_lista)).getCount() > 0);
        final Map<String, String> post = BackendServer.find("mural", "postagem", "Sunset at the beach");
        assertEquals("501", post.get("id_usuario"));
        // Neither the post call nor the wall read may have sent Basic auth over plain HTTP.
        assertNull(BackendServer.find("cleartext", "path", "/php/postar.php"));
        assertNull(BackendServer.find("cleartext", "path", "/php/mural.php"));
        // The post row's foto field names the uploaded file, which must show up in 'fotos'.
        waitFor(() -> BackendServer.find("fotos", "nome", post.get("foto")) != null);

        ListView wall = top().getFragmentView().findViewById(R.id.mural_lista);
        ZapMuralP shown = (ZapMuralP) wall.getAdapter().getItem(0);
        assertEquals("Sunset at the beach", shown.getMsg());
        assertEquals("Rita", shown.getNome());
        // The shown image URL must end in /fotos/ followed by that stored name.
        assertTrue(shown.getImagem().endsWith("/fotos/" + post.get("foto")));
    }

    @Test
    public void anEmptyPostIsNotSent() throws Exception {
        activity.openMenuRow(LaunchActivity.MENU_WALL);
        top().getActionBar().getMenu().getItem(1).performClick();
        BaseFragment postar = top();
        ((EditText) postar.getFragmentView().findViewById(R.id.postagem)).setText("   ");
        int before = BackendServer.table("mural").size();
        postar.getFragmentView().findViewById(R.id.Button01).performClick();
        // There is no condition to wait for here, so the test sleeps and idles the looper once to
        // let any send take place before checking that nothing changed.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() == postar);
        // An unchanged row count means no post was stored.
        assertEquals(before, BackendServer.table("mural").size());
    }
}
